package com.mp1;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** A promise as JS holds it: get() waits for the value, or throws the rejection's code and message. */
public class Answer implements Promise {
    private final CompletableFuture<Object> answer = new CompletableFuture<>();

    @Override
    public void resolve(Object value) {
        answer.complete(value);
    }

    @Override
    public void reject(String code, String message) {
        answer.completeExceptionally(new Exception(code + message));
    }

    public Object get() throws Exception {
        try {
            return answer.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }
}

/*
 * Turns a native module's promise into a blocking call for tests: the job receives an Answer, and
 * whichever of resolve or reject it calls decides what call returns or throws.
 */
package com.mp1;

import static org.junit.Assert.assertThrows;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** A promise as JS holds it: call() waits for the value, or throws the rejection's code and message. */
public class Answer implements Promise {
    private final CompletableFuture<Object> answer = new CompletableFuture<>();

    @Override
    public void resolve(Object value) {
        answer.complete(value);
    }

    @Override
    public void reject(String code, String message) {
        // Code and message are joined with nothing between, so a rejection's text is the two run
        // together.
        answer.completeExceptionally(new Exception(code + message));
    }

    public static Object call(Consumer<Answer> job) throws Exception {
        Answer answer = new Answer();
        job.accept(answer);
        try {
            // Waits at most 5 s, so a job that neither resolves nor rejects by then throws
            // TimeoutException.
            return answer.answer.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    public static String rejection(Consumer<Answer> job) {
        return assertThrows(Exception.class, () -> call(job)).getMessage();
    }
}

// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.sdk.data.controller;

import java.util.ArrayList;

public class BLStdData {
    private final ArrayList<String> params = new ArrayList<>();
    private final ArrayList<ArrayList<Value>> vals = new ArrayList<>();

    public ArrayList<String> getParams() {
        return params;
    }

    public ArrayList<ArrayList<Value>> getVals() {
        return vals;
    }

    public static class Value<T> {
        private T val;

        public T getVal() {
            return val;
        }

        public void setVal(T val) {
            this.val = val;
        }
    }
}

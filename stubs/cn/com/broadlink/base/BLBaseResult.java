// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.base;

public class BLBaseResult {
    private int status;
    private String msg = "success";

    public boolean succeed() {
        return status == 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

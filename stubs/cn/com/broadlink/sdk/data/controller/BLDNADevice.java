// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.sdk.data.controller;

public class BLDNADevice {
    private final String did;
    private final String pid;
    private final String name;
    private final String lanaddr;
    private final int state;
    private int id;
    private String key = "";

    public BLDNADevice(String did, String pid, String name, String lanaddr, int state) {
        this.did = did;
        this.pid = pid;
        this.name = name;
        this.lanaddr = lanaddr;
        this.state = state;
    }

    public String getDid() {
        return did;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getLanaddr() {
        return lanaddr;
    }

    public int getState() {
        return state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

// Stand-in for the BroadLink SDK: see BLLet. The stand-in strips join any network: they need no
// password or config version.
package cn.com.broadlink.sdk.param.controller;

public class BLDeviceConfigParam {
    private String ssid;
    private String gatewayaddr;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
    }

    public String getGatewayaddr() {
        return gatewayaddr;
    }

    public void setGatewayaddr(String gatewayaddr) {
        this.gatewayaddr = gatewayaddr;
    }

    public void setVersion(int version) {
    }
}

// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.account;

import cn.com.broadlink.base.BLLoginResult;

public interface BLAccountLoginListener {
    void onLogin(BLLoginResult result);
}

// Stand-in for the BroadLink SDK's account module and its sign-in service, which no registry
// serves: a third-party id and token are signed in as they are, in memory.
package cn.com.broadlink.account;

import cn.com.broadlink.base.BLLoginResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BLAccount {
    private static volatile boolean ready;
    private static final List<BLAccountLoginListener> loginListeners = new CopyOnWriteArrayList<>();

    /** No licence is checked: the stand-in is issued none. */
    public static void init(String companyId, String licenseId) {
        ready = true;
    }

    public static void addLoginListener(BLAccountLoginListener listener) {
        loginListeners.add(listener);
    }

    /** Signs in a non-empty id and token once the module is ready, and tells every listener. */
    public static BLLoginResult thirdAuth(String thirdId, String token) {
        BLLoginResult result = new BLLoginResult();
        if (!ready) {
            result.setStatus(-1);
            result.setMsg("account module not initialised: call BLAccount.init first");
        } else if (thirdId == null || thirdId.isEmpty() || token == null || token.isEmpty()) {
            result.setStatus(-2);
            result.setMsg("third-party id and token are required");
        } else {
            for (BLAccountLoginListener listener : loginListeners) {
                listener.onLogin(result);
            }
        }
        return result;
    }
}

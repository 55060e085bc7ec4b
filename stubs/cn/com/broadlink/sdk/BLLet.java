// Stand-in for the BroadLink SDK, which no registry serves. Its own logic (params, data, results,
// the controlled devices) is real; the strips on the Wi-Fi and the script cloud are held in
// memory. No licence is issued to it.
package cn.com.broadlink.sdk;

import android.content.Context;

import cn.com.broadlink.account.BLAccountLoginListener;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLConfigParam;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BLLet {
    private static volatile Context context;

    /** Keeps the app's context: scripts live under its files dir. */
    public static void init(Context context, BLConfigParam param) {
        BLLet.context = context.getApplicationContext();
    }

    /** No licence was issued to this stand-in: there is none to give. */
    public static String getLicenseId() {
        return null;
    }

    public static String getCompanyid() {
        return null;
    }

    public static class Controller {
        /** The strip's product id: the one product the stand-in cloud has a script for. */
        public static final String STRIP_PID = "0000000000000000000000007e720000";

        /** The strips on the phone's Wi-Fi, as paired, and each one's params, by did. */
        private static final Map<String, BLDNADevice> network = new LinkedHashMap<>();
        private static final Map<String, Map<String, Object>> params = new HashMap<>();
        private static final Set<String> controlled = new HashSet<>();
        private static BLLoginResult login;
        private static BLDeviceScanListener scanListener;
        private static Timer probe;

        /** Through this the controller learns who signed in. */
        public static BLAccountLoginListener getLoginListener() {
            return result -> {
                synchronized (Controller.class) {
                    login = result;
                }
            };
        }

        private static <T extends BLBaseResult> T fail(T result, String msg) {
            result.setStatus(-1);
            result.setMsg(msg);
            return result;
        }

        /** Puts one new strip on the gateway's network, and answers its address. */
        public static synchronized BLDeviceConfigResult deviceConfig(BLDeviceConfigParam param) {
            BLDeviceConfigResult result = new BLDeviceConfigResult();
            if (param.getSsid() == null || param.getSsid().isEmpty()) {
                return fail(result, "ssid is empty");
            }
            int n = network.size() + 1;
            String gateway = param.getGatewayaddr();
            String address = gateway.substring(0, gateway.lastIndexOf('.') + 1) + (100 + n);
            BLDNADevice device = new BLDNADevice(UUID.randomUUID().toString().replace("-", ""),
                    STRIP_PID, "Power strip " + n, address, 1);
            device.setId(n);
            device.setKey(UUID.randomUUID().toString().replace("-", ""));
            network.put(device.getDid(), device);
            params.put(device.getDid(), new HashMap<>(Map.of("pwr", 0)));
            result.setDevaddr(address);
            return result;
        }

        public static synchronized void setOnDeviceScanListener(BLDeviceScanListener listener) {
            scanListener = listener;
        }

        /** Every interval ms, the first round at once, tells the listener of each strip, unpaired. */
        public static synchronized void startProbe(int interval) {
            stopProbe();
            probe = new Timer(true);
            probe.schedule(new TimerTask() {
                @Override
                public void run() {
                    BLDeviceScanListener listener;
                    List<BLDNADevice> found = new ArrayList<>();
                    synchronized (Controller.class) {
                        listener = scanListener;
                        for (BLDNADevice d : network.values()) {
                            found.add(new BLDNADevice(d.getDid(), d.getPid(), d.getName(), d.getLanaddr(), d.getState()));
                        }
                    }
                    if (listener == null) {
                        return;
                    }
                    for (BLDNADevice device : found) {
                        listener.onDeviceUpdate(device, true);
                    }
                }
            }, 0, interval);
        }

        public static synchronized void stopProbe() {
            if (probe != null) {
                probe.cancel();
                probe = null;
            }
        }

        /** Gives a strip on the network its control id and key. */
        public static synchronized BLPairResult pair(BLDNADevice device) {
            BLPairResult result = new BLPairResult();
            BLDNADevice strip = network.get(device.getDid());
            if (strip == null) {
                return fail(result, "device " + device.getDid() + " not found");
            }
            result.setId(strip.getId());
            result.setKey(strip.getKey());
            return result;
        }

        public static synchronized void addDevice(BLDNADevice device) {
            controlled.add(device.getDid());
        }

        public static synchronized void removeDevice(String did) {
            controlled.remove(did);
        }

        /** Reads ("get") or sets ("set") a controlled strip's params. */
        public static synchronized BLStdControlResult dnaControl(String did, String subDid, BLStdControlParam param) {
            BLStdControlResult result = new BLStdControlResult();
            Map<String, Object> strip = controlled.contains(did) ? params.get(did) : null;
            if (strip == null) {
                return fail(result, "device " + did + " is not controlled");
            }
            for (int i = 0; i < param.getParams().size(); i++) {
                String name = param.getParams().get(i);
                if ("set".equals(param.getAct())) {
                    Object val = param.getVals().get(i).get(0).getVal();
                    strip.put(name, "pwr".equals(name) ? Integer.valueOf((String) val) : val);
                } else {
                    ArrayList<BLStdData.Value> vals = new ArrayList<>();
                    if (strip.containsKey(name)) {
                        BLStdData.Value<Object> value = new BLStdData.Value<>();
                        value.setVal(strip.get(name));
                        vals.add(value);
                    }
                    result.getData().getParams().add(name);
                    result.getData().getVals().add(vals);
                }
            }
            return result;
        }

        public static String queryScriptPath(String pid) {
            return new File(context.getFilesDir(), "script/" + pid + ".script").getPath();
        }

        /** Fetches the product's script from the stand-in cloud, for a signed-in user. */
        public static synchronized BLDownloadScriptResult downloadScript(String pid) {
            BLDownloadScriptResult result = new BLDownloadScriptResult();
            if (login == null) {
                return fail(result, "not signed in");
            }
            if (!STRIP_PID.equals(pid)) {
                return fail(result, "no script for product " + pid);
            }
            File file = new File(queryScriptPath(pid));
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), ("script of product " + pid + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                return fail(result, e.getMessage());
            }
            result.setSavePath(file.getPath());
            return result;
        }
    }
}

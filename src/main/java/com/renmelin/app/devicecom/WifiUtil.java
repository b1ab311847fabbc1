/*
 * Wraps the Android WifiManager to switch Wi-Fi on and off, join a network by SSID and password,
 * and read the current IP, network id, SSID and netmask. Static helpers check dotted IPv4 strings
 * and test whether two addresses share a subnet. The constructor gets the manager and starts a
 * scan so that CreateWifiInfo can later read scan results to choose the security settings. connect
 * first makes sure Wi-Fi is on, then enables a saved configuration with the same SSID, or else
 * builds, adds and enables a new one.
 */
package com.renmelin.app.devicecom;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.util.List;
import java.util.regex.Pattern;

public class WifiUtil {

    private WifiManager manager;
    private Context context;
    private List<ScanResult> list;
    private int currentId;

    public WifiUtil(Context context) {
        this.context = context;
        manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The scan is started here so that later getScanResults calls in CreateWifiInfo have
        // entries to match against.
        manager.startScan();
    }

    public WifiManager getManager() {
        return manager;
    }

    /**
     * Returns true at once if Wi-Fi is already on; otherwise returns whether the enable request
     * was accepted.
     */
    public boolean openWifi() {
        boolean bRet = true;
        if (!manager.isWifiEnabled()) {
            bRet = manager.setWifiEnabled(true);
        }
        return bRet;
    }

    public boolean isOpenWifi() {
        return manager.isWifiEnabled();
    }


    public boolean closeWifi() {
        return manager.setWifiEnabled(false);
    }

    /**
     * Returns false if Wi-Fi cannot be switched on or a new configuration cannot be added;
     * otherwise returns the result of enableNetwork.
     */
    public boolean connect(String SSID, String password) {
        boolean bRet = false;
        Log.v("SSID1 ", SSID);
        if (openWifi()) {
            // wait until the wifi adapter has finished enabling
            while (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    // Polls every 100 ms until the adapter leaves the ENABLING state; an interrupt
                    // is swallowed and the polling goes on.
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException ie) {

                }
            }
        } else {
            return bRet;
        }
        // A saved network is reused as it is, so the password argument is ignored when the SSID is
        // already configured.
        WifiConfiguration wifiConfig = IsExsits(SSID);
        if (wifiConfig != null) {

            Log.v("wifissid ", wifiConfig.SSID);

            return manager.enableNetwork(wifiConfig.networkId, true);
        }

        wifiConfig = CreateWifiInfo(SSID, password);
        if (wifiConfig != null) {
            int netID = manager.addNetwork(wifiConfig);
            // addNetwork reports failure as -1, and in that case nothing is enabled.
            if (netID != -1) {
                return manager.enableNetwork(netID, true);
            } else {
                return bRet;
            }
        }
        return bRet;

    }

    /**
     * Saved configurations keep their SSID wrapped in double quotes, so the plain SSID is quoted
     * before comparing; the first match is returned, or null if there is none.
     */
    private WifiConfiguration IsExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = manager
                .getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            Log.i("existingConfig.SSID", existingConfig.SSID);
            Log.i("SSID", "\"" + SSID + "\"");
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    private WifiConfiguration CreateWifiInfo(String SSID, String Password) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Scan results hold the bare SSID, while configurations need it quoted.
        config.SSID = "\"" + SSID + "\"";
        String Type = "";
        // The security type comes from the capabilities string of the first scan result with this
        // SSID; if none matches, Type stays empty and the open-network branch is used.
        list = manager.getScanResults();
        if (list != null) {
            for (ScanResult result : list) {
                if (result.SSID.equals(SSID)) {
                    Type = result.capabilities;
                    break;
                }
            }
        }
        // "WEP" is tested before "WPA"; capabilities such as "[WPA2-PSK-CCMP][ESS]" contain "WPA"
        // and take the second branch.
        if (Type.contains("WEP")) {
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (Type.contains("WPA")) {
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {
            config.wepKeys[0] = "";
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        return config;
    }

    /**
     * Returns an empty string when Wi-Fi is off or no connection info is available.
     */
    public String getIP() {
        String IP = "";
        if (manager.isWifiEnabled()) {
            WifiInfo wifiinfo = manager.getConnectionInfo();
            if (wifiinfo != null) {
                int i = wifiinfo.getIpAddress();
                IP = intToIp(i);
            }
        }
        return IP;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    public boolean disconnectWifi() {
        return manager.disconnect();
    }

    public boolean connectWifi(int netID) {
        return manager.enableNetwork(netID, true);
    }

    public int getNetID() {
        WifiInfo wifiInfo = manager.getConnectionInfo();
        int netID = wifiInfo.getNetworkId();
        return netID;
    }

    public String getSSID() {
        WifiInfo wifiInfo = manager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        return ssid;
    }

    public int getMask() {
        DhcpInfo dhcp = manager.getDhcpInfo();
        String str = Formatter.formatIpAddress(dhcp.netmask);
        String[] ip_s = str.split("\\.");
        int mask = (Integer.parseInt(ip_s[0]) << 24)
                | (Integer.parseInt(ip_s[1]) << 16)
                | (Integer.parseInt(ip_s[2]) << 8)
                | Integer.parseInt(ip_s[3]);
        return mask;
    }

    public static boolean checkIP(String str) {
        Pattern pattern = Pattern
                .compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
        return pattern.matcher(str).matches();
    }

    public static boolean isInRange(String ip_s, String ip_d, int mask) {
        String[] ip_s_s = ip_s.split("\\.");
        int ip_s_i = (Integer.parseInt(ip_s_s[0]) << 24)
                | (Integer.parseInt(ip_s_s[1]) << 16)
                | (Integer.parseInt(ip_s_s[2]) << 8)
                | Integer.parseInt(ip_s_s[3]);
        String[] ip_d_s = ip_d.split("\\.");
        int ip_d_i = (Integer.parseInt(ip_d_s[0]) << 24)
                | (Integer.parseInt(ip_d_s[1]) << 16)
                | (Integer.parseInt(ip_d_s[2]) << 8)
                | Integer.parseInt(ip_d_s[3]);
        return (ip_s_i & mask) == (ip_d_i & mask);
    }

}

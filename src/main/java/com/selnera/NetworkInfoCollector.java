package com.selnera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.bridge.storage;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

public class NetworkInfoCollector {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static NetworkInfoCollector instance = new NetworkInfoCollector();

    public static NetworkInfoCollector getInstance() {
        return instance;
    }

    public String getHttpProxyProps() {
        try {
            String httpHost = System.getProperty(StringTable.decode(829280143));
            String httpPort = System.getProperty(StringTable.decode(1147976914));
            // Only when both properties are empty is the single placeholder returned. If one part
            // is missing, that part is filled with the same placeholder and the two are still
            // joined.
            if (StringUtils.isEmpty(httpHost) && StringUtils.isEmpty(httpPort)) {
                return StringTable.decode(351131926);
            } else {
                String proxyHost = StringUtils.isEmpty(httpHost) ? StringTable.decode(351131926) : httpHost;
                String proxyPort = StringUtils.isEmpty(httpPort) ? StringTable.decode(351131926) : httpPort;
                return proxyHost + StringTable.decode(65765976) + proxyPort;
            }
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(971854759);
    }

    public String getHttpsProxyProps() {
        try {
            String httpsHost = System.getProperty(StringTable.decode(1270143435));
            String httpsPort = System.getProperty(StringTable.decode(1942401503));
            if (StringUtils.isEmpty(httpsHost) && StringUtils.isEmpty(httpsPort)) {
                return StringTable.decode(1079028567);
            } else {
                // Same rule as the HTTP variant: a missing host or port is filled with the
                // placeholder rather than dropping the pair.
                String proxyHost = StringUtils.isEmpty(httpsHost) ? StringTable.decode(1079028567) : httpsHost;
                String proxyPort = StringUtils.isEmpty(httpsPort) ? StringTable.decode(1079028567) : httpsPort;
                return proxyHost + StringTable.decode(1433180922) + proxyPort;
            }
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(711945566);
    }

    public String getAllInterfaceMacs() {
        try {
            JSONArray macArr = new JSONArray();
            // Each named interface yields a three-item array of name, first IPv4 address and MAC.
            // A missing address or MAC becomes the same placeholder.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (interfaces == null) {
                return macArr.toString();
            }
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface == null) continue;
                if (StringUtils.isNotEmpty(networkInterface.getName())) {
                    String macAddress = null;
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac != null) {
                        StringBuilder buf = new StringBuilder();
                        for (byte b : mac)
                            buf.append(String.format(StringTable.decode(275056739), b & 0xFF));
                        // Drops the trailing character left by the last byte's format.
                        if (buf.length() > 0)
                            buf.deleteCharAt(buf.length() - 1);
                        macAddress = buf.toString();
                    }
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    String ipv4Address = null;
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        if (inetAddress instanceof Inet4Address) {
                            ipv4Address = inetAddress.getHostAddress();
                            // Only the first IPv4 address of an interface is kept.
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(macAddress)) {
                        macAddress = StringTable.decode(348436616);
                    }
                    if (StringUtils.isEmpty(ipv4Address)) {
                        ipv4Address = StringTable.decode(348436616);
                    }

                    JSONArray ifArr = new JSONArray();
                    ifArr.put(networkInterface.getName());
                    ifArr.put(ipv4Address);
                    ifArr.put(macAddress);
                    macArr.put(ifArr);
                }
            }
            return macArr.toString();
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(2100356655);
    }

    /**
     * Stops at the first interface whose lowercased name matches, even if it has no hardware
     * address. An empty result and two specific values all map to one placeholder.
     */
    public String getWlanMac() {
        try {
            String wlanMac = null;
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface == null) continue;
                if (StringUtils.isNotEmpty(networkInterface.getName())) {
                    if (networkInterface.getName().toLowerCase().equals(crypto.convert(StringTable.decode(1390907921)))) {
                        byte[] mac = networkInterface.getHardwareAddress();
                        if (mac != null) {
                            StringBuilder buf = new StringBuilder();
                            for (byte b : mac)
                                buf.append(String.format(StringTable.decode(113525378), b & 0xFF));
                            if (buf.length() > 0)
                                buf.deleteCharAt(buf.length() - 1);
                            wlanMac = buf.toString();
                        }
                        break;
                    }
                }
            }
            if (StringUtils.isEmpty(wlanMac) || wlanMac.equals(StringTable.decode(92513228)) || wlanMac.equals(StringTable.decode(1602011768))) {
                wlanMac = StringTable.decode(687194878);
            }
            return wlanMac;
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(2093487748);
    }

    /**
     * Worked example: a prefix of 24 shifts all ones left by 8, giving 0xFFFFFF00, so the octets
     * are 255, 255, 255, 0. A prefix above 32 returns the fixed string alone.
     */
    private String netmaskFromPrefix(int prefixLen) {
        if (prefixLen > 32) return StringTable.decode(274550696);
        int netmaskInt = 0xFFFFFFFF << (32 - prefixLen);

        int[] octets = new int[4];
        for (int i = 0; i < 4; i++) {
            // Fills the array from the low byte upward, so octets[0] holds the most significant
            // byte.
            octets[3 - i] = (netmaskInt >> (i * 8)) & 0xFF;
        }

        String ipv4Netmask = StringTable.decode(274550696) + octets[0];
        for (int i = 1; i < 4; i++) {
            ipv4Netmask += (StringTable.decode(1092905495) + octets[i]);
        }
        return ipv4Netmask;
    }

    /**
     * Reads the low byte first, matching the byte order of the Wi-Fi and DHCP integers; 0x0101A8C0
     * gives 192, 168, 1, 1 in that order.
     */
    private String ipv4ToString(int ip) {
        return (ip & 0xFF) + StringTable.decode(446123690) + ((ip >> 8) & 0xFF) + StringTable.decode(446123690) + ((ip >> 16) & 0xFF) + StringTable.decode(446123690) + ((ip >> 24) & 0xFF);
    }

    /**
     * Returns null, not a placeholder, for no network, an unavailable network, or a type other
     * than mobile or Wi-Fi.
     */
    public String getLocalIpv4(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(StringTable.decode(1690391014));
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return null;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // On mobile, returns the first IPv4 address across all interfaces that is
                    // neither loopback nor link-local.
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = networkInterfaces.nextElement();
                        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress inetAddress = inetAddresses.nextElement();
                            if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException ignored) {
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(StringTable.decode(1906477130));
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                return ipv4ToString(ip);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * When no interface holds the Wi-Fi address, the lookup returns null. The name call then
     * throws, which is logged, and null is returned.
     */
    public String getWifiInterfaceName(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(StringTable.decode(822839646));
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    String ip = getLocalIpv4(context);
                    if (StringUtils.isNotEmpty(ip)) {
                        InetAddress inetAddress = InetAddress.getByName(ip);
                        NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                        return networkInterface.getName().toLowerCase();
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return null;
    }

    /**
     * Any address that isValidIp rejects is replaced by a fixed string, so callers always receive
     * text.
     */
    public String getValidLocalIp(Context context){
        String ip = getLocalIpv4(context);
        if (Codec.isValidIp(ip)) {
            return ip;
        }
        return StringTable.decode(1184096322);
    }

    /**
     * An empty or absent setting maps to one default; a failure maps to a different string.
     */
    public String getPrivateDnsMode(Context context) {
        try {
            String result = Settings.Global.getString(context.getContentResolver(), StringTable.decode(1383856882));
            return StringUtils.isEmpty(result) ? StringTable.decode(890287889) : result;
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(1506271991);
    }



    public String getProxySettings(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringTable.decode(2070080787));
            if (connectivityManager != null) {
                // getActiveNetwork exists only from API 23; on older platforms the call fails and
                // the catch returns the error string.
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                    if (linkProperties != null) {
                        // Without any proxy the result is an empty JSON object, not the fallback
                        // string.
                        JSONObject jsonInfo = new JSONObject();
                        ProxyInfo appProxy = linkProperties.getHttpProxy();
                        // Host and port are added only together, and only when the host is
                        // non-empty; the PAC URL is checked separately.
                        if (appProxy != null && !StringUtils.isEmpty(appProxy.getHost())) {
                            jsonInfo.put(StringTable.decode(156125686), appProxy.getHost());
                            jsonInfo.put(StringTable.decode(425262065), appProxy.getPort());
                        }
                        if (appProxy != null && appProxy.getPacFileUrl() != null
                                && !StringUtils.isEmpty(appProxy.getPacFileUrl().toString())) {
                            jsonInfo.put(StringTable.decode(844132290), appProxy.getPacFileUrl().toString());
                        }
                        return jsonInfo.toString();
                    }
                }
            }
            return StringTable.decode(956509916);
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(890956630);
    }

    /**
     * Only interfaces that carry a usable IPv4 address are searched for IPv6 on mobile.
     */
    public String getMobileIpv6(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(StringTable.decode(1445463159));
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return StringTable.decode(808527785);
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
                            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                            while (addresses.hasMoreElements()) {
                                InetAddress addr = addresses.nextElement();
                                if(addr instanceof Inet6Address) {
                                    if(!addr.isLoopbackAddress()) {
                                        // Keeps the text before the first separator and accepts it
                                        // only when it is longer than 15 characters.
                                        String ipv6Addr = addr.getHostAddress().split(StringTable.decode(605585209))[0];
                                        if (ipv6Addr.length() > 15) {
                                            return ipv6Addr;
                                        }
                                    }
                                }
                            }
                            // Ends the scan of this interface after its first qualifying IPv4
                            // address; the outer loop moves on to the next interface.
                            break;
                        }
                    }
                }
            }
            return StringTable.decode(808527785);
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(620910547);
    }

    /**
     * A null network, a network that is not Wi-Fi, and an interface without IPv6 all return the
     * same placeholder.
     */
    public String getWifiIpv6(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(StringTable.decode(531416011));
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info == null) {
                return StringTable.decode(972015454);
            }
            if (info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                String ipv6 = StringTable.decode(972015454);
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    String ifName = networkInterface.getName().toLowerCase();
                    if(ifName.equals(StringTable.decode(493974872))) {
                        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress inetAddress = inetAddresses.nextElement();
                            if(inetAddress instanceof Inet6Address) {
                                if (!inetAddress.isLoopbackAddress()) {
                                    // The first non-loopback IPv6 address on the matching
                                    // interface wins, cut at the separator.
                                    ipv6 = inetAddress.getHostAddress().split(StringTable.decode(212422707))[0];
                                    break;
                                }
                            }
                        }
                    }
                }
                return ipv6;
            }
            return StringTable.decode(972015454);
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(1674405034);
    }

    /**
     * Only for Wi-Fi: also writes the gateway to global storage, so each successful call
     * overwrites the stored value.
     */
    public String getWifiGateway(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(StringTable.decode(516891893));
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // Check if the connected network is WiFi
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(StringTable.decode(1976764979));
                    int gateway = wifiManager.getDhcpInfo().gateway;
                    String gatewayAddress = ipv4ToString(gateway);
                    String gateKey = crypto.convert(StringTable.decode(375316456));
                    storage.globalSet(gateKey, gatewayAddress, 0);
                    return gatewayAddress;
                }
            }
            return StringTable.decode(90806610);
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(1546838906);
    }

    /**
     * Any failing precondition returns one placeholder; a thrown error returns another.
     */
    public String getWifiNetmask(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(StringTable.decode(349042833));
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable() || info.getType() != ConnectivityManager.TYPE_WIFI) {
                return StringTable.decode(287498993);
            }
            String ipv4Netmask = null;
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                String ifName = networkInterface.getName().toLowerCase();
                if (ifName.equals(StringTable.decode(2104369198))) {
                    List<InterfaceAddress> addressList = networkInterface.getInterfaceAddresses();
                    // There is no break, so the last IPv4 address on the interface decides the
                    // mask.
                    for (InterfaceAddress address : addressList) {
                        InetAddress ipAddr = address.getAddress();
                        if (ipAddr instanceof Inet4Address) {
                            int prefixLength = address.getNetworkPrefixLength();
                            ipv4Netmask = netmaskFromPrefix(prefixLength);
                        }
                    }
                }
            }
            if( StringUtils.isEmpty(ipv4Netmask)) {
                return StringTable.decode(287498993);
            }
            return ipv4Netmask;
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return StringTable.decode(24751217);
    }
}

/*
 * Answers questions about this host's network identity and about mapp virtual addresses. A static
 * initializer scans the network interfaces once, when the class loads, filling IP_SET and
 * hostName, which getHostIP, getHostName and isSelfIP then read. getVipAddress cuts a virtual
 * address out of a request URL. getServieInfos and getIpAndPort resolve such addresses through the
 * Mapp singleton.
 */
package com.syrotro.ecp.core.mapp.util;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.service.Mapp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AddressUtil {

    private AddressUtil() {
    }
    private static final Logger LOG = LoggerFactory.getLogger(AddressUtil.class);

    public final static String MAPP_MARK = "/mapp/";

    /**
     * Filled only by the static initializer with non-loopback IPv4 addresses. As a HashSet its
     * iteration order is not defined, so neither is the address getHostIP picks.
     */
    private static final Set<String> IP_SET = new HashSet<String>();

    public static final String LOCALHOST = "localhost";
    public static final String LOCALHOST2 = "127.0.0.1";

    private static String hostName = null;

    static {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    // Assigned before the IPv4 check for every address seen, so hostName ends as
                    // the host name of the last address enumerated, whether IPv6 or loopback.
                    hostName = inetAddress.getHostName();
                    if (inetAddress == null || !(inetAddress instanceof Inet4Address)) {
                        continue;
                    }
                    String ip = inetAddress.getHostAddress();
                    if (LOCALHOST.equalsIgnoreCase(ip) || LOCALHOST2.equalsIgnoreCase(ip)) {
                        continue;
                    }
                    IP_SET.add(ip);
                }
            }
        } catch (Exception e) {
            if(LOG.isWarnEnabled()) {
                LOG.warn("获取微应用服务器IP地址发生异常", e);
            }
        }
    }

    /**
     * 获取本机的主机名
     *
     * @return
     */
    public static String getHostName() {
        return hostName;
    }

    /**
     * 获取本机的IP地址
     *
     * @return
     */
    public static String getHostIP() {
        // The mapp.clientRegisterIP system property overrides detection. With no detected address
        // the result falls back to the text localhost.
        String clientIP = System.getProperty("mapp.clientRegisterIP");
        if (clientIP != null) {
            return clientIP;
        }
        if (IP_SET.isEmpty()) {
            return LOCALHOST;
        }
        if (IP_SET.size() > 1 && LOG.isDebugEnabled()) {
            LOG.debug("服务器有多个IP地址[" + convertSetToString(IP_SET) + "],随机使用其中一个IP地址返回");
        }
        return IP_SET.iterator().next();
    }

    /**
     * 判断IP是否为服务器本机IP
     *
     * @param ip
     * @return
     */
    public static boolean isSelfIP(String ip) {
        return LOCALHOST.equalsIgnoreCase(ip) || LOCALHOST2.equalsIgnoreCase(ip) || IP_SET.contains(ip);
    }

    /**
     * 将集合转换为字符串，以逗号分割
     *
     * @param set
     * @return
     */
    private static String convertSetToString(Set<String> set) {
        StringBuilder sb = new StringBuilder();
        for (String l : set) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(l);
        }
        return sb.toString();
    }

    /**
     * 解析到 虚拟地址字符串
     *
     * @param url
     */
    public static String getVipAddress(String url) {
        // Example: /ctx/MAPP/app/api is lowercased to /ctx/mapp/app/api. The segment before /mapp/
        // gives /ctx and the one after it gives app, so the rebuilt address is /ctx/mapp/app,
        // always in lower case.
        String path = url.toLowerCase();
        int index = path.indexOf(MAPP_MARK);
        if (index == -1) {
            return null;
        }
        String s1 = path.substring(0, index);
        // For x/mapp/app/y the part before /mapp/ has no slash, so the result is null.
        int i = s1.lastIndexOf("/");
        if (i == -1) {
            return null;
        }
        s1 = s1.substring(i);

        String s2 = path.substring(index + MAPP_MARK.length(), path.length());
        i = s2.indexOf("/");
        // A URL ending right after the application segment, such as /ctx/mapp/app, has no trailing
        // slash and also yields null.
        if (i == -1) {
            return null;
        }
        s2 = s2.substring(0, i);

        // 拼接 虚拟地址
        path = s1 + MAPP_MARK + s2;

        // The lowercased address must appear in the original, case-sensitive url. So
        // /ctx/MAPP/app/api yields null here even though the lowercased search matched.
        i = url.indexOf(path);
        if (i == -1) {
            return null;
        }

        return path;
    }

    /**
     * 获取 ip
     *
     * @param vipAddress
     * @return
     */
    public static String[] getIpAndPort(String vipAddress) {
        // Null when Mapp knows no server for the address. Otherwise the numeric port is turned
        // into text and returned between the IP and the context path.
        ServerInfo info = Mapp.INSTANCE.getServerInfo(vipAddress);
        if (info == null) {
            return null;
        }

        String ip = info.getIpAddress();
        String port = String.valueOf(info.getPort());
        String contextPath = info.getContextPath();
        return new String[]{ip, port, contextPath};

    }

    /**
     * 获取 ServieInfos
     *
     * @param vipAddrsss
     * @return
     */
    public static List<ServerInfo> getServieInfos(String vipAddrsss) {
        // The regex escapes the slash, so every / becomes a dot, and one leading dot is then
        // dropped: /ctx/mapp/app becomes ctx.mapp.app.
        String vipaddress = vipAddrsss.replaceAll("\\/", ".");
        if (vipaddress.startsWith(".")) {
            vipaddress = vipaddress.substring(1);
        }

        return Mapp.INSTANCE.getServerInfos(vipaddress);
    }




}

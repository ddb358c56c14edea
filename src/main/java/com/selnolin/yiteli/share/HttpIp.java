package com.selnolin.yiteli.share;

/**
 * Server addresses. Ip is the server's root, read from the system property "yiteli.server"
 * (default: this machine); pictures and pages are given as paths under it. Ip_Base takes the
 * o_* actions and Ip_Base2 the c_* actions.
 */
public class HttpIp {
    public static String Ip = System.getProperty("yiteli.server", "http://127.0.0.1:8080/");
    /**
     * Both bases are built from Ip when the class loads, so changing Ip later leaves them as they
     * were.
     */
    public static String Ip_Base = Ip + "api/shop";
    public static String Ip_Base2 = Ip + "api/user";
}

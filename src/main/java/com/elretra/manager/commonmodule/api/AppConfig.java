package com.elretra.manager.commonmodule.api;

/**
 * Hosts of the platform. The system property "k12.server" points every request at another server
 * (the replacement on this machine); without it the hosts below stand.
 */
public class AppConfig {
    public static String routeUrl;
    public static String userHost;
    public static String regionId;
    public static String baseUrl = "http://s.edu-platform.example/";
    public static String webViewHost = "http://s.edu-platform.example/";
    public static String cookieDomain = "edu-platform.example";

    /**
     * Replaces scheme, host and port of url with the "k12.server" setting, when it is set.
     */
    public static String resolve(String url) {
        String server = System.getProperty("k12.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int slash = url.indexOf('/', start < 0 ? 0 : start + 3);
        String rest = slash < 0 ? "" : url.substring(slash + 1);
        return (server.endsWith("/") ? server : server + "/") + rest;
    }
}

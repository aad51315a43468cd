package com.zalvebex.youyou.config2;

/**
 * The app's web pages: privacy policy, service agreement and the earning strategy.
 */
public class ServiceUrls {

    private static final String H5 = "https://api.service.example/yy-h5/";

    public static final String privacyUrl = H5 + "privacy.html";
    public static final String registerUrl = H5 + "register.html";
    public static final String strategyUrl = H5 + "strategy.html";
}

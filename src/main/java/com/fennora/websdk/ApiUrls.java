/*
 * Builds endpoint URLs once when the class loads; setting the fennora.host system property
 * replaces the host of both mutable URLs.
 */
package com.fennora.websdk;

public class ApiUrls {

    public static String downloadUrl = System.getProperty("fennora.host", "http://downloads.example") + "/api/download";
    public static String delayUrl = System.getProperty("fennora.host", "http://api.delay.example") + "/averageDelay";

    public static final String igeCheckUrl = com.fennora.sdk.config.ApiUrls.buildIgeUrl();
}

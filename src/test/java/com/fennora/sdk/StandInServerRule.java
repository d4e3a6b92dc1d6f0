package com.fennora.sdk;

import com.fennora.standin.AdServer;

import org.junit.rules.ExternalResource;

import java.io.File;

/**
 * Starts the stand-in ad server (stubs/server-data) once per class loader and points the SDK's
 * fixed URLs at it through the "fennora.host" property. The server stays up across tests, so the
 * URLs that classes keep in static fields stay valid.
 */
public class StandInServerRule extends ExternalResource {
    private static AdServer server;

    @Override
    protected void before() throws Throwable {
        synchronized (StandInServerRule.class) {
            if (server == null) {
                server = new AdServer(new File("stubs/server-data"));
                server.start(0);
            }
        }
        server.received.clear();
        System.setProperty("fennora.host", server.getBaseUrl());
    }

    public AdServer server() {
        return server;
    }

    public String baseUrl() {
        return server.getBaseUrl();
    }
}

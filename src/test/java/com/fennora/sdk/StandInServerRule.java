package com.fennora.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.ListenersWrapper;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.standin.AdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in ad server (stubs/server-data) once per class loader and points the SDK's
 * fixed URLs at it through the "fennora.host" property. The server stays up across tests, so the
 * URLs that classes keep in static fields stay valid.
 */
public class StandInServerRule extends ExternalResource {
    private static AdServer server;
    /** What the init of the last startSdk reported: a config fetched fresh from the server. */
    public boolean fresh;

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

    /**
     * A new SenSdkCore started as an app starts it, on Wi-Fi, from a new host Activity, which it
     * returns once the init succeeded; listeners are set on the new core before its init.
     */
    public Activity startSdk(Consumer<ListenersWrapper> listeners) throws Exception {
        Field instance = SenSdkCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the cache rows of earlier tests would name files this test's app does not have
        DataBaseStorage.getInstance(host).getWritableDatabase().delete("resources", null, null);
        // on Wi-Fi: on other networks the offer manager pauses the downloads
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final CountDownLatch started = new CountDownLatch(1);
        SenSdkCore core = SenSdkCore.getInstance();
        listeners.accept(core.getListener());
        core.init(host, "demo_app", "unit_1", new ConfigInitializerListener() {
            public void onInitSuccess(boolean fresh) {
                StandInServerRule.this.fresh = fresh;
                started.countDown();
            }
            public void onInitFailed(String error) { }
            public void onStillInProgressAfter15Secs() { }
        });
        assertTrue(started.await(30, TimeUnit.SECONDS));
        return host;
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

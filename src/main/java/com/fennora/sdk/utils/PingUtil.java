/*
 * ping hands the work to AsyncRunner so the caller returns at once; the task reads hosts and count
 * from the SDK config and runs pingHost for each host in turn. The volatile status fields are
 * overwritten per host, so after a run they describe the last host processed, while pingResults
 * keeps one entry per host.
 */
package com.fennora.sdk.utils;

import android.content.Context;

import com.fennora.sdk.model.AdSettings;
import com.fennora.sdk.ping.AsyncRunner;
import com.fennora.sdk.ping.DefaultPingLogger;
import com.fennora.sdk.ping.PingLogger;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.websdk.PrefsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Network diagnosis for the reports: resolves and pings the config's d_url hosts (ping_cout
 * times) in the background. Results: host -> last output line, the DNS/ping outcome, the
 * resolved address and the time of the last successful ping (kept in "ige_sdk" under pingTag).
 */
public class PingUtil {
    public static final String pingTag = "pst";
    /**
     * Concurrent map because it is written on the background thread and may be read from others;
     * entries of earlier runs stay until the same host overwrites them.
     */
    public static Map<String, String> pingResults = new ConcurrentHashMap<String, String>();
    private static volatile boolean netSuccess = false;
    private static volatile boolean pingSuccess = false;
    private static volatile String pingAddress = "";
    /**
     * Stays 0 until a ping succeeds.
     */
    private static volatile long lastPingTime = 0;
    private static final PingLogger logger = new DefaultPingLogger();

    public static boolean isNetSuccess() {
        return netSuccess;
    }

    public static boolean isPingSuccess() {
        return pingSuccess;
    }

    public static String getPingAddress() {
        return pingAddress;
    }

    public static long getLastPingTime() {
        return lastPingTime;
    }

    public static void ping(Context context) {
        // The application context is captured so the background task holds no reference to an
        // activity.
        final Context appContext = context.getApplicationContext();
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> hosts = null;
                    int count = 4;
                    if (SenSdkCore.getInstance().isConfigReady()) {
                        AdSettings settings = SenSdkCore.getInstance().getConfig().getSettings();
                        hosts = settings.getDUrls();
                        count = settings.getPingCount();
                    }
                    // Without a ready config, or with no d_url list, the run ends without touching
                    // any result.
                    if (hosts == null) {
                        return;
                    }
                    for (String host : hosts) {
                        pingHost(appContext, host, count);
                    }
                } catch (Throwable e) {
                    SenLogger.e("PingUtil", "ping failed", e);
                }
            }
        });
    }

    private static void pingHost(Context context, String host, int count) {
        try {
            // Resolution comes first; if it fails the host is marked unresolved and no ping
            // process is started.
            pingAddress = InetAddress.getByName(host).getHostAddress();
            netSuccess = true;
        } catch (Exception e) {
            netSuccess = false;
            pingSuccess = false;
            pingResults.put(host, host + " unresolved");
            return;
        }
        String last = "";
        boolean ok = false;
        try {
            // stderr is merged into stdout, so an error message from ping can become the recorded
            // last line.
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // The output is read to its end before waitFor, so the process cannot stall on a full
            // pipe; only the last non-blank line is kept.
            while ((line = reader.readLine()) != null) {
                logger.log(line);
                if (line.trim().length() > 0) {
                    last = line.trim();
                }
            }
            reader.close();
            ok = process.waitFor() == 0;
        } catch (Exception e) {
            last = "ping error " + e.getMessage();
        }
        pingSuccess = ok;
        pingResults.put(host, last);
        if (ok) {
            lastPingTime = System.currentTimeMillis();
            // The time is stored as a decimal string of epoch milliseconds under pingTag.
            PrefsUtil.putString2(context, pingTag, String.valueOf(lastPingTime));
        }
    }
}

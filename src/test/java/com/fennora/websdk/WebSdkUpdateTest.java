/*
 * Tests the H5 bundle update run by WebSdkManager.init against local HTTP servers. update() starts
 * one run with the given URL and blocks up to 20 s for the first result the LoadListener sends,
 * returning null if none comes. The checks look at index.html in the app's h5 storage folder, the
 * version code and name kept in prefs, WebSdkManager.isReady(), and the request bodies the update
 * endpoint received. serverWithMd5 starts a second server from its own data folder so the update
 * reply can carry a chosen md5.
 */
package com.fennora.websdk;

import android.content.Context;

import com.fennora.sdk.StandInServerRule;
import com.fennora.standin.AdServer;
import com.fennora.websdk.cache.StorageUtils;
import com.fennora.websdk.listener.LoadListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The H5 bundle update that WebSdkManager.init runs against the stand-in server. The update URL
 * is passed in (the code's own branch for a non-empty URL): without a loaded config the built-in one
 * would be the fallback ".../" + "/igedist3", which the JDK server behind the stand-in cannot route.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSdkUpdateTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * A blocking queue because the listener may be called off the test thread; poll waits for it.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Context context;
    private File index;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Path of the installed page; the first test asserts it is absent before any update.
        index = new File(StorageUtils.getStoragePath(context, "h5"), "index.html");
    }

    private String update(String url) throws InterruptedException {
        // Cleared so a leftover result from an earlier call cannot answer this one.
        results.clear();
        WebSdkManager.init(context, url, new LoadListener() {
            public void onLoadSuccess() { results.add("success"); }
            public void onLoadFailure() { results.add("failure"); }
        });
        // poll returns null after 20 s, so a run that never reports fails the equality check
        // against null.
        return results.poll(20, TimeUnit.SECONDS);
    }

    /** A second stand-in server whose update reply names the given md5. */
    private String serverWithMd5(String md5) throws Exception {
        File data = temp.newFolder();
        new File(data, "files").mkdirs();
        // The zip is read from the project's stubs folder, relative to the test's working
        // directory.
        Files.copy(new File("stubs/server-data/files/ige.zip").toPath(), new File(data, "files/ige.zip").toPath());
        // Version code 3 differs from the 2 installed by the main server, so a run against this
        // server does not take the same-version skip.
        Files.write(new File(data, "igedist3.json").toPath(), ("{\"version_code\":3,\"version_name\":\"1.0.2\","
                + "\"url\":\"{host}/files/ige.zip\",\"md5\":\"" + md5 + "\"}").getBytes(StandardCharsets.UTF_8));
        // start(0) binds to a free port and returns the base URL the update path is appended to.
        return new AdServer(data).start(0) + "/igedist3";
    }

    @Test
    public void installsTheBundle() throws Exception {
        assertFalse(index.exists());
        assertEquals("success", update(server.baseUrl() + "/igedist3"));
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("window.senSDK"));
        assertFalse(new File(index.getParentFile(), "ige.zip").exists());
        // After install the prefs hold version code 2 and name 1.0.1; the defaults 0 and "" are
        // what an empty store reads.
        assertEquals(2, PrefsUtil.getInt2(context, "android_debug", 0));
        assertEquals("1.0.1", PrefsUtil.getString2(context, "android_debug_", ""));
        assertTrue(WebSdkManager.isReady());
        // With nothing installed yet, the first request reports version code 0.
        assertTrue(server.server().bodies("/igedist3").get(0).contains("\"websdk_version_code\":0"));
    }

    @Test
    public void sameVersionSkipsTheDownload() throws Exception {
        assertEquals("success", update(server.baseUrl() + "/igedist3"));
        // A marker overwrites the page; it survives only if the second run does not download
        // again.
        Files.write(index.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        assertEquals("success", update(server.baseUrl() + "/igedist3"));
        assertEquals("kept", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        // The second request reports the installed code 2, which is why the download is skipped.
        assertTrue(server.server().bodies("/igedist3").get(1).contains("\"websdk_version_code\":2"));
    }

    @Test
    public void badMd5FailsUnlessAPageIsCached() throws Exception {
        String badMd5 = serverWithMd5("00000000000000000000000000000000");
        // With no page on disk the md5 check failure leaves nothing installed and not ready.
        assertEquals("failure", update(badMd5));
        assertFalse(index.exists());
        assertFalse(WebSdkManager.isReady());

        // With a page on disk the result follows index.html: the old bundle stays and counts.
        assertEquals("success", update(server.baseUrl() + "/igedist3"));
        // With a page cached, the same failing update now reports success and keeps version code
        // 2.
        assertEquals("success", update(badMd5));
        assertTrue(index.exists());
        assertTrue(WebSdkManager.isReady());
        assertEquals(2, PrefsUtil.getInt2(context, "android_debug", 0));
    }

    @Test
    public void noServerFails() throws Exception {
        AdServer gone = new AdServer(temp.newFolder());
        String url = gone.start(0) + "/igedist3";
        // Stopped before use, so the update request cannot connect.
        gone.stop();
        assertEquals("failure", update(url));
        assertFalse(WebSdkManager.isReady());
    }
}

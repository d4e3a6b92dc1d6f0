/*
 * Checks OfferManager's download path against a local HTTP server whose answers each test scripts:
 * failures before success, missing files, and a response that stalls halfway. Each test downloads
 * an offer and waits for the callback. It then reads the status the download wrote into the
 * resources table, the files on disk and the hit count per path. Together the tests cover retry,
 * md5 and unzip checks, pausing, size-based eviction and the backoff policy.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.fennora.sdk.cover.retry.BackoffRetryPolicy;
import com.fennora.sdk.cover.retry.DownloadManager;
import com.fennora.sdk.cover.retry.RetryException;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CachedOffer;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.utils.Md5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules an offer download rests on: retry with backoff, md5 and unzip checks and the cache
 * status written for each outcome, and eviction of old cache rows over the size budget.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferCacheRulesTest {
    private HttpServer server;
    private String base;
    /**
     * Requests seen per path, counted before the answer is chosen, so a retry shows up as a second
     * hit.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /** path -> number of first requests answered with 500 */
    private final Map<String, Integer> failFirst = new ConcurrentHashMap<>();
    /**
     * Bodies served by path; a path with no entry is answered 404.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** paths whose first answer stops halfway until released */
    private final Map<String, CountDownLatch> stalled = new ConcurrentHashMap<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Runs on the server's pool threads while the test thread reads the same maps, hence the
        // concurrent maps.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int n = hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            byte[] body = files.get(path);
            // With failFirst 1, the first request gets 500 and the second 200; with 5, the first
            // five get 500.
            int code = body == null ? 404 : n <= failFirst.getOrDefault(path, 0) ? 500 : 200;
            // A length of -1 sends headers with no body, used for the 404 and 500 answers.
            exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
            try {
                // Only the first answer stalls. It sends half, flushes so the client starts
                // receiving, then waits on the latch for at most 10 s before sending the rest;
                // later requests for the path get the whole body at once.
                if (code == 200 && n == 1 && stalled.containsKey(path)) {
                    exchange.getResponseBody().write(body, 0, body.length / 2);
                    exchange.getResponseBody().flush();
                    stalled.get(path).await(10, TimeUnit.SECONDS);
                    exchange.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
                } else if (code == 200) {
                    exchange.getResponseBody().write(body);
                }
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
        });
        // A pool lets other requests be served while one stalls.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A minimal zip with one index.html entry, which the success test expects unpacked as
     * data/index.html.
     */
    private static byte[] zipWithIndex() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html>ive</html>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Hashes through Md5Util, the same helper the pause test uses to check the saved file.
     */
    private static String md5(byte[] data) throws Exception {
        File f = File.createTempFile("md5", ".bin");
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        String md5 = Md5Util.getFileMd5(f.getPath());
        f.delete();
        return md5;
    }

    /** Downloads an offer (by default an IVE zip, type 1) the way the preload does, and waits for its result. */
    private Offer download(String id, String path, String md5) throws Exception {
        // Campaign c<id> and creative cr<id> keep the rows of different tests apart; type 1 marks
        // a zip.
        return download(new Offer("c" + id, base + path, "1", md5, 1, "", "cr" + id));
    }

    private Offer download(Offer offer) throws Exception {
        // Either callback counts as the result; a download that never reports fails the test after
        // 20 s.
        final CountDownLatch done = new CountDownLatch(1);
        OfferManager.downloadOffer(context, offer, new ResultCallback() {
            @Override
            public void onResult(String action, CachedOffer data) {
                done.countDown();
            }

            @Override
            public void onResultWithFlag(String action, CachedOffer data, boolean isWall) {
                done.countDown();
            }
        });
        assertTrue("download result", done.await(20, TimeUnit.SECONDS));
        return offer;
    }

    private int cacheStatus(Offer offer) {
        // Reads the status from the resources row keyed by creative id; a missing row fails the
        // test.
        try (Cursor c = DataBaseStorage.getInstance(context).getReadableDatabase().rawQuery(
                "select status_available from resources where creativeid=?", new String[]{offer.getCreativeid()})) {
            assertTrue("cache row for " + offer.getCreativeid(), c.moveToFirst());
            return c.getInt(0);
        }
    }

    private File zipOf(Offer offer) {
        // Where a type 1 offer's zip is stored; its parent folder also holds the unpacked data
        // folder.
        return new File(OfferManager.getOfferFilePath(context, offer, 1));
    }

    @Test
    public void downloadRetriesOnceThenCachesAndUnzips() throws Exception {
        byte[] zip = zipWithIndex();
        files.put("/flaky/data.zip", zip);
        failFirst.put("/flaky/data.zip", 1);

        Offer offer = download("1", "/flaky/data.zip", md5(zip));

        // One 500 then a 200 gives two hits, status DOWN_SUC, and the zip kept and unpacked beside
        // it.
        assertEquals(2, hits.get("/flaky/data.zip").get());
        assertEquals(CachedOffer.STATUS_DOWN_SUC, cacheStatus(offer));
        assertTrue(zipOf(offer).exists());
        assertTrue(new File(zipOf(offer).getParentFile(), "data/index.html").exists());
    }

    @Test
    public void downloadFailingEveryRetryIsStatus1() throws Exception {
        files.put("/down/data.zip", zipWithIndex());
        failFirst.put("/down/data.zip", 5);

        Offer offer = download("2", "/down/data.zip", md5(files.get("/down/data.zip")));

        // Five planned failures but only two requests: the policy allows one retry, then the
        // download gives up with DOWN_FAIL and leaves no zip.
        assertEquals("first try and one retry", 2, hits.get("/down/data.zip").get());
        assertEquals(CachedOffer.STATUS_DOWN_FAIL, cacheStatus(offer));
        assertFalse(zipOf(offer).exists());
    }

    @Test
    public void md5MismatchOrBadZipIsStatus4() throws Exception {
        files.put("/wrong/data.zip", zipWithIndex());
        // A hash that does not match the body, and a non-zip body with a matching hash, both end
        // as STATUS_UNZIP_MD5_FAIL with the file removed.
        Offer wrongMd5 = download("3", "/wrong/data.zip", "0123456789abcdef0123456789abcdef");
        assertEquals(CachedOffer.STATUS_UNZIP_MD5_FAIL, cacheStatus(wrongMd5));
        assertFalse(zipOf(wrongMd5).exists());

        byte[] notZip = "not a zip".getBytes("UTF-8");
        files.put("/broken/data.zip", notZip);
        Offer badZip = download("4", "/broken/data.zip", md5(notZip));
        assertEquals(CachedOffer.STATUS_UNZIP_MD5_FAIL, cacheStatus(badZip));
        assertFalse(zipOf(badZip).exists());
    }

    @Test
    public void pauseAllStopsRunningDownloadsAndLetsThemBeQueuedAgain() throws Exception {
        // 200000 zero bytes served as a type 2 video; the first answer stalls halfway, so the
        // download is still running when paused.
        byte[] video = new byte[200000];
        files.put("/slow/video.mp4", video);
        stalled.put("/slow/video.mp4", new CountDownLatch(1));
        String url = base + "/slow/video.mp4";
        Offer offer = new Offer("c6", url, "1", md5(video), 2, "", "cr6");
        OfferManager.downloadOffer(context, offer, null);
        DownloadManager videos = DownloadManager.getInstance();
        // Waits up to 5 s for the first request to reach the server, then a little longer for the
        // manager to mark it running.
        for (int i = 0; i < 100 && !hits.containsKey("/slow/video.mp4"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertEquals(DownloadManager.STATUS_RUNNING, videos.getStatus(url));

        videos.pauseAll();
        // After pauseAll the URL is no longer tracked at all, which lets the same offer be queued
        // again.
        assertEquals(DownloadManager.STATUS_NOT_FOUND, videos.getStatus(url));

        // The new request is the server's second hit, so it gets the full body at once; the md5
        // check below confirms the saved file is complete.
        download(offer);
        stalled.get("/slow/video.mp4").countDown();
        assertEquals(2, hits.get("/slow/video.mp4").get());
        assertEquals(CachedOffer.STATUS_DOWN_SUC, cacheStatus(offer));
        assertTrue(Md5Util.checkFileMd5(OfferManager.getOfferFilePath(context, offer, 2), offer.getMdfive()));
    }

    @Test
    public void cacheOverSizeBudgetEvictsOldestRow() throws Exception {
        // Without a config the disk budget of zip and video offers is 30 (MB).
        DataBaseStorage db = DataBaseStorage.getInstance(context);
        // Rows from other tests would count against the budget, so the table is emptied first.
        db.getWritableDatabase().delete("resources", null, null);
        File[] dirs = new File[3];
        for (int i = 0; i < 3; i++) {
            Offer offer = new Offer("ev" + i, base + "/ev" + i + ".mp4", "1", "", 2, "", "evcr" + i);
            File video = new File(OfferManager.getOfferFilePath(context, offer, 2));
            video.getParentFile().mkdirs();
            new FileOutputStream(video).close();
            dirs[i] = video.getParentFile();
            CachedOffer row = new CachedOffer();
            row.setCampaignid(offer.getCampaignid());
            row.setCreativeid(offer.getCreativeid());
            row.setVersion("1");
            row.setOfferType(2);
            row.setCachePath(video.getPath());
            // Three rows of 12 make 36, over the budget of 30; dropping the oldest brings the
            // total to 24, so exactly one row goes.
            row.setApp_size("12");
            row.setStatusDownload(0);
            db.insertOrUpdateCacheStatus(row, 0);
            // The pause gives each row a later time, so evcr0 is the oldest.
            Thread.sleep(5);
        }

        try (Cursor c = db.getReadableDatabase().rawQuery(
                "select creativeid from resources where creativeid like 'evcr%' order by creativeid", null)) {
            // evcr0 is gone from the table along with its video file, while evcr1 and evcr2
            // remain.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("evcr1", c.getString(0));
        }
        assertFalse("oldest files removed", new File(dirs[0], "video.mp4").exists());
        assertTrue(new File(dirs[2], "video.mp4").exists());
    }

    @Test
    public void backoffDoublesTimeoutAndAllowsOneRetry() {
        BackoffRetryPolicy policy = new BackoffRetryPolicy();
        // The timeout starts at 5000 ms and doubles on every retry call, including the refused
        // second one: 5000, 10000, 20000.
        assertEquals(5000, policy.getTimeout());
        try {
            policy.retry();
        } catch (RetryException e) {
            throw new AssertionError("the first retry is allowed");
        }
        assertEquals(10000, policy.getTimeout());
        try {
            policy.retry();
            throw new AssertionError("the second retry must fail");
        } catch (RetryException expected) {
            assertEquals(20000, policy.getTimeout());
        }
    }
}

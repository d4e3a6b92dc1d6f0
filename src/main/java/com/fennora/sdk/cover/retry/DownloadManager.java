/*
 * Runs file downloads on a small thread pool whose waiting jobs are ordered by task priority, then
 * by arrival. enqueue records the task under its source URL and marks it pending. The worker marks
 * it running and fetches into a temporary .part file, using timeouts from the task's RetryPolicy,
 * then renames that file into place. On failure it loops until the policy throws. Each of the
 * three outcomes clears the task's entries before its callback gets success, ERROR_CANCELLED or
 * ERROR_FAILED.
 */
package com.fennora.sdk.cover.retry;

import com.fennora.sdk.utils.SenLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Download queue for offer videos and zips. Each task is fetched over HTTP into its destination;
 * a failed attempt is repeated while its RetryPolicy allows. The other downloaders are separate
 * queues of the same kind.
 */
public class DownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    /** The URL is neither queued nor running. */
    public static final int STATUS_NOT_FOUND = 64;
    public static final int ERROR_FAILED = 1001;
    /** The task was cancelled or paused. */
    public static final int ERROR_CANCELLED = 1008;

    /**
     * Only the base class's queue. Each subclass keeps its own instance field and thread pool, so
     * the queues share neither threads nor task maps.
     */
    private static DownloadManager instance;

    /**
     * Keyed by source URL, so enqueueing the same URL again replaces the entry while both jobs
     * still run; getStatus then reports the newer task.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Keyed by the task object itself, since DownloadTask keeps Object's equals and hashCode.
     */
    private final Map<DownloadTask, Integer> states = new ConcurrentHashMap<>();
    /**
     * Gives each Job an arrival number, which breaks priority ties first-in first-out.
     */
    private final AtomicLong sequence = new AtomicLong();
    private final ExecutorService executor;

    protected DownloadManager(int threads) {
        // Core and max are both equal to threads and the queue is unbounded, so at most that many
        // downloads run at once and the rest wait in priority order. Idle threads end after 30
        // seconds.
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(2);
        }
        return instance;
    }

    /**
     * Both maps are filled before execute, so a job that starts at once finds its state. The
     * return is always STATUS_PENDING, even for a URL that was already queued.
     */
    public int enqueue(final DownloadTask task) {
        final String url = task.getSource().toString();
        tasks.put(url, task);
        states.put(task, STATUS_PENDING);
        executor.execute(new Job(task, sequence.incrementAndGet()));
        return STATUS_PENDING;
    }

    /**
     * A null or unknown URL, or one whose task has finished or been cancelled, gives
     * STATUS_NOT_FOUND.
     */
    public int getStatus(String url) {
        DownloadTask task = url == null ? null : tasks.get(url);
        Integer state = task == null ? null : states.get(task);
        return state == null ? STATUS_NOT_FOUND : state;
    }

    /**
     * Stops every queued and running task (each gets ERROR_CANCELLED) and forgets it, so the same
     * URLs can be queued again later.
     */
    public void pauseAll() {
        cancelAll();
    }

    /**
     * The maps are cleared straight away, so getStatus answers NOT_FOUND before the jobs end.
     * Queued jobs still run later, see the flag and report ERROR_CANCELLED. Disconnecting unblocks
     * a running connect or read.
     */
    public void cancelAll() {
        for (DownloadTask task : tasks.values()) {
            task.cancelled = true;
            HttpURLConnection conn = task.connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
        tasks.clear();
        states.clear();
    }

    /**
     * Example: take a policy that allows one retry. A 404 makes fetch throw, retry returns and
     * fetch runs again. A second 404 makes retry throw RetryException, so the task is forgotten
     * and its callback gets ERROR_FAILED.
     */
    private void run(DownloadTask task) {
        String url = task.getSource().toString();
        try {
            if (task.cancelled) {
                throw new CancelledException();
            }
            states.put(task, STATUS_RUNNING);
            // A task whose policy was set to null gets a fresh BackoffRetryPolicy. getTimeout is
            // read again for each attempt.
            RetryPolicy policy = task.getRetryPolicy() == null ? new BackoffRetryPolicy() : task.getRetryPolicy();
            while (true) {
                try {
                    fetch(task, policy.getTimeout());
                    break;
                } catch (CancelledException e) {
                    throw e;
                } catch (IOException | RuntimeException e) {
                    // a connection closed by cancel() may fail with a RuntimeException inside the JDK
                    if (task.cancelled) {
                        throw new CancelledException();
                    }
                    SenLogger.e("DownloadManager", "download failed " + url + " " + e);
                    policy.retry();
                }
            }
            // finish runs before every callback, so getStatus already reports NOT_FOUND inside the
            // callback, and the callback can enqueue the URL anew.
            finish(task);
            if (task.getCallback() != null) {
                task.getCallback().onSuccess(task);
            }
        } catch (CancelledException e) {
            finish(task);
            if (task.getCallback() != null) {
                task.getCallback().onFailure(task, ERROR_CANCELLED, "cancelled");
            }
        } catch (RetryException e) {
            finish(task);
            if (task.getCallback() != null) {
                task.getCallback().onFailure(task, ERROR_FAILED, "download failed: " + url);
            }
        }
    }

    private void finish(DownloadTask task) {
        // The two-argument remove deletes the URL entry only if it still maps to this task, so a
        // newer task for the same URL keeps its entry.
        tasks.remove(task.getSource().toString(), task);
        states.remove(task);
    }

    private void fetch(DownloadTask task, int timeout) throws IOException {
        File dest = new File(task.getDestination().toString());
        // The temporary name carries the task's identity hash, so two tasks writing one
        // destination use different .part files. The destination appears only through a rename of
        // a finished file.
        File part = new File(dest.getPath() + "." + System.identityHashCode(task) + ".part");
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(task.getSource().toString()).openConnection();
        // Stored so cancelAll, on another thread, can disconnect this connection.
        task.connection = conn;
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            int code = conn.getResponseCode();
            // Any code outside 2xx, such as 404 or 304, counts as a failed attempt and goes back
            // to the retry loop.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the length is unknown. Then the percent stays 0,
            // onProgress fires once, and the length check below is skipped.
            long total = conn.getContentLength();
            long current = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (task.cancelled) {
                        throw new CancelledException();
                    }
                    out.write(buffer, 0, len);
                    current += len;
                    // Example: with a total of 20000 and full 8192-byte reads, the percents are
                    // 40, 81, then 100. onProgress is called only when the percent changes.
                    int percent = total > 0 ? (int) (current * 100 / total) : 0;
                    if (percent != lastPercent && task.getCallback() != null) {
                        lastPercent = percent;
                        task.getCallback().onProgress(task, current, total, percent);
                    }
                }
            }
            // A shorter body than the announced length counts as a failed attempt.
            if (total > 0 && current != total) {
                throw new IOException("incomplete " + current + "/" + total);
            }
            // An existing destination is deleted first, as renameTo may fail over an existing
            // file.
            dest.delete();
            if (!part.renameTo(dest)) {
                throw new IOException("can't write " + dest);
            }
        } finally {
            task.connection = null;
            // After a successful rename the .part file is already gone; after a failure this
            // removes the partial file.
            part.delete();
            conn.disconnect();
        }
    }

    private static class CancelledException extends IOException {
    }

    /**
     * Work item for the pool's queue. It must be Comparable because PriorityBlockingQueue orders
     * its elements.
     */
    private class Job implements Runnable, Comparable<Job> {
        private final DownloadTask task;
        private final long order;

        Job(DownloadTask task, long order) {
            this.task = task;
            this.order = order;
        }

        @Override
        public void run() {
            DownloadManager.this.run(task);
        }

        @Override
        public int compareTo(Job other) {
            // Comparing other against this puts higher priority first. For a HIGH job against a
            // NORMAL one, NORMAL.compareTo(HIGH) < 0, so HIGH is taken first, and ties go to the
            // lower order. A job handed straight to a new thread skips this ordering.
            int byPriority = other.task.getPriority().compareTo(task.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}

/*
 * Downloads the resource at a URL on a schedule and keeps the latest bytes, calling listeners
 * whenever the content's MD5 digest differs from the last one stored. start schedules a task that
 * calls load at once and then each period, at a fixed rate or with a fixed delay; load can also be
 * called directly. Each load reads the whole response into a new DataSource under a lock, so loads
 * never overlap, and on a change update swaps in the new data and content. Timestamps and counters
 * record updates, unchanged checks, errors and time spent.
 */
package com.avast.utils.data;

import com.avast.utils.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reloading data source against given url with data hash precalculation
 *
 */
public class ReloadingURLDataSource implements ReloadingURLDataSourceIface {

    private static final Logger             LOGGER = LoggerFactory.getLogger(ReloadingURLDataSource.class);

    /**
     * Connect timeout of 15 seconds and read timeout of 60 seconds, in milliseconds, applied to
     * every connection that load opens.
     */
    private final int                       CONNTIMEOUT = 15000;
    private final int                       READTIMEOUT = 60000;

    private DataSource                      ds              = null;
    private final String                    url;
    private final long                      reload;
    private Date                            lastUpdate      = null;
    private Date                            lastCheckWithSameHash = null;
    private Date                            lastError       = null;
    /**
     * lastHash and content are volatile so threads calling getContent see the array written by the
     * loading thread; content gets a new array on each change.
     */
    private volatile byte[]                 lastHash        = null;
    private volatile byte[]                 content         = null;
    private final ReentrantLock             lock            = new ReentrantLock();
    /**
     * lock serializes load calls, whether scheduled or made by callers; initLock only guards
     * scheduling in start.
     */
    private final ReentrantLock             initLock        = new ReentrantLock();

    private ScheduledExecutorService        ex = null;
    private ScheduledFuture<?>              sch;
    /**
     * The set is backed by ConcurrentHashMap, so listeners can be added or removed while
     * fireDataChange iterates it.
     */
    private Set<DataChangeListener>         listeners       = Collections.newSetFromMap(new ConcurrentHashMap<DataChangeListener, Boolean>());
    private boolean fixedDelay;
    private boolean ownExecutor = false;
    private int errorTimes = 0;
    private int updateTimes = 0;
    private long totalDownloadTime = 0;
    private long totalProcessTime = 0;

    /**
     * ReloadingURLDataSource constructor
     *
     * @param url the URL to be reloaded periodically
     * @param reloadPeriodMillis the period of reloading in milliseconds
     */
    public ReloadingURLDataSource(String url, long reloadPeriodMillis) {
        this(url, reloadPeriodMillis, false);
    }

    public ReloadingURLDataSource(String url, long reloadPeriodMillis, boolean fixedDelay) {
        this(Executors.newScheduledThreadPool(1), url, reloadPeriodMillis, fixedDelay);
        ownExecutor = true;
    }

    /**
     * The executor is used as given; close cancels the task but does not shut the executor down,
     * while one made by the shorter constructors is shut down.
     */
    public ReloadingURLDataSource(ScheduledExecutorService schExecutor, String url, long reloadPeriodMillis, boolean fixedDelay) {
        this.url = url;
        this.reload = reloadPeriodMillis;
        this.fixedDelay = fixedDelay;
        ex = schExecutor;
    }

    @Override
    public void addListener(DataChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DataChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the loading thread while load still holds its lock. An exception from one
     * skips the rest and leaves load with the new content already stored.
     */
    protected void fireDataChange() {
        for (DataChangeListener l : listeners) {
            l.onDataChange();
        }
    }

    @Override
    public byte[] getContent() {
        return content;
    }

    /**
     * Starts the periodic load
     */
    @Override
    public void start() {
        initLock.lock();
        try {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    // Catching here keeps the schedule alive, since a ScheduledExecutorService
                    // stops repeating a task that throws; the failure is only timestamped, counted
                    // and logged.
                    try {
                        load();
                    } catch (Exception e) {
                        ReloadingURLDataSource.this.lastError = new Date();
                        errorTimes++;
                        LOGGER.error("Error loading data, url:{}, reason:{}", url, e.getMessage());
                    }
                }
            };
            // Fixed delay waits one period after each run ends. Fixed rate starts runs at
            // multiples of the period from the start, and a run that overruns delays the next
            // rather than overlapping it.
            if (fixedDelay) {
                sch = ex.scheduleWithFixedDelay(task, 0, reload, TimeUnit.MILLISECONDS);
            } else {
                sch = ex.scheduleAtFixedRate(task, 0, reload, TimeUnit.MILLISECONDS);
            }
        } finally {
            initLock.unlock();
        }
    }

    @Override
    public void load() throws Exception {
        lock.lock();
        try {
            // Download time covers connecting, reading the body and computing digests in update.
            // Process time is added only when content changes; it is measured from the same start,
            // so it also includes storing content and running listeners.
            long startTime = System.currentTimeMillis();
            // A fresh DataSource per load means a failed download leaves the currently served data
            // untouched.
            DataSource newDs = new DataSource();
            URLConnection urlConn = new URL(this.url).openConnection();
            urlConn.setConnectTimeout(CONNTIMEOUT);
            urlConn.setReadTimeout(READTIMEOUT);
            InputStream in = urlConn.getInputStream();
            try {
                newDs.update(in, 2048);
            } finally {
                in.close();
            }
            totalDownloadTime += (System.currentTimeMillis() - startTime);

            byte[] newHash = newDs.getHash(DataSource.DEFAULT_HASH_ALGORITHM);
            // A null lastHash means nothing has been stored yet. Empty content has no digest, so
            // newHash stays null and the next load takes this branch again.
            if (lastHash == null) {
                LOGGER.debug("Initial load of " + url);
                update(newDs);
                fireDataChange();
                totalProcessTime += (System.currentTimeMillis() - startTime);
            } else if (!Arrays.equals(lastHash, newHash)) {
                LOGGER.debug("Hash changed for " + url);
                lastHash = newHash;
                update(newDs);
                fireDataChange();
                totalProcessTime += (System.currentTimeMillis() - startTime);
            } else {
                LOGGER.debug("File " + url + " unchanged");
                // Unchanged content only records when it was last confirmed; listeners are not
                // called and the counters stay as they were.
                lastCheckWithSameHash = new Date();
            }
        } finally {
            lock.unlock();
        }
    }

    private void update(DataSource newDs) throws Exception {
        lastUpdate = new Date();
        ds = newDs;
        // Reads the bytes back through DataSource's read method into a new array, then rewinds the
        // read position so ds can be read from the start again.
        content = StreamUtils.readStream(ds, 2048);
        ds.resetReadIndex();
        lastHash = ds.getHash(DataSource.DEFAULT_HASH_ALGORITHM);
        updateTimes++;
    }

    @Override
    public Date getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public Date getLastCheckWithSameHash() {
        return lastCheckWithSameHash;
    }

    @Override
    public Date getLastError() {
        return lastError;
    }

    @Override
    public void close() throws IOException {
        // cancel(true) interrupts a load running at that moment, and the task is not run again
        // afterwards.
        sch.cancel(true);
        if (ownExecutor) {
            ex.shutdown();
        }
    }

    @Override
    public byte[] getDataHash() {
        try {
            // Digest of the data stored by the last change, not of a download still in progress.
            return ds.getHash(DataSource.DEFAULT_HASH_ALGORITHM);
        } catch (NoSuchAlgorithmException ex) {
            LOGGER.warn("Exception getting data hash", ex);
            return null;
        }
    }

    @Override
    public int getErrorTimes() {
        return errorTimes;
    }

    @Override
    public int getUpdateTimes() {
        return updateTimes;
    }

    @Override
    public long getTotalDownloadTime() {
        return totalDownloadTime;
    }

    @Override
    public long getTotalProcessTime() {
        return totalProcessTime;
    }

}

/*
 * Contract for a periodically reloaded URL resource: starting and forcing loads, reading the
 * latest content and its hash, registering listeners, and load-history timestamps and counters;
 * close stops reloading.
 */
package com.avast.utils.data;

import java.io.Closeable;
import java.util.Date;

public interface ReloadingURLDataSourceIface extends Closeable {

    public void addListener(DataChangeListener listener);

    public byte[] getContent();

    public Date getLastCheckWithSameHash();

    public Date getLastError();

    public Date getLastUpdate();

    public int getErrorTimes();

    public int getUpdateTimes();

    public byte[] getDataHash();

    public void load() throws Exception;

    public void removeListener(DataChangeListener listener);

    public void start();

    public long getTotalDownloadTime();

    public long getTotalProcessTime();

}

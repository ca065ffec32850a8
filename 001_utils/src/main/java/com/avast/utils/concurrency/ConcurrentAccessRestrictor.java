/*
 * Runs a Callable so that at most one job per key runs at a time, while jobs under different keys
 * run in parallel. Each key maps to an entry pairing a shared Lock with a count of threads holding
 * or waiting for it. Entries are swapped for copies through putIfAbsent, replace and remove, so
 * the count and the entry change together. The last thread to release a key removes its entry.
 */
package com.avast.utils.concurrency;

import com.avast.jmx.JMXProperty;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility class for simply restrict code wrapped in call() method in Callable
 * instance to concurrent access.
 * 
 */
public class ConcurrentAccessRestrictor<T> {

    private ConcurrentHashMap<Object, ConcurrentAccessLock> locks = new ConcurrentHashMap<Object, ConcurrentAccessLock>();
    
    @JMXProperty
    private AtomicLong threadWithSameKeyCollisions = new AtomicLong(0l);
    
    
    /**
     * The job's result or exception passes through; the entry is released in finally even when the
     * job throws.
     */
    public T restrictConcurrentAccess(Object key, Callable<T> restrictedJob) throws Exception {
        try {
            ConcurrentAccessLock lock = acquireLock(key);
            lock.getLock().lock();
            return restrictedJob.call();
        } finally {
            releaseLock(key);
        }
    }

    private ConcurrentAccessLock acquireLock(Object key) {
        ConcurrentAccessLock cLock = new ConcurrentAccessLock();
        ConcurrentAccessLock lock = locks.putIfAbsent(key, cLock);
        if (lock == null) {
            return cLock;
        }
        else {
            if (lock.getLock() == cLock.getLock()) {
                return cLock;
            }
            else {
                // Another thread holds or waits on this key. A copy with the count one higher is
                // swapped in, and if the entry changed meanwhile the whole attempt starts over.
                threadWithSameKeyCollisions.incrementAndGet();
                cLock = new ConcurrentAccessLock(lock);
                cLock.getAccesses().incrementAndGet();
                if (locks.replace(key, lock, cLock)) {
                    return cLock;
                }
                else {
                    return acquireLock(key);
                }
            }
        }
    }
    
    private void releaseLock(Object key) {
        ConcurrentAccessLock lock = locks.get(key);
        // With a count of 1 this thread is the last user, so the entry is removed before
        // unlocking. With more, a copy one lower is swapped in, for example 2 to 1, and the lock
        // passes to a waiter. Failed swaps retry.
        if (lock.getAccesses().get() == 1 && locks.remove(key, lock)) {
            lock.getLock().unlock();
        }
        else if (lock.getAccesses().get() > 1) {
            ConcurrentAccessLock cLock = new ConcurrentAccessLock(lock);
            cLock.getAccesses().decrementAndGet();
            if (locks.replace(key, lock, cLock)) {
                cLock.getLock().unlock();
            }
            else {
                releaseLock(key);
            }
        }
        else {
            // The lock was replaced concurrently, try again.
            releaseLock(key);
        }
    }
    
}

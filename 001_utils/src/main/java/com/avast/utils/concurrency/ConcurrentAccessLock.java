/*
 * Holds one entry of ConcurrentAccessRestrictor's key table: a lock shared by all threads using a
 * key, plus a count of threads holding or waiting for it. The copy constructor keeps the same Lock
 * with a new counter of equal value.
 */
package com.avast.utils.concurrency;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock used in {@link ConcurrentAccessRestrictor}.
 *
 */
public class ConcurrentAccessLock {

    private AtomicLong accesses;

    private Lock lock;

    public ConcurrentAccessLock() {
        this.accesses = new AtomicLong(1L);
        this.lock = new ReentrantLock();
    }

    public ConcurrentAccessLock(ConcurrentAccessLock lock) {
        this.accesses = new AtomicLong(lock.getAccesses().get());
        this.lock = lock.getLock();
    }

    public AtomicLong getAccesses() {
        return accesses;
    }

    public void setAccesses(AtomicLong accesses) {
        this.accesses = accesses;
    }

    public Lock getLock() {
        return lock;
    }

    public void setLock(Lock lock) {
        this.lock = lock;
    }

}

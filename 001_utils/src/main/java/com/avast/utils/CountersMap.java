/*
 * Keeps a long counter per key in a wrapped map of AtomicLong values, and acts as that map by
 * passing every Map call straight through. inc and getCnt work on the map directly, while incLock
 * and getCntLock do the same work holding a ReentrantLock. That lock can be shared between
 * instances so a group of maps is updated under one lock. newConcurrent builds an instance over a
 * fresh ConcurrentHashMap.
 */
package com.avast.utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class CountersMap<E> implements Map<E, AtomicLong> {

    private final ReentrantLock lock;
    private final Map<E, AtomicLong> map;

    /**
     * A null lock gets a new private ReentrantLock, so lock is never null and the Lock variants
     * always have something to acquire.
     */
    public CountersMap(Map<E, AtomicLong> wrapped, ReentrantLock lock) {
        this.map = wrapped;
        if (lock == null) {
            this.lock = new ReentrantLock();
        } else {
            this.lock = lock;
        }
    }

    /**
     * Returns the wrapped map itself, so changes made through it show up here and do not take the
     * lock.
     */
    public Map<E, AtomicLong> getBackingMap() {
        return map;
    }

    /**
     * The key class argument only fixes the type parameter; the map starts empty and gets its own
     * lock.
     */
    public static <E> CountersMap<E> newConcurrent(Class<? extends E> keyClass) {
        return new CountersMap<E>(new ConcurrentHashMap<E, AtomicLong>(), null);
    }

    public static <E> CountersMap<E> newConcurrent(Class<? extends E> keyClass, ReentrantLock lock) {
        return new CountersMap<>(new ConcurrentHashMap<E, AtomicLong>(), lock);
    }

    /**
     * Absent keys read as 0, so callers need not check containsKey first; with a ConcurrentHashMap
     * backing, a null key throws NullPointerException.
     */
    public long getCnt(E key) {
        AtomicLong l = this.map.get(key);
        if (l != null) {
            return l.get();
        }
        return 0;
    }

    public long getCntLock(E key) {
        lock.lock();
        try {
            return getCnt(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The first call for a key stores a counter starting at 0 and returns 1; later calls return 2,
     * 3 and so on.
     */
    public long inc(E key) {
        AtomicLong get = this.map.get(key);
        if (get == null) {
            get = new AtomicLong(0);
            this.map.put(key, get);
        }
        return get.incrementAndGet();
    }

    /**
     * Runs inc while holding the lock, so callers that share the lock see the create-and-increment
     * as one step.
     */
    public long incLock(E key) {
        lock.lock();
        try {
            return inc(key);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public AtomicLong get(Object key) {
        return map.get(key);
    }

    @Override
    public AtomicLong put(E key, AtomicLong value) {
        return map.put(key, value);
    }

    @Override
    public AtomicLong remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map<? extends E, ? extends AtomicLong> m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<E> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<AtomicLong> values() {
        return map.values();
    }

    @Override
    public Set<Entry<E, AtomicLong>> entrySet() {
        return map.entrySet();
    }

    //Serialization - we don't support
    private void writeObject(ObjectOutputStream out) throws IOException {
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    }

    private void readObjectNoData() throws ObjectStreamException {
    }

}

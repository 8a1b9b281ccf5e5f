/*
 * Hands every caller the same static ReentrantLock from lock(), so all who take it wait on one
 * instance.
 */
package ru.calbero.videos.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Application-scope lock shared by offline-cache reads and mutations.
 */
public final class OfflineCacheLock {
    private static final ReentrantLock LOCK = new ReentrantLock();

    private OfflineCacheLock() {
    }

    public static ReentrantLock lock() {
        return LOCK;
    }
}

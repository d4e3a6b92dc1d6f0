package com.fennora.sdk.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread-safe queue of the events tracked since the last flush.
 */
public class ObjectQueue {
    private final ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<Object>();

    public void enqueue(Object o) {
        queue.add(o);
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }
}

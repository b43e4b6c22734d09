/*
 * A process-wide count of running requests: callers increment when one starts and decrement when
 * it ends, and isBusy is true while the count is above zero. Each increment needs exactly one
 * matching decrement, or isBusy stays wrong from then on.
 */
package com.bradatro.h2mgc.util;

public class RequestCounter {

    private int count;

    private final Object lock = new Object();

    private volatile static RequestCounter instance;

    private RequestCounter() {
        count = 0;
    }

    public static RequestCounter getInstance() {
        if (instance == null) {
            synchronized (RequestCounter.class) {
                if (instance == null) {
                    instance = new RequestCounter();
                }
            }
        }
        return instance;
    }

    public void increment() {
        synchronized (lock) {
            ++count;
        }
    }

    public void decrement() {
        synchronized (lock) {
            --count;
        }
    }

    public boolean isBusy() {
        return count > 0;
    }
}

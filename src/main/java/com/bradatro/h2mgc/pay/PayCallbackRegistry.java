/*
 * Keeps callbacks in a static synchronized map under ids from an atomic counter, so a cashier
 * screen can receive one through a long intent extra. Ids start at 1, and register returns 0 for
 * null. unregister removes and returns the entry, so each id yields its callback once and an
 * unknown id gives null.
 */
package com.bradatro.h2mgc.pay;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PayCallbackRegistry implements Serializable {
    private static AtomicLong idGenerator = new AtomicLong();
    @SuppressWarnings("unchecked")
    private static Map callbacks = Collections.synchronizedMap(new HashMap());

    public static long register(PayCallback callback) {
        if (callback == null) {
            return 0;
        }

        long id = idGenerator.incrementAndGet();
        callbacks.put(Long.valueOf(id), callback);

        return id;
    }

    public static PayCallback unregister(long id) {
        return (PayCallback) callbacks.remove(Long.valueOf(id));
    }
}

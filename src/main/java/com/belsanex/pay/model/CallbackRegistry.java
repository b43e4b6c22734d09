/*
 * Keeps pay handlers under numeric ids, each claimable once: register stores one under the next id
 * from 1, or returns 0 for null and stores nothing, and take removes it, giving null once claimed
 * or unknown.
 */
package com.belsanex.pay.model;

import com.belsanex.pay.PayHandler;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class CallbackRegistry implements Serializable {
	private static AtomicLong idCounter = new AtomicLong();
	private static Map callbacks = Collections.synchronizedMap(new HashMap());

	public static long register(PayHandler callback) {
		if (callback == null) {
			return 0;
		}

		long id = idCounter.incrementAndGet();
		callbacks.put(id, callback);
		return id;
	}

	public static PayHandler take(long id) {
		return (PayHandler) callbacks.remove(id);
	}
}

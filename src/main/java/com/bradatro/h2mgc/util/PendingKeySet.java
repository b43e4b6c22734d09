/*
 * A process-wide set of string keys, kept in insertion order, that callers add and remove;
 * hasItems tells whether any are still recorded. Null or empty keys are ignored, and a duplicate
 * key is stored once.
 */
package com.bradatro.h2mgc.util;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class PendingKeySet {

    private Set<String> entries;

    private volatile static PendingKeySet instance;

    private PendingKeySet() {
        entries = new LinkedHashSet<String>();
    }

    /**
     * Lazy creation is double-checked under the class lock. The volatile field makes the fully
     * built instance visible to every thread.
     */
    public static PendingKeySet getInstance() {
        if (instance == null) {
            synchronized (PendingKeySet.class) {
                if (instance == null) {
                    instance = new PendingKeySet();
                }
            }
        }
        return instance;
    }

    public void remove(String key) {
        if (entries == null || TextUtils.isEmpty(key)) {
            return;
        }
        entries.remove(key);
    }

    public void add(String key) {
        if (entries == null || TextUtils.isEmpty(key)) {
            return;
        }
        entries.add(key);
    }

    /**
     * 是否有记录
     */
    public boolean hasItems() {
        return entries != null && !entries.isEmpty();
    }
}

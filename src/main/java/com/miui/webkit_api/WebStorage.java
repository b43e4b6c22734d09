/*
 * Abstract per-origin storage control: listing origins, reading usage and quota, setting quotas
 * and deleting data. Reads deliver their results through a ValueCallback instead of returning
 * them.
 */
package com.miui.webkit_api;

import java.util.Map;

/**
 * The Web SQL and storage quotas of origins.
 */
public abstract class WebStorage {

    public abstract void getOrigins(ValueCallback<Map> callback);

    public abstract void getUsageForOrigin(String origin, ValueCallback<Long> callback);

    public abstract void getQuotaForOrigin(String origin, ValueCallback<Long> callback);

    public abstract void setQuotaForOrigin(String origin, long quota);

    public abstract void deleteOrigin(String origin);

    public abstract void deleteAllData();
}

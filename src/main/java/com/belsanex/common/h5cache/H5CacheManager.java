package com.belsanex.common.h5cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The registry of H5 offline packages the app serves pages from. It keeps the list of package
 * paths: "asset_<file>" for a package shipped as assets/<file>, else the path of a downloaded zip.
 * Until a list is saved, every zip in the assets is one. Shipped packages are copied out of the APK
 * to be read.
 */
public class H5CacheManager {
    private static final String TAG = "H5Cache";
    private static final String PREFS = "h5_cache";
    private static final String KEY_PATHS = "package_paths";
    private static final String ASSET_PREFIX = "asset_";

    private static volatile H5CacheManager instance;

    private final Context context;
    private List<H5CachePackage> packages;
    private boolean updated = true;

    private H5CacheManager(Context context) {
        this.context = context;
    }

    /** One registry per application context (a new one when the application was created again). */
    public static H5CacheManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (H5CacheManager.class) {
            if (instance == null || instance.context != app) {
                instance = new H5CacheManager(app);
            }
            return instance;
        }
    }

    /** Marks the package list changed, so the packages are read again on next use. */
    public synchronized void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /** The packages registered now; a path whose zip is missing or unreadable is skipped. */
    public synchronized List<H5CachePackage> getPackages() {
        if (packages == null || updated) {
            List<H5CachePackage> list = new ArrayList<H5CachePackage>();
            for (String path : getPackagePaths(context)) {
                try {
                    H5CachePackage pkg;
                    if (path.startsWith(ASSET_PREFIX)) {
                        String fileName = path.substring(ASSET_PREFIX.length());
                        String copy = copyAssetToCache(context, fileName);
                        pkg = copy == null ? null : H5CachePackage.read(copy, fileName, true);
                    } else {
                        pkg = H5CachePackage.read(path, new File(path).getName(), false);
                    }
                    if (pkg != null) {
                        list.add(pkg);
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "skip package " + path, e);
                }
            }
            packages = list;
            updated = false;
        }
        return new ArrayList<H5CachePackage>(packages);
    }

    /** The package that serves url, or null. */
    public H5CachePackage getCachePackage(String url) {
        for (H5CachePackage pkg : getPackages()) {
            if (pkg.covers(url)) {
                return pkg;
            }
        }
        return null;
    }

    /** The saved package paths; before any save, "asset_<file>" for each zip in the assets. */
    public static ArrayList<String> getPackagePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        String saved = prefs(context).getString(KEY_PATHS, null);
        try {
            if (saved != null) {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    paths.add(array.getString(i));
                }
            } else {
                String[] assets = context.getAssets().list("");
                for (String name : assets == null ? new String[0] : assets) {
                    if (name.endsWith(".zip")) {
                        paths.add(ASSET_PREFIX + name);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, e);
        }
        return paths;
    }

    public static void savePackagePaths(Context context, ArrayList<String> paths) {
        prefs(context).edit().putString(KEY_PATHS, new JSONArray(paths).toString()).commit();
    }

    /**
     * Copies assets/fileName to the cache dir as "asset_<fileName>" and returns the copy's path,
     * or null when the asset cannot be read.
     */
    public static String copyAssetToCache(Context context, String fileName) {
        File dir = new File(H5CachePackage.getCacheDirPath(context));
        dir.mkdirs();
        File out = new File(dir, ASSET_PREFIX + fileName);
        try {
            InputStream in = context.getAssets().open(fileName);
            byte[] bytes = H5CachePackage.readAll(in);
            OutputStream os = new FileOutputStream(out);
            try {
                os.write(bytes);
            } finally {
                os.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "copy asset " + fileName, e);
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

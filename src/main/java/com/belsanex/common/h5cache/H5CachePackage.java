package com.belsanex.common.h5cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.util.crypto.CipherUtil;

/**
 * One H5 offline package: a zip whose "manifest.json" names the package, its version and the URL
 * prefixes it serves ({"name":..,"version":..,"urls":[..]}); every other entry is a file of the
 * page, at its path under a prefix. Shipped packages live in the APK's assets, downloaded ones in
 * {@link #getCacheDirPath}.
 */
public class H5CachePackage implements Parcelable {
    static final String MANIFEST = "manifest.json";
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("json", "application/json");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("svg", "image/svg+xml");
    }

    private String packageName;
    private int version;
    private String md5;
    private String fileName;
    private boolean asset;
    private String path;
    private String[] urlPrefixes;

    /** The mime type and text encoding a cached file is served with. */
    public static class CacheEntry {
        private final String mimeType;
        private final String encoding;

        CacheEntry(String mimeType, String encoding) {
            this.mimeType = mimeType;
            this.encoding = encoding;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getEncoding() {
            return encoding;
        }
    }

    private H5CachePackage() {
    }

    /** The directory of downloaded packages, ending with a separator. */
    public static String getCacheDirPath(Context context) {
        return new File(context.getFilesDir(), "h5cache").getAbsolutePath() + File.separator;
    }

    /**
     * Reads the package at path (fileName is its name in the assets or the cache dir); null when
     * the zip has no manifest.
     */
    static H5CachePackage read(String path, String fileName, boolean asset) throws IOException, JSONException {
        ZipFile zip = new ZipFile(path);
        try {
            ZipEntry entry = zip.getEntry(MANIFEST);
            if (entry == null) {
                return null;
            }
            JSONObject manifest = new JSONObject(new String(readAll(zip.getInputStream(entry)), "UTF-8"));
            H5CachePackage pkg = new H5CachePackage();
            pkg.packageName = manifest.getString("name");
            pkg.version = manifest.optInt("version");
            JSONArray urls = manifest.getJSONArray("urls");
            pkg.urlPrefixes = new String[urls.length()];
            for (int i = 0; i < urls.length(); i++) {
                pkg.urlPrefixes[i] = urls.getString(i);
            }
            pkg.fileName = fileName;
            pkg.asset = asset;
            pkg.path = path;
            pkg.md5 = CipherUtil.getFileMd5(path);
            return pkg;
        } finally {
            zip.close();
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isAsset() {
        return asset;
    }

    /** The prefix of url this package serves, or null. */
    private String prefixOf(String url) {
        if (url != null && urlPrefixes != null) {
            for (String prefix : urlPrefixes) {
                if (url.startsWith(prefix)) {
                    return prefix;
                }
            }
        }
        return null;
    }

    /** True when url lies under a prefix this package serves. */
    public boolean covers(String url) {
        return prefixOf(url) != null;
    }

    /** The zip entry for url: its path under the prefix, without query or fragment; or null. */
    private String entryName(String url) {
        String prefix = prefixOf(url);
        if (prefix == null) {
            return null;
        }
        String name = url.substring(prefix.length());
        int end = name.length();
        for (char c : new char[] {'?', '#'}) {
            int at = name.indexOf(c);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        name = name.substring(0, end);
        return name.isEmpty() || MANIFEST.equals(name) ? null : name;
    }

    /** How the file for url is served, or null when the package does not hold it. */
    public CacheEntry getCacheEntry(String url) {
        String name = entryName(url);
        if (name == null) {
            return null;
        }
        try {
            ZipFile zip = new ZipFile(path);
            try {
                if (zip.getEntry(name) == null) {
                    return null;
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = MIME_TYPES.get(ext);
        return new CacheEntry(mime == null ? "application/octet-stream" : mime, "UTF-8");
    }

    /** The bytes of the file for url, or null when the package does not hold it. */
    public InputStream getCacheStream(String url) {
        String name = entryName(url);
        if (name == null) {
            return null;
        }
        try {
            ZipFile zip = new ZipFile(path);
            try {
                ZipEntry entry = zip.getEntry(name);
                return entry == null ? null : new ByteArrayInputStream(readAll(zip.getInputStream(entry)));
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int n;
            while ((n = in.read(buff)) > 0) {
                out.write(buff, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(version);
        dest.writeString(md5);
        dest.writeString(fileName);
        dest.writeInt(asset ? 1 : 0);
        dest.writeString(path);
        dest.writeStringArray(urlPrefixes);
    }

    public static final Creator<H5CachePackage> CREATOR = new Creator<H5CachePackage>() {
        @Override
        public H5CachePackage createFromParcel(Parcel in) {
            H5CachePackage pkg = new H5CachePackage();
            pkg.packageName = in.readString();
            pkg.version = in.readInt();
            pkg.md5 = in.readString();
            pkg.fileName = in.readString();
            pkg.asset = in.readInt() == 1;
            pkg.path = in.readString();
            pkg.urlPrefixes = in.createStringArray();
            return pkg;
        }

        @Override
        public H5CachePackage[] newArray(int size) {
            return new H5CachePackage[size];
        }
    };
}

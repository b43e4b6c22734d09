/*
 * Keeps string settings in a concurrent map, with typed getters that parse the stored strings and
 * fall back to a default. load reads one file named dirName in the app files directory and runs it
 * through CipherUtil.crypt with the secret key. It checks the leading magic bytes, then fills the
 * map. save writes the map in the same layout through the same crypt call. A second map, memory,
 * is read before cache and takes writes whenever it is non-null. The constructor does not load, so
 * the call order is init, setPrefix, load, then reads and writes, then save or saveAsync.
 */
package app.net.http;

import app.util.AppContext;
import app.util.AsyncTaskRunner;
import app.util.crypto.CipherUtil;
import app.base.util.log.Logger;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigCache {
    /**
     * Default signature bytes, replaced in the constructor by the UTF-8 bytes of its magic
     * argument; load accepts a file only if the bytes returned by crypt begin with this sequence.
     */
    private byte[] magic = { 't', 'l', 'n', 'y', 'c', 'g', 'a', 'm', 'e' };
    /**
     * save writes this as a single byte, so only its low 8 bits reach the file.
     */
    private int version = 1;
    /**
     * Holds the settings that load fills and save writes; ConcurrentHashMap rejects null keys and
     * values.
     */
    private ConcurrentHashMap<String, String> cache;
    /**
     * Read before cache on every lookup, and takes writes in place of cache when non-null; remove,
     * load and save touch only cache.
     */
    private ConcurrentHashMap<String, String> memory;
    /**
     * Used directly as the file name under the app files directory.
     */
    private String dirName = "tinygame";
    private String secretKey = "<secret-key>";
    /**
     * load skips stored keys that start with this value.
     */
    private String prefix;

    private Context context;
    /**
     * Set by init; getInstance returns null until init runs, and each init call replaces the
     * previous instance.
     */
    private volatile static ConfigCache instance;

    /**
     * If UTF-8 is reported unsupported, the default magic bytes stay in place; no file is read
     * here.
     */
    private ConfigCache(Context context, String magic, String dirName, int version, String secretKey) {
        this.cache = new ConcurrentHashMap<>(256);
        this.context = context;
        this.dirName = dirName;
        this.secretKey = secretKey;
        this.version = version;
        try {
            this.magic = magic.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context, String magic, String dirName, int version, String secretKey) {
        instance = new ConfigCache(context, magic, dirName, version, secretKey);
    }

    public static ConfigCache getInstance() {
        return instance;
    }

    /**
     * Returning false tells callers to write to cache instead.
     */
    private boolean putToMemory(String key, String value) {
        if (memory == null) {
            return false;
        }
        memory.put(key, value);
        return true;
    }

    private String getFromMemory(String key) {
        if (memory == null) {
            return null;
        } else {
            return memory.get(key);
        }
    }

    /**
     * Looks in memory, then cache. A value that fails integer parsing is retried as a double and
     * truncated toward zero, so "3.9" gives 3. "3e9" gives Integer.MAX_VALUE because the
     * double-to-int cast saturates. Text that neither parse accepts returns defaultValue.
     */
    public synchronized int getInt(String key, int defaultValue) {
        String tmp = getFromMemory(key);
        if (tmp == null) {
            tmp = cache.get(key);
        }
        if (tmp == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(tmp);
        } catch (Exception e) {
            try {
                double value = Double.parseDouble(tmp);
                return (int) value;
            } catch (Exception e1) {
            }
        }
        return defaultValue;
    }

    /**
     * Same lookup and double fallback as getInt, in long range; "1.5e19" exceeds Long.MAX_VALUE,
     * and the cast yields Long.MAX_VALUE.
     */
    public synchronized long getLong(String key, long defaultValue) {
        String tmp = getFromMemory(key);
        if (tmp == null) {
            tmp = cache.get(key);
        }
        if (tmp == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(tmp);
        } catch (Exception e) {
            try {
                double value = Double.parseDouble(tmp);
                return (long) value;
            } catch (Exception e1) {
            }
        }
        return defaultValue;
    }

    /**
     * A value in memory wins over cache; a stored empty string is returned as is, not replaced by
     * the default.
     */
    public synchronized String getString(String key, String defaultValue) {
        String tmp = getFromMemory(key);
        if (tmp != null) {
            return tmp;
        }

        tmp = cache.get(key);
        if (tmp == null) {
            return defaultValue;
        }
        return tmp;
    }

    /**
     * Hands a ConfigSaveTask to AsyncTaskRunner; the task calls save, which locks this instance,
     * so it waits for any synchronized get or put already running.
     */
    public synchronized void saveAsync() {
        AsyncTaskRunner.executeOnPrimarySafely(new ConfigSaveTask(), new Void[0]);
    }

    /**
     * Removes only from cache; a value held in memory for the key is still returned by the
     * getters.
     */
    public synchronized void remove(String key) {
        cache.remove(key);
    }

    public synchronized void putBoolean(String key, boolean value) {
        // Stored as "true" or "false", the strings getBoolean parses back.
        String valueString = "" + value;
        if (!putToMemory(key, valueString)) {
            cache.put(key, valueString);
        }
    }

    public synchronized String get(String key) {
        String tmp = getFromMemory(key);
        if (tmp == null) {
            tmp = cache.get(key);
        }
        return tmp;
    }

    /**
     * Null key or value returns without storing anything; otherwise any existing value is
     * overwritten, and nothing reaches disk until save.
     */
    public synchronized void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        if (!putToMemory(key, value)) {
            cache.put(key, value);
        }
    }

    /**
     * Boolean.parseBoolean never throws. It yields true only for "true" in any letter case and
     * false for anything else, so a stored "yes" or "1" gives false, not defaultValue.
     */
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        String sValue = getFromMemory(key);
        if (sValue == null) {
            sValue = cache.get(key);
        }
        if (sValue == null) {
            return defaultValue;
        }

        try {
            return Boolean.parseBoolean(sValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * doInBackground simply runs save on the outer instance.
     */
    private final class ConfigSaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            save();
            return null;
        }
    }

    /**
     * Not synchronized. cache is cleared first, so an early return (no context, no files
     * directory, a missing or empty file, a magic mismatch) leaves the map empty.
     */
    public void load() {
        cache.clear();
        if (context == null) {
            return;
        }
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return;
        }
        File file = new File(filesDir.getAbsoluteFile() + File.separator + dirName);
        if (!file.exists()) {
            return;
        }
        // The size is cast to int, and the whole file goes into one buffer filled by a single read
        // call.
        int length = (int) file.length();
        if (length == 0) {
            return;
        }

        byte[] datas = new byte[length];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(datas);
            fis.close();
        } catch (Exception e) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                }
            }
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        // save passes its bytes through this same CipherUtil.crypt call with the same key before
        // writing.
        byte[] now = CipherUtil.crypt(datas, secretKey.getBytes());
        int magicLength = magic.length;
        // The i >= now.length test also rejects data shorter than the magic.
        for (int i = 0; i < magicLength; ++i) {
            if (i >= now.length || now[i] != magic[i]) {
                return;
            }
        }
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(now));
        boolean rewrite = false;
        try {
            try {
                // The magic bytes were verified above, so they are skipped rather than read again.
                dataInputStream.skip(magicLength);
                // readByte is signed, so this matches version only for versions from -128 to 127.
                byte nowVersion = dataInputStream.readByte();
                if (nowVersion != version) {
                    if (1 == nowVersion) {
                        rewrite = true;
                    }
                }
                // Signed 16-bit count as written by save; a negative value skips the loop.
                short size = dataInputStream.readShort();
                for (int i = 0; i < size; ++i) {
                    String key = readString(dataInputStream);
                    String value = readString(dataInputStream);
                    // Empty keys, empty values and keys starting with prefix are dropped. prefix
                    // must be set first, because startsWith(null) throws; the catch below logs
                    // that, and entries read before it are kept.
                    if (key.length() > 0 && !key.startsWith(prefix) && value.length() > 0) {
                        cache.put(key, value);
                    }
                }
                if (rewrite) {

                }
            } catch (Exception e) {
                // Truncated or malformed data ends reading here; entries read before the failure
                // stay in cache.
                Logger.error(e);
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both methods lock the same instance, and Java monitors are reentrant, so the nested call
     * does not block.
     */
    public synchronized void delete(String key) {
        remove(key);
    }

    /**
     * Rewrites the whole file from cache, truncating earlier contents; memory entries are not
     * written. An exception before the output stream opens leaves the old file untouched and is
     * logged with Log.w.
     */
    public synchronized void save() {
        if (context == null) {
            return;
        }
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return;
        }
        File file = new File(context.getFilesDir().getAbsoluteFile() + File.separator + dirName);
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(2048);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // layout: magic, version byte, entry count, then length-prefixed key/value pairs
            dataOutputStream.write(magic);
            dataOutputStream.writeByte(version);
            // writeShort keeps only the low 16 bits of the count, and load reads it back as a
            // signed short.
            dataOutputStream.writeShort(cache.size());
            for (Map.Entry<String, String> entry : cache.entrySet()) {
                writeString(dataOutputStream, entry.getKey());
                writeString(dataOutputStream, entry.getValue());
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            // The whole buffer, magic included, goes through crypt; load applies the same call
            // before checking magic.
            data = CipherUtil.crypt(data, secretKey.getBytes());
            fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            Log.w(AppContext.getExtraInfo(), e);
        } finally {
            try {
                dataOutputStream.close();
            } catch (Exception e) {

            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Read by load when filtering keys, so set it before load.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Encodes with the platform default charset and writes the byte length as a 16-bit prefix;
     * readString reads it back as unsigned, from 0 to 65535.
     */
    private synchronized void writeString(DataOutputStream dataOutputStream, String value) throws IOException {
        byte[] value_bytes = value.getBytes();
        dataOutputStream.writeShort(value_bytes.length);
        dataOutputStream.write(value_bytes);
    }

    /**
     * Decodes with the platform default charset, matching writeString; one read call fills the
     * array from the in-memory stream.
     */
    private synchronized String readString(DataInputStream dataInputStream) throws IOException {
        int length = dataInputStream.readUnsignedShort();
        byte[] value = new byte[length];
        dataInputStream.read(value);
        return new String(value);
    }
}

/*
 * Keeps string data in a concurrent map, saved as one file in the dirName directory, named by
 * AppInfo.getId(). The constructor runs load, which deletes every other entry in that directory
 * and reads the file through CipherUtil.crypt with the secret key. It then checks the leading
 * magic bytes and fills the map. get and put use memory first when it is non-null. save and
 * saveAsync write the map back in the same layout to the same file name.
 */
package app.net.http;

import app.util.AppContext;
import app.util.AppInfo;
import app.util.AsyncTaskRunner;
import app.util.crypto.CipherUtil;
import app.base.util.log.Logger;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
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

public class DataCache {
    /**
     * Default signature, replaced in the constructor by the UTF-8 bytes of the magic argument;
     * load rejects data whose bytes, after crypt, do not start with it.
     */
    private byte[] magic = { 't', 'l', 'n', 'y', 'c', 'g', 'a', 'm', 'e' };
    private int version = 1;
    private ConcurrentHashMap<String, String> cache;
    private ConcurrentHashMap<String, String> memory;
    /**
     * Names a directory here, not a file; the data file inside it is named by AppInfo.getId().
     */
    private String dirName = "tinygame";
    private String secretKey = "<secret-key>";
    private Context context;
    /**
     * Null until init; each init builds a new instance and reads the file again.
     */
    private volatile static DataCache instance;

    private DataCache(Context context, String magic, String dirName, int version, String secretKey) {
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
        // Loading during construction means init does file I/O on its calling thread.
        load();
    }

    public static void init(Context context, String magic, String dirName, int version, String secretKey) {
        instance = new DataCache(context, magic, dirName, version, secretKey);
    }

    public static DataCache getInstance() {
        return instance;
    }

    /**
     * Returns null when memory is null, so get falls back to cache.
     */
    private String getFromMemory(String key) {
        if (memory == null) {
            return null;
        } else {
            return memory.get(key);
        }
    }

    /**
     * Returning false makes put write to cache instead.
     */
    private boolean putToMemory(String key, String value) {
        if (memory == null) {
            return false;
        }
        memory.put(key, value);
        return true;
    }

    /**
     * Returns null when neither map holds the key; there is no default-value variant here.
     */
    public synchronized String get(String key) {
        String tmp = getFromMemory(key);
        if (tmp == null) {
            tmp = cache.get(key);
        }
        return tmp;
    }

    /**
     * Queues a DataSaveTask through AsyncTaskRunner; its save call locks this instance like the
     * other synchronized methods.
     */
    public synchronized void saveAsync() {
        AsyncTaskRunner.executeOnPrimarySafely(new DataSaveTask(), new Void[0]);
    }

    /**
     * Null key or value returns without storing, since ConcurrentHashMap rejects nulls.
     */
    public synchronized void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        if (!putToMemory(key, value)) {
            cache.put(key, value);
        }
    }

    private final class DataSaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            save();
            return null;
        }
    }

    /**
     * Not synchronized. cache is cleared before any file access, so every early return leaves it
     * empty.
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
        String filename = AppInfo.getId();
        File baseDir = new File(filesDir, dirName);
        // A missing directory is created, and there is nothing to read yet.
        if (!baseDir.exists()) {
            baseDir.mkdir();
            return;
        }
        String[] files = baseDir.list();
        // Every other entry is deleted, so a change of id discards the file saved under the
        // previous one.
        for (String name : files) {
            if (!TextUtils.equals(name, filename)) {
                try {
                    File file = new File(baseDir, name);
                    file.delete();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        File file = new File(baseDir, filename);
        if (!file.exists()) {
            return;
        }
        // The size is cast to int, and the whole file is read into one buffer with a single read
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
        byte[] now = CipherUtil.crypt(datas, secretKey.getBytes());
        int magicLength = magic.length;
        // A wrong key, foreign or truncated file fails this check and leaves the cache empty.
        for (int i = 0; i < magicLength; ++i) {
            if (i >= now.length || now[i] != magic[i]) {
                return;
            }
        }
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(now));
        boolean rewrite = false;
        try {
            try {
                // The magic was already checked above, so those bytes are skipped.
                dataInputStream.skip(magicLength);
                byte nowVersion = dataInputStream.readByte();
                if (nowVersion != version) {
                    if (1 == nowVersion) {
                        rewrite = true;
                    }
                }
                // Signed 16-bit count; a negative value reads no entries.
                short size = dataInputStream.readShort();
                for (int i = 0; i < size; ++i) {
                    String key = readString(dataInputStream);
                    String value = readString(dataInputStream);
                    // Empty keys and values are kept, and no prefix filter applies here.
                    if (key == null | value == null) {
                        continue;
                    }
                    cache.put(key, value);
                }
                if (rewrite) {

                }
            } catch (Exception e) {
                // Truncated or malformed data stops reading here; entries read before it stay in
                // cache.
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
     * Package-private; outside the package, saveAsync is the way to persist.
     */
    synchronized void save() {
        if (context == null) {
            return;
        }
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return;
        }
        File baseDir = new File(filesDir, dirName);
        // When the directory is missing, it is created and this call returns without writing, so
        // the data is written only by a later save.
        if (!baseDir.exists()) {
            baseDir.mkdir();
            return;
        }
        // Must match the name load keeps; if the id differs between save and load, load deletes
        // this file.
        String filename = AppInfo.getId();
        File file = new File(baseDir, filename);
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(2048);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // layout: magic, version byte, entry count, then length-prefixed key/value pairs
            dataOutputStream.write(magic);
            dataOutputStream.writeByte(version);
            // Only the low 16 bits of the count are written.
            dataOutputStream.writeShort(cache.size());
            for (Map.Entry<String, String> entry : cache.entrySet()) {
                writeString(dataOutputStream, entry.getKey());
                writeString(dataOutputStream, entry.getValue());
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            // load runs the same crypt call with the same key before checking magic.
            data = CipherUtil.crypt(data, secretKey.getBytes());
            // false means the file is overwritten, not appended to.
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
     * Platform default charset, with a 16-bit length prefix that readString reads as unsigned,
     * from 0 to 65535.
     */
    private synchronized void writeString(DataOutputStream dataOutputStream, String value) throws IOException {
        byte[] value_bytes = value.getBytes();
        dataOutputStream.writeShort(value_bytes.length);
        dataOutputStream.write(value_bytes);
    }

    /**
     * Decodes with the default charset to match writeString, reading exactly the prefixed length.
     */
    private synchronized String readString(DataInputStream dataInputStream) throws IOException {
        int length = dataInputStream.readUnsignedShort();
        byte[] value = new byte[length];
        dataInputStream.read(value);
        return new String(value);
    }
}

/*
 * File helpers: finding a share directory on external storage, deleting a path recursively, and
 * extracting a zip archive into a freshly cleared directory. deletePath empties a directory with
 * deleteChildren, then removes it. unzip wipes its destination with deletePath and writes each
 * entry at a path checked by resolveEntry. Errors are printed and swallowed; only unzip reports
 * failure, through its return value.
 */
package app.net.http;

import app.util.AppContext;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * Returns null unless external storage is mounted. Otherwise it returns the shareImage
     * directory under the app's external "share" files directory, even if mkdirs failed; the
     * .nomedia marker is added only when the directory exists.
     */
    public static File getShareDir() {

        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        Context context = AppContext.getAppContext();
        File shareDir = new File(context.getExternalFilesDir("share"), "shareImage");
        if (shareDir.isDirectory() || shareDir.mkdirs()) {
            createNoMedia(shareDir);
        }

        return shareDir;
    }

    /**
     * A .nomedia file tells the Android media scanner to skip the directory; createNewFile does
     * nothing when that name already exists.
     */
    public static void createNoMedia(File shareDir) {
        File nomedia = new File(shareDir, ".nomedia");
        if (!nomedia.exists() || !nomedia.isFile()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Children go first because File.delete removes a directory only when it is empty; any
     * exception is printed and ignored.
     */
    public static void deletePath(String pPath) {
        try {
            deleteChildren(pPath);
            new File(pPath).delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The destination is cleared before the archive is opened, so earlier contents are lost even
     * when opening fails. On any failure this returns false and leaves the entries already
     * extracted.
     */
    public static boolean unzip(String inputZip, String destinationDirectory) {
        BufferedInputStream zinstream = null;
        BufferedOutputStream outstream = null;
        ZipFile zipfile = null;
        File unzipFile = null;

        try {
            unzipFile = new File(destinationDirectory);
            if (unzipFile.exists()) {
                deletePath(destinationDirectory);
            }
            unzipFile.mkdirs();
            zipfile = new ZipFile(inputZip);

            Enumeration<?> zpEnum = zipfile.entries();
            ZipEntry entry;

            while (zpEnum.hasMoreElements()) {
                entry = (ZipEntry) zpEnum.nextElement();
                if (!entry.isDirectory()) {
                    // A name resolving outside destinationDirectory makes resolveEntry throw,
                    // which aborts the whole extraction with false.
                    unzipFile = resolveEntry(destinationDirectory, entry.getName());
                    zinstream = new BufferedInputStream(zipfile.getInputStream(entry));
                    // An archive may hold no directory entries for a file's parents, so they are
                    // created here.
                    File fileParent = unzipFile.getParentFile();
                    if (fileParent != null && !fileParent.exists()) {
                        fileParent.mkdirs();
                    }
                    outstream = new BufferedOutputStream(new FileOutputStream(unzipFile), 2048);
                    byte[] tmp = new byte[2048];
                    int len;
                    // Copies in 2048-byte chunks until read returns -1.
                    while ((len = zinstream.read(tmp, 0, 2048)) != -1) {
                        outstream.write(tmp, 0, len);
                    }
                    outstream.flush();
                    outstream.close();
                    zinstream.close();
                    try {
                        // Runs an external chmod giving the owner read/write and everyone else
                        // read; any failure is printed and extraction continues.
                        Runtime.getRuntime().exec(new String[] {"chmod", "0644", unzipFile.getAbsolutePath()}).waitFor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    unzipFile = resolveEntry(destinationDirectory, entry.getName());
                    unzipFile.mkdirs();
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the streams of the entry in progress when an exception interrupted its copy.
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zinstream != null) {
                try {
                    zinstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. For destination /d and
     * entry "a/../../x", the target is /x; that neither equals /d nor starts with /d/, so an
     * IOException is thrown.
     */
    private static File resolveEntry(String destinationDirectory, String name) throws IOException {
        String basePath = new File(destinationDirectory).getCanonicalPath();
        File target = new File(destinationDirectory + "/" + name);
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling such as /dx from passing as inside /d.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside destination directory: " + name);
        }
        return target;
    }

    /**
     * Returns false for a missing path or a non-directory. Otherwise it deletes every file and
     * subdirectory below and returns true only if at least one subdirectory was found.
     */
    private static boolean deleteChildren(String path) {
        File f = new File(path);
        boolean bRet = false;
        String[] file;
        if (!f.exists()) {
            return false;
        }
        if (!f.isDirectory()) {
            return false;
        }
        file = f.list();
        for (int i = 0; i < file.length; i++) {
            File temp;
            if (path.endsWith(File.separator)) {
                temp = new File(path + file[i]);
            } else {
                temp = new File(path + File.separator + file[i]);
            }

            if (temp.isFile()) {
                temp.delete();
            }

            if (temp.isDirectory()) {
                // Recursion empties the subdirectory before deletePath removes it.
                deleteChildren(path + "/" + file[i]);
                deletePath(path + "/" + file[i]);
                bRet = true;
            }
        }
        return bRet;
    }
}

/*
 * Helpers for image files: copying a file into the app's external "share" folder and exposing it
 * through a FileProvider, finding a picture folder under it, formatting byte counts, and telling
 * an image's type. getImageExtension reads up to four leading bytes through readFileSignature and
 * turns them into upper-case hex with toHex. It then looks up the longest matching prefix in
 * extBySignature. isGifFile and isImageFile judge only by the text after the last dot and never
 * open the file.
 */
package com.bradatro.h2mgc.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.util.AppContext;
import app.net.http.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageFileUtils {

    /**
     * Keys are upper-case hex of a file's leading bytes, 4 to 8 digits long, and values are
     * extensions without the dot. GIF has both a 6- and an 8-digit key, and the lookup tries the
     * 8-digit key first.
     */
    private static final HashMap<String, String> extBySignature = new HashMap<>();

    static {
        extBySignature.put("FFD8FF", "jpg");
        extBySignature.put("89504E47", "png");
        extBySignature.put("47494638", "gif");
        extBySignature.put("474946", "gif");
        extBySignature.put("424D", "bmp");
    }

    /**
     * Unless the file already lies in the share folder, it is copied to the fixed "temp" file
     * there and a content Uri is built for the fileprovider authority. Each call overwrites that
     * same temp file, so a Uri handed out earlier then points at the newest copy.
     */
    public static Uri getShareUri(Context context, File imageFile) {
        File tempFile = copyToShare(context, imageFile, true);
        return FileProvider.getUriForFile(context, "com.bradatro.h2mgc.fileprovider", tempFile);
    }

    public static Uri getShareUriForPath(Context context, String imagePath) {
        return getShareUri(context, new File(imagePath));
    }

    /**
     * Returns null when the external files directory is unavailable. Otherwise it creates "share"
     * and "share/pic" as needed and returns the pic folder.
     */
    public static File getPicDir() {
        File shareRootDir = AppContext.getAppContext().getExternalFilesDir("share");
        if (shareRootDir == null) {
            return null;
        }
        if (!shareRootDir.exists()) {
            shareRootDir.mkdirs();
        }
        File picDir = new File(shareRootDir, "/pic");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        return picDir;
    }

    /**
     * Returns null for a null file or context. It returns the input unchanged when the share
     * folder is unavailable, when the file is already below it, or when an IOException occurs.
     * Otherwise it copies the bytes to share/temp (useTemp) or share/<original name> and returns
     * the copy.
     */
    public static File copyToShare(Context context, File file, boolean useTemp) {
        if (file == null || context == null) {
            return null;
        }
        File externalCondir = context.getExternalFilesDir("share");
        // The trailing separator keeps a sibling folder from counting as inside. For example,
        // ".../share2/x" contains ".../share" but not ".../share/", so it is copied.
        if (externalCondir != null && !file.getPath().contains(externalCondir.getPath() + File.separator)) {
            FileOutputStream out = null;
            FileInputStream in = null;
            try {
                File temp = new File(externalCondir, useTemp ? "temp" : file.getName());
                if (externalCondir.isDirectory() || externalCondir.mkdirs()) {
                    FileUtils.createNoMedia(externalCondir);
                }
                // Whether an old target was deleted or a missing one created, the FileOutputStream
                // below opens it fresh and empty.
                if (temp.exists()) {
                    temp.delete();
                } else {
                    temp.createNewFile();
                }
                out = new FileOutputStream(temp);
                in = new FileInputStream(file);
                // Each pass writes only the b bytes actually read, so the last partial chunk is
                // copied exactly.
                byte[] buffer = new byte[64 * 1024];
                int b;
                while ((b = in.read(buffer)) != -1) {
                    out.write(buffer, 0, b);
                }
                out.flush();
                // The finally block still runs after this return, so both streams are closed
                // before the caller gets the copy.
                return temp;
            } catch (IOException e) {
                e.printStackTrace();
                return file;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return file;
        }
    }

    /**
     * Units step by 1024. K and M values above 100 drop the decimal, while G always keeps one
     * decimal. For example, 512 gives "512 B", 1536 gives "1.5 K", 153600 gives "150 K", and
     * exactly 100 MiB gives "100.0 M". String.format uses the default locale, so the decimal
     * separator may be a comma.
     */
    public static String formatSize(long size) {
        if (size >= 1024L * 1024 * 1024) {
            return String.format("%.1f G", (float) size / (1024L * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            float capacity = (float) size / (1024 * 1024);
            return String.format(capacity > 100 ? "%.0f M" : "%.1f M", capacity);
        } else if (size >= 1024) {
            float capacity = (float) size / 1024;
            return String.format(capacity > 100 ? "%.0f K" : "%.1f K", capacity);
        } else {
            return String.format("%d B", size);
        }
    }

    /**
     * Returns null when the file cannot be read or no prefix matches. For example, "89504E47"
     * matches at 8 digits and gives "png". A file starting FF D8 FF misses at 8 digits and then
     * matches "FFD8FF" for "jpg". "424D..." matches only at 4 digits and gives "bmp".
     */
    public static String getImageExtension(String srcFilePath) {
        String signature = readFileSignature(srcFilePath);
        // 8-, 6- and 4-digit keys are matched against the start of the 4 bytes read
        for (int digits = 8; signature != null && digits >= 4; digits -= 2) {
            if (extBySignature.containsKey(signature.substring(0, digits))) {
                return extBySignature.get(signature.substring(0, digits));
            }
        }
        return null;
    }

    /**
     * Each byte is masked with 0xFF so negative bytes are not sign-extended, and values below 16
     * get a leading 0. For example, {0x0A, (byte) 0xFF} gives "0AFF". Null or empty input gives
     * null.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
            }
        } else {
            return null;
        }
        return builder.toString();
    }

    public static String getPicDirPath() {
        File dir = getPicDir();
        return (dir != null) ? dir.getPath() : null;
    }

    /**
     * 图片是否是GIF格式
     */
    public static boolean isGifFile(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return false;
        }
        // Only the text after the last dot counts, compared in lower case. So "a.GIF" is true,
        // while "a.gif?x=1" gives suffix "gif?x=1" and is false.
        int index = imgUrl.lastIndexOf(".");
        if (-1 == index) {
            return false;
        }
        String suffix = imgUrl.substring(index + 1);
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }
        suffix = suffix.toLowerCase();
        if (TextUtils.equals("gif", suffix)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isImageFile(String absoluteFilePath) {
        if (TextUtils.isEmpty(absoluteFilePath)) {
            return false;
        }
        // The same suffix rule applies, accepting jpg, jpeg, png, gif, webp and bmp.
        // "dir.png/file" yields suffix "png/file" and is false.
        int index = absoluteFilePath.lastIndexOf(".");
        if (-1 == index) {
            return false;
        }
        String suffix = absoluteFilePath.substring(index + 1);
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }
        suffix = suffix.toLowerCase();
        if (TextUtils.equals("jpg", suffix) || TextUtils.equals("jpeg", suffix) || TextUtils.equals("png", suffix)
                || TextUtils.equals("gif", suffix) || TextUtils.equals("webp", suffix) || TextUtils.equals("bmp", suffix)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads at most 4 bytes (8 hex digits), the longest key. Unread bytes stay 0, and a missing file
     * gives null.
     */
    private static String readFileSignature(String srcFilePath) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(srcFilePath);
            byte[] buffer = new byte[4];
            inputStream.read(buffer, 0, buffer.length);
            return toHex(buffer);
        } catch (Exception e) {
            // Any exception gives null, including the NullPointerException from a null path.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

}

// Stand-in for the KS3 Android SDK (renamed a.e.a.*): its digest helper.
package a.e.a.f;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class e {
    /** The file's MD5 in the Content-MD5 form (Base64 of the 16 digest bytes). */
    public static String b(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buff = new byte[8192];
            int n;
            while ((n = in.read(buff)) > 0) {
                md.update(buff, 0, n);
            }
        }
        return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
    }
}

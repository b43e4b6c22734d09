package app.util.crypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte scrambling for the local caches, and the hex digests the app keys things by.
 */
public class CipherUtil {
	/**
	 * XORs data with the repeated key, so the same call both encrypts and decrypts.
	 */
	public static byte[] crypt(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}

	public static String md5(String text) {
		return hex(digest("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String sha256(String text) {
		return hex(digest("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String getFileMd5(String path) throws IOException {
		MessageDigest md = digest("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return hex(md.digest());
	}

	/**
	 * A file name for a URL: the same URL always gives the same name.
	 */
	public static String toFileName(String url) {
		return md5(url);
	}

	private static MessageDigest digest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

package pl.ixverix.smart_watch.controler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads and writes a small text file, AES-encrypted with a key derived from the given key (the
 * device's ANDROID_ID), so that a file copied from another device does not read back.
 */
public class AESTranslator {

	private static final int IV_LENGTH = 12;

	/**
	 * @return the file's text, or null when the file is missing or does not decrypt with the key.
	 */
	public static String getter(File file, String key, boolean encrypted) {
		try {
			// A missing file makes FileInputStream throw below, so getter returns null rather than
			// empty text.
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(bytes);
			} finally {
				in.close();
			}
			if (encrypted) {
				// The file holds a 12-byte IV, then the ciphertext with its 16-byte GCM tag. A
				// wrong key or an altered byte fails the tag check and throws, so getter returns
				// null.
				bytes = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(bytes, IV_LENGTH))
						.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the text, replacing the file's content unless append is set. */
	public static void saver(File file, String data, String key, boolean encrypted, boolean append) {
		try {
			byte[] bytes = data.getBytes("UTF-8");
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				if (encrypted) {
					byte[] iv = new byte[IV_LENGTH];
					// Every write gets a fresh random IV, because GCM must not reuse an IV with
					// the same key.
					new SecureRandom().nextBytes(iv);
					out.write(iv);
					bytes = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(bytes);
				}
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Failures are only printed, so the caller is not told that the write failed.
			e.printStackTrace();
		}
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		// The AES key is the first 16 bytes of the SHA-256 of the key string, so this is AES-128
		// with a 128-bit tag.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}

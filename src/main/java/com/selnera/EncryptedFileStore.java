package com.selnera;

import android.content.Context;
import android.util.Base64;

import com.galbenia.vangogh.bridge.crypto;

import java.io.File;

/**
 * Every method is synchronized on the class, so reads and writes never interleave. Files live in
 * the app's external files directory, and when that is unavailable each call does nothing and
 * returns null.
 */
public class EncryptedFileStore {

	public static synchronized String loadDecrypted(Context context, String filename) {
		if (context == null) return null;
		try {
			String encrypted = readEncodedValue(context, filename);
			if (StringUtils.isNotEmpty(encrypted)) {
				File dir = context.getExternalFilesDir(null);
				if (dir == null) return null;
				File file = new File(dir, filename);

				// Base64 flag 2 is NO_WRAP, matching saveEncrypted, and the same file and parent
				// paths are passed as when encrypting.
				byte[] decrypted = crypto.decryptL(
						Base64.decode(encrypted, Base64.NO_WRAP),
						file.getAbsolutePath(),
						file.getParentFile().getAbsolutePath()
				);
				if (decrypted != null) return new String(decrypted);
			}
		} catch (Throwable t) {
			Logger.error(t);
		}
		return null;
	}

	public static synchronized void saveEncrypted(Context context, String filename, String plaintext) {
		try {
			if (StringUtils.isEmpty(filename) || StringUtils.isEmpty(plaintext) || context == null) return;
			File dir = context.getExternalFilesDir(null);
			if (dir == null) return;
			File file = new File(dir, filename);
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null) {
					try {
						parent.mkdirs();
					} catch (Throwable ignored) {}
				}
				// Creates the empty file first, so the path exists before encryptL receives it.
				file.createNewFile();
			}

			byte[] encrypted = crypto.encryptL(
					plaintext.getBytes(),
					file.getAbsolutePath(),
					file.getParentFile().getAbsolutePath()
			);
			writeRawFile(context, filename, Base64.encodeToString(encrypted, Base64.NO_WRAP));
		} catch (Throwable t) {
			Logger.error(t);
		}
	}

	public static synchronized String writeRawFile(Context context, String filename, String data) {
		if (data == null || context == null) return null;
		try {
			File dir = context.getExternalFilesDir(null);
			if (dir == null) return null;
			File file = new File(dir, filename);
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null) {
					try {
						parent.mkdirs();
					} catch (Throwable ignored) {}
				}
			}
			FileUtils.writeFile(file.getAbsolutePath(), data);
			return data;
		} catch (Throwable t) {
			Logger.error(t);
		}
		return null;
	}

	public static synchronized String readEncodedValue(Context context, String filename) {
		if (context == null) return null;
		try {
			File dir = context.getExternalFilesDir(null);
			if (dir == null) return null;
			File file = new File(dir, filename);
			if (file.exists()) {
				return FileUtils.readFile(file.getParentFile().getAbsolutePath(), filename);
			}
		} catch (Throwable t) {
			Logger.error(t);
		}
		return null;
	}
}

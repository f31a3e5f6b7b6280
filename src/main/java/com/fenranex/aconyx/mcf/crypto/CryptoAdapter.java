/*
 * Encrypts and decrypts strings and streams with AES, using a key derived from a random UUID kept
 * in private SharedPreferences, so an install keeps the same key across runs. initialize must run
 * before any other call, because the other methods use the static cipher and key it sets. Every
 * method re-initializes that one shared Cipher in the mode it needs before use. String results
 * travel as Base64, and the string methods print any failure and return null.
 */
package com.fenranex.aconyx.mcf.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

// This class provides encryption & decryption functions.
public class CryptoAdapter {
	private static final String SCHEME = "AES/ECB/PKCS5Padding";
	private static final String UNICODE_FORMAT = "UTF8";
	private static String keyText = null;
	private static byte[] keyBytes = null;
	private static Cipher cipher = null;
	private static SecretKey secretKey = null;

	public static void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"FenranexMC.Crypto",
				Context.MODE_PRIVATE);
		// The random UUID is only the default for the first run. Writing the value back, even when
		// it was already stored, makes later calls read the same key.
		keyText = sp.getString("alpha", UUID.randomUUID().toString());
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("alpha", keyText);
		spe.commit();

		// Rearrange the stored UUID characters into the key text
		keyText = keyText.substring(20, 24) + keyText.substring(5, 10)
				+ keyText.substring(24, 28) + keyText.substring(15, 20)
				+ keyText.substring(28, 32) + keyText.substring(0, 5)
				+ keyText.substring(10, 15);
		try {
			cipher = Cipher.getInstance(SCHEME);
			// The rearranged text is 32 of the UUID's 36 ASCII characters, with the last four
			// dropped, so it gives 32 bytes, which is an AES-256 key.
			keyBytes = keyText.getBytes(UNICODE_FORMAT);
			secretKey = new SecretKeySpec(keyBytes, SCHEME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String encrypt(String toEncrypt) {
		String encryptedString = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] plainTextBytes = toEncrypt.getBytes(UNICODE_FORMAT);
			byte[] buf = cipher.doFinal(plainTextBytes);
			// Base64.DEFAULT inserts line breaks in long output, and the Base64.DEFAULT decode in
			// decrypt accepts them.
			encryptedString = new String(Base64.encode(buf, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedString;
	}

	public static String decrypt(String toDecrypt) {
		String decryptedString = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] encryptedBytes = Base64.decode(toDecrypt.getBytes(),
					Base64.DEFAULT);
			// A wrong key or altered text fails here on the padding check, and the method then
			// returns null.
			byte[] plainTextBytes = cipher.doFinal(encryptedBytes);
			decryptedString = new String(plainTextBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptedString;
	}

	// Encrypts everything read from the input stream into the output stream.
	public static void encrypt(InputStream in, OutputStream out)
			throws IOException {
		CipherOutputStream cipherOutputStream = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			cipherOutputStream = new CipherOutputStream(out, cipher);
			byte[] buffer = new byte[1024];
			int noBytesRead = 0;
			// Data is copied in chunks of up to 1024 bytes, and the final padded block is written
			// only when the cipher stream is closed in the finally block.
			while ((noBytesRead = in.read(buffer)) != -1) {
				cipherOutputStream.write(buffer, 0, noBytesRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if (cipherOutputStream != null) {
				// Closing the cipher stream also closes the caller's output stream.
				cipherOutputStream.flush();
				cipherOutputStream.close();
			}
		}
	}

	// Decrypts everything read from the input stream into the output stream.
	public static void decrypt(InputStream in, OutputStream out)
			throws IOException {
		CipherInputStream cipherInputStream = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			cipherInputStream = new CipherInputStream(in, cipher);
			byte[] buffer = new byte[1024];
			int noBytesRead = 0;
			while ((noBytesRead = cipherInputStream.read(buffer)) != -1) {
				out.write(buffer, 0, noBytesRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if (cipherInputStream != null) {
				// Closing here also closes the caller's input stream, while out is left open.
				cipherInputStream.close();
			}
		}
	}
}

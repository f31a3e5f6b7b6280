/*
 * Wraps one file on disk and creates it empty if it does not yet exist. Callers can stream bytes
 * in and out of it, copy an InputStream into it in 16 KB chunks, or have CryptoAdapter encrypt
 * input into it or decrypt another file into it. Every write goes through getOutputStream, so it
 * replaces the file's contents rather than appending. deleteFile clears the reference, so the
 * instance holds no file afterwards. The static readFromFile reads a whole file at any path into
 * memory.
 */
package com.fenranex.aconyx.mcf.storage.file;

import com.fenranex.aconyx.mcf.crypto.CryptoAdapter;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileAdapter {

	private File mFile = null;

	public FileAdapter(String pPath) {

		// If creation fails, the IOException is only logged, so the object still holds the File
		// even though nothing exists on disk.
		try {
			mFile = new File(pPath);
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
		} catch (IOException ioe) {
			LogAdapter.trace(TAG, ioe);
		}
	}

	public FileAdapter(String parent, String child) {

		try {
			mFile = new File(parent, child);
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
		} catch (IOException ioe) {
			LogAdapter.trace(TAG, ioe);
		}
	}

	public File getFile() {
		return mFile;
	}
	
	public void deleteFile() {
		
		if(mFile != null && mFile.exists()) {
			mFile.delete();
			mFile = null;
		}
	} 

	public InputStream readFromFile() throws FileNotFoundException {
		return new FileInputStream(mFile);
	}

	public OutputStream getOutputStream() throws FileNotFoundException {
		return new FileOutputStream(mFile);
	}

	public void writeToFile(InputStream pStream) throws IOException {

		byte[] mData = new byte[16384]/* 16k */;

		OutputStream mOutputStream = null;

		try {
			mOutputStream = getOutputStream();

			int mReadCount = pStream.read(mData);

			// The loop ends only when read returns -1. A read of 0 bytes writes nothing and loops
			// again. The caller's input stream is left open.
			while (mReadCount >= 0) {

				mOutputStream.write(mData, 0, mReadCount);
				mReadCount = pStream.read(mData);
			}

			mOutputStream.flush();
		} finally {
			if (mOutputStream != null) {
				mOutputStream.close();
			}
		}
	}

	public void renameTo(String toPath) {
		mFile.renameTo(new File(toPath));
	}

	private static final String TAG = "FileAdapter";

	public void writeToSecureFile(InputStream is) throws IOException {
		CryptoAdapter.encrypt(is, getOutputStream());
	}

	/**
	 * The ciphertext comes from secureFilePath, and the decrypted bytes replace the wrapped file's
	 * contents.
	 */
	public void readFromSecureFile(String secureFilePath) throws IOException {
		CryptoAdapter.decrypt(new FileInputStream(secureFilePath),
				getOutputStream());
	}

	public static byte[] readFromFile(String pFilePath) throws IOException {

		File file = new File(pFilePath);

		FileInputStream mInputStream = new FileInputStream(file);

		try {
			// The array is sized from the file's length at the time of the call, so a 1000-byte
			// file gives a 1000-byte array.
			byte mData[] = new byte[(int) file.length()];
			mInputStream.read(mData);

			return mData;

		} finally {
			mInputStream.close();
		}
	}
}

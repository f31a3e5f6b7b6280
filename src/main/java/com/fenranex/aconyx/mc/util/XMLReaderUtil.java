package com.fenranex.aconyx.mc.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class XMLReaderUtil {

	/**
	 * The tag is used both for LogAdapter debug output and for android.util.Log errors.
	 */
	private static String TAG = "SPXMLReaderUtil";

	/**
	 * This method is used to read the XML data stored in the xml folder, and
	 * returns it to the calling function.
	 * 
	 * @param context
	 *            The calling activity/service context
	 * @param fileName
	 *            The filename to be read
	 * @return The string representation of the XML
	 */

	public static synchronized String readXmlfromAsset(Context context, String fileName) {
		AssetManager assetManager = context.getAssets();
		String XMLString = null;
		byte[] buffer = null;
		InputStream xmlFile = null;

		try {
			LogAdapter.debug(TAG, "Opening :: xml" + File.separator + fileName);
			xmlFile = assetManager.open("xml" + File.separator + fileName);
			// available() is used as the total size, and a single read call is expected to fill
			// the buffer. Any shortfall leaves trailing zero bytes.
			buffer = new byte[xmlFile.available()];
			xmlFile.read(buffer);
			// Decoded with the platform default charset, which is UTF-8 on Android.
			XMLString = new String(buffer);
			LogAdapter.debug(TAG, "XMLString=" + XMLString);
		} catch (IOException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		} finally {
			if (xmlFile != null) {
				try {
					LogAdapter.debug(TAG, "Closing XML stream");
					xmlFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns null when the asset cannot be opened or read.
		return XMLString;

	}
}

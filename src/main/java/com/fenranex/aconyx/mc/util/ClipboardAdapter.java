/*
 * Copies plain text to, and reads text from, the Android system clipboard through one shared
 * instance. The instance keeps the Context from the latest getInstance call, and both clipboard
 * methods use it to reach the clipboard service, so getInstance must run before either one.
 */
package com.fenranex.aconyx.mc.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

public class ClipboardAdapter {

    private Context context;

    private ClipboardAdapter() {
    }

    public static ClipboardAdapter getInstance(Context context) {
        // Each call replaces the stored context, so every caller shares whichever context was
        // passed last.
        InstanceHolder.instance.context = context;
        return InstanceHolder.instance;
    }

    /**
     * The JVM initializes the holder class on first access, which creates the single instance
     * lazily.
     */
    private static class InstanceHolder {
        private static final ClipboardAdapter instance = new ClipboardAdapter();
    }

    public void copyDataToClipBoard(CharSequence label, CharSequence dataToCopy) {
        ClipboardManager clipboard = (ClipboardManager) this.context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, dataToCopy);
        clipboard.setPrimaryClip(clip);
    }

    public String getDataFromClipBoard() {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) this.context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Gets the clipboard as text.
        ClipData pasteData = clipboard.getPrimaryClip();
        if (pasteData == null || pasteData.getItemCount() == 0) {
            return null;
        }
        // Only the first item of a clip with several items is read.
        ClipData.Item item = pasteData.getItemAt(0);
        CharSequence charSequence = item.getText();
        String textContent = null;
        if (charSequence != null) {
            textContent = charSequence.toString();
        } else {
            Uri uri = item.getUri();
            if (uri != null) {
                // For a URI clip only the encoded path is kept, so the scheme and host are
                // dropped.
                textContent = uri.getEncodedPath().toString();
            } else {
                // The method falls through to return null when the item has neither text nor a
                // URI.
                LogAdapter.debug("Clipboard contains an invalid data type");
            }
        }

        return textContent;
    }

}

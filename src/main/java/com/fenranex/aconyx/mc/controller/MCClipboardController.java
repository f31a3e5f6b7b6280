package com.fenranex.aconyx.mc.controller;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.fenranex.aconyx.mc.MobileCare;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class MCClipboardController{
	
	/**
	 * Holder idiom: the instance is created on first getInstance, when the class is loaded.
	 */
	private static class InstanceHolder{
		private static final MCClipboardController instance = new MCClipboardController();
	}
	public static synchronized MCClipboardController getInstance() {
		return InstanceHolder.instance;
	}
	private MCClipboardController() {
	}

	public boolean copyDataToClipBoard(CharSequence label,CharSequence text){
		boolean isSuccessfullyCopied = false;
		try{
			ClipboardManager clipboardManager = (ClipboardManager)MobileCare.app.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(label, text);
			clipboardManager.setPrimaryClip(clipData);
			isSuccessfullyCopied=true;
		}catch(Exception ex){
			
		}
		return isSuccessfullyCopied;
	}
	@SuppressLint("NewApi")
	public String getDataFromClipBoard(){
		String result = "";
		ClipboardManager clipboardManager = (ClipboardManager)MobileCare.app.getSystemService(Context.CLIPBOARD_SERVICE);
		MobileCare.app.getContentResolver();	
		ClipData clipData = null;
		clipData = clipboardManager.getPrimaryClip();
		// An empty clip with no items would make getItemAt(0) throw.
		if (clipData != null) {
			  // Gets the first item from the clipboard data
			  ClipData.Item item = clipData.getItemAt(0);
			 
			  result = coerceToText(MobileCare.app, item).toString();
		}
		return result;		
	}
	
	/**
	 * Turns a clip item into text in this order: explicit text, then text content from its URI,
	 * then the URI string, then the intent as a URI, otherwise "".
	 */
	@SuppressLint("NewApi")
	public CharSequence coerceToText(Context context, ClipData.Item item) { 
	
	        // If this Item has an explicit textual value, simply return that. 
	        CharSequence text = item.getText();
	        if (text != null) { 
	            return text; 
	        } 
	
	        // If this Item has a URI value, try using that. 
	        Uri uri = item.getUri();
	        if (uri != null) { 
	
	            // First see if the URI can be opened as a plain text stream 
	            // (of any sub-type).  If so, this is the best textual 
	            // representation for it. 
	            FileInputStream stream = null; 
	            try { 
	                // Ask for a stream of the desired type. 	
	                    	AssetFileDescriptor descr = context.getContentResolver() 
	                .openTypedAssetFileDescriptor(uri, "text/*", null); 
	                        
	                stream = descr.createInputStream(); 
	                InputStreamReader reader = new InputStreamReader(stream, 
	                        "UTF-8"); 
	
	                // Got it...  copy the stream into a local string and return it. 
	
	                StringBuilder builder = new StringBuilder(128); 
	                char[] buffer = new char[8192]; 
	                int len; 
	                while ((len=reader.read(buffer)) > 0) { 
	                    builder.append(buffer, 0, len); 
	                } 
	                return builder.toString(); 
	
	            } catch (FileNotFoundException e) { 
	                // Unable to open content URI as text...  not really an 
	                // error, just something to ignore. 
	
	            } catch (IOException e) { 
	                // Something bad has happened. 
	                return e.toString(); 
	            } finally { 
	                if (stream != null) { 
	                    try { 
	                        stream.close(); 
	                    } catch (IOException e) { 
	                    } 
	                } 
	            } 
	            
	            // If we couldn't open the URI as a stream, then the URI itself 
	            // probably serves fairly well as a textual representation. 
	            return uri.toString(); 
	        } 
	
	        // Finally, if all we have is an Intent, then we can just turn that 
	        // into text. 
	        Intent intent = item.getIntent(); 
	        if (intent != null) { 
	            return intent.toUri(Intent.URI_INTENT_SCHEME);
	        } 
	
	        // Shouldn't get here, but just in case... 
	        return ""; 
	}

}

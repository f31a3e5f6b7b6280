package com.fenranex.aconyx.mcf.logger;

import android.os.Environment;
import android.util.Log;

import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import java.io.File;

/**
 * The Class LogAdapter.
 * This is a wrapper which will take care of all logging activity
 */
public class LogAdapter {
	
	/** The s log level. */
	private static int sLogLevel;

	/** The log level trace. */
	public static final int LOG_LEVEL_TRACE = 1;
	
	/** The log level error. */
	public static final int LOG_LEVEL_ERROR = 2;
	
	/** The log level debug. */
	public static final int LOG_LEVEL_DEBUG = 3;
	
	/** The log level info. */
	public static final int LOG_LEVEL_INFO = 4;

	/**
	 * Level constants; sLogLevel is never read in this class, so these values do not filter any
	 * output.
	 */
	public static final int LOG_LEVEL_OFF = 5;
	
	// Deletes the log file once it gets close to the given size limit
	private static void resetLogFile(String fileName, int maxFileSizeInKb ){
		
		// Without storage permission the external file cannot be reached, so it is left untouched.
		if(!PermissionHelper.validateStoragePermission())
			return;

		File logFile = new File(Environment.getExternalStorageDirectory(), fileName);
		
		// A first run has no file yet, so there is nothing to size or delete.
		if(!logFile.exists() ){
			return;
		}
		
		// Deleting 2048 bytes, or 2 KB, before the limit lets the next session start with an empty
		// file. With 512 KB the file goes once its length exceeds 522240 bytes.
		if((logFile.length() + 2048) > (maxFileSizeInKb * 1024)){
			logFile.delete();
		}

	}
	
	/**
	 * this method is use to initialize Logger sdk
	 * @param filename the filename
	 * @param maxFileSizeInKb the maximum log file size in KB
	 */
	public static void initializeLogger( String filename, int maxFileSizeInKb){
		// The size check must run before XLog opens the file, or the printer would append to the
		// file that is about to be deleted.
		resetLogFile(filename, maxFileSizeInKb );
		File logFile = Environment.getExternalStorageDirectory();
		// A changeless name generator makes every session write the same file, which is why the
		// size cap above is needed.
		XLog.init( new Printer[]{new FilePrinter.Builder(  logFile.getPath()).fileNameGenerator(
				new ChangelessFileNameGenerator(filename)).build()} );
	}
	
	
	/**
	 * this method is use for Printing whole Exception Stack.
	 * @param tag the tag
	 * @param tr the tr
	 */
	public static void trace(String tag, Throwable tr){
		
		StringBuilder stringBuilder = new StringBuilder();
		// A null message is appended as the text "null". A null tr throws here.
		stringBuilder.append(tag + "\n" + tr.getMessage() + "\n");
		
		

		StackTraceElement[] arr = tr.getStackTrace();
		for (StackTraceElement stackTraceElement : arr) {
			stringBuilder.append(stackTraceElement.toString());
				stringBuilder.append("\n");
			
		}
		
		// Only one level of cause is printed; deeper causes in the chain are dropped.
		if (tr.getCause() != null) {
			stringBuilder.append("Caused by: " + tr.getCause().getLocalizedMessage() + "\n");
			if (tr.getCause().getStackTrace() != null) {
				StackTraceElement[] ste = tr.getCause().getStackTrace();
				for (StackTraceElement stackTraceElement : ste) {
					stringBuilder.append(stackTraceElement.toString());
						stringBuilder.append("\n");
					
				}
			}
		}
		
		// Logcat always receives the trace, and the file only does when storage permission is
		// granted.
		if(PermissionHelper.validateStoragePermission())
			XLog.e(stringBuilder);
		
		Log.e("dk", stringBuilder.toString());


	}

	
	/**
	 * this method is use for Printing Error Log
	 * @param message the message
	 */
	public static void error(String message){
		// Every method below follows the same rule: logcat is always written, and the file only
		// when permission is held. The file line carries no tag.
		if(!PermissionHelper.validateStoragePermission()) {
			Log.e("dk", message);
			return;
		}
		
		XLog.e(message);
		Log.e("dk", message);
	}
	

	/**
	 * this method is use for Printing Debug logs
	 * @param message the message
	 */
	public static void debug(String message){
		
		if(!PermissionHelper.validateStoragePermission()){
			Log.d("dk", message);
			return;
		}
			
			
		XLog.d(message);
		Log.d("dk", message);
	}
	
	/**
	 * this method is use for Printing information
	 * @param message the message
	 */
	public static void info(String message){
		
		if(!PermissionHelper.validateStoragePermission()){
			Log.i("dk", message);
			return;
		}
			
		
		XLog.i(message);
		Log.i("dk", message);
	}
	
	/**
	 * this method is use for printing Error Log
	 * @param tag the tag
	 * @param message the message
	 */
	public static void error(String tag, String message){
		
		if(!PermissionHelper.validateStoragePermission()){
			Log.e(tag, message);
			return;
		}
			

		XLog.e(message);
		Log.e(tag, message);
	}

	/**
	 * this method is use for printing debug log
	 * @param tag the tag
	 * @param message the message
	 */
	public static void debug(String tag, String message){
		
		if(!PermissionHelper.validateStoragePermission()){
			Log.d(tag, message);
			return;
		}
			
			
		XLog.d(message);
		Log.d(tag, message);
	}

	/**
	 * this method is use for printing Verbose log
	 * @param tag the tag
	 * @param message the message
	 */
	public static void verbose(String tag, String message){
		
		if(!PermissionHelper.validateStoragePermission()){
			Log.v(tag, message);
			return;
		}
			
			
		XLog.v(message);
		Log.v(tag, message);
	}

	/**
	 * this method is use for printing Information
	 * @param tag the tag
	 * @param message the message
	 */
	public static void info(String tag, String message){
		
		if(!PermissionHelper.validateStoragePermission()){
			Log.i(tag, message);
			return;
		}
			
			
		XLog.i(message);
		Log.i(tag, message);
	}
}

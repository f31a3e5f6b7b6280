/*
 * Static logging facade: when a LoggerListener is set, each message goes to it with the tag
 * prefixed, otherwise to Android Log under the tag.
 */
package com.belrazo.meetsdk.core;

import android.util.Log;

import com.belrazo.meetsdk.LoggerListener;

public class SdkLogger {
   /**
    * Static, so one listener serves the whole process; setting null sends output back to Android
    * Log.
    */
   private static LoggerListener listener;

   public SdkLogger() {
   }

   public static void setLoggerListener(LoggerListener listener) {
      SdkLogger.listener = listener;
   }

   public static void debug(String tag, String msg) {
      if(listener != null) {
         // Example: debug with tag "d" and message "cleanup" passes tag "d" and text "d:cleanup".
         listener.d(tag, tag + ":" + msg);
      } else {
         Log.d(tag, msg);
      }

   }

   public static void warn(String tag, String msg) {
      if(listener != null) {
         listener.w(tag, tag + ":" + msg);
      } else {
         Log.w(tag, msg);
      }

   }

   public static void error(String tag, String msg) {
      if(listener != null) {
         listener.e(tag, tag + ":" + msg);
      } else {
         Log.e(tag, msg);
      }

   }

   public static void info(String tag, String msg) {
      if(listener != null) {
         listener.i(tag, tag + ":" + msg);
      } else {
         Log.i(tag, msg);
      }

   }

   /**
    * Passed to SessionCoreImpl.logAtLevel by callbacks here; SdkLogger's own methods do not read
    * it.
    */
   public static enum LogLevel {
      INFO,
      DEBUG,
      WARN,
      ERROR;

      private LogLevel() {
      }
   }
}

/*
 * Routes the binder SDK's ILogger debug, warning and error calls into SdkLogger, so they follow
 * the same listener-or-Logcat path as this package.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.util.ILogger;

class LoggerAdapter implements ILogger {
   final MeetSession session;

   LoggerAdapter(MeetSession session) {
      this.session = session;
   }

   @Override
   public void d(String tag, String message) {
      SdkLogger.debug(tag, message);
   }

   @Override
   public void w(String tag, String message) {
      SdkLogger.warn(tag, message);
   }

   @Override
   public void e(String tag, String message) {
      SdkLogger.error(tag, message);
   }
}

/*
 * Describes how session code exposes its MeetingController and holds the parameters for creating a
 * session; BinderSessionParams adds a title and a binder id.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.MeetingController;

public interface SessionApi {
   MeetingController getSession();

   public interface SessionReadyListener {
      void onReady();
   }

   public interface SessionLifecycleListener {
      void onStarted();

      void onStopped();
   }

   /**
    * Mutable holder; the join steps here fill only sessionId.
    */
   public static class SessionParams {
      public String topic;
      public String sessionId;
      public boolean autoRecordEnabled;

      @Override
      public String toString() {
         // Example: topic null, sessionId "42", autoRecordEnabled false gives "[topic=null
         // sessionId=42 autoRecordEnabled=false]".
         StringBuilder builder = new StringBuilder();
         builder.append("[");
         builder.append("topic=").append(this.topic);
         builder.append(" sessionId=").append(this.sessionId);
         builder.append(" autoRecordEnabled=").append(this.autoRecordEnabled);
         builder.append("]");
         return builder.toString();
      }
   }

   public static class BinderSessionParams extends SessionApi.SessionParams {
      public String title;
      public String meetBinderId;

      public BinderSessionParams() {
      }

      /**
       * Copies the three base fields and sets title and meetBinderId to empty strings rather than
       * null.
       */
      public BinderSessionParams(SessionApi.SessionParams params) {
         this.autoRecordEnabled = params.autoRecordEnabled;
         this.sessionId = params.sessionId;
         this.topic = params.topic;
         this.title = "";
         this.meetBinderId = "";
      }

      @Override
      public String toString() {
         // meetBinderId follows the base text's closing bracket; title is not printed.
         return super.toString() + " meetBinderId=" + this.meetBinderId;
      }
   }
}

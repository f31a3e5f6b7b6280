/*
 * Lets native code run work on the Android main thread: postMessage, callable from any thread,
 * queues a Runnable on a main-Looper Handler, and that Runnable hands the same four longs back to
 * the native onPostMessageAtUiThread.
 */
package com.belrazo.mxvideo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

// Forwards messages posted from native code back to native code on the UI thread
public class MXJniUtils
{
    private static class HandlerOnUIThread
    {
        private HandlerOnUIThread()
        {
            m_handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Synchronized so that concurrent first calls from several threads still create only one
         * Handler.
         */
        public static synchronized HandlerOnUIThread getInstance()
        {
            if (m_instance == null) {
                m_instance = new HandlerOnUIThread();
            }

            return m_instance;
        }

        public void post(Runnable runnable)
        {
            m_handler.post(runnable);
        }

        private Handler m_handler = null;
        private static HandlerOnUIThread m_instance = null;
    }

    public void postMessage(final long srcObj, final long msg, final long wParam, final long lParam)
    {
        Log.d("MXVideoJniUtils", "postMessage srcObj=" + srcObj + " msg=" + msg);
        // Handler.post queues in order, so messages reach native code in the order they were
        // posted.
        HandlerOnUIThread.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("MXVideoJniUtils", "postMessage msg=" + msg + " srcObj=" + srcObj + 
                    " wParam=" + wParam + " lParam=" + lParam);
                onPostMessageAtUiThread(srcObj, msg, wParam, lParam);
            }
        });
    }

    final native void onPostMessageAtUiThread(long srcObj, long msg, long wParam, long lParam);
}

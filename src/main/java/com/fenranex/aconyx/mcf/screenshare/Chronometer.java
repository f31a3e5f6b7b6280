package com.fenranex.aconyx.mcf.screenshare;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Formatter;
import java.util.Locale;

/**
 * Timer that reports the elapsed hours, minutes and seconds to a listener
 * once per second while running.
 */
public class Chronometer {

    private static final String sElapsedFormatMMSS = "%1$02d:%2$02d";
    private static final String sElapsedFormatHMMSS = "%1$d:%2$02d:%3$02d";
    private static final String sElapsedFormatMSS = "%1$d\n:%2$02d";
    private static final int TICK_WHAT = 2;
    private long mBase;
    private long hours, minutes, seconds;
    private boolean mStarted;
    private boolean mRunning;
    private String mFormat;
    private Formatter mFormatter;
    private Locale mFormatterLocale;
    private Object[] mFormatterArgs = new Object[1];
    private StringBuilder mFormatBuilder;
    private StringBuilder mRecycle = new StringBuilder(8);
    private OnChronometerTickListener mOnChronometerTickListener;
    private Chronometer() {
        setFormat(null);
        init();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (mRunning) {
                updateText(SystemClock.elapsedRealtime());
                Message msg = Message.obtain(this, TICK_WHAT);
                sendMessageDelayed(msg, 1000);
            }
        }
    };

    public static Chronometer createInstance() {
        return new Chronometer();
    }

    private void init() {
        mBase = SystemClock.elapsedRealtime();
        updateText(mBase);
    }

    /**
     * Set a listener that will be invoked on every tick of the chronometer.
     * The listener is notified immediately with the current elapsed time.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
        if (mOnChronometerTickListener != null)
            mOnChronometerTickListener.onChronometerTick(hours, minutes, seconds);
    }

    /**
     * Sets the format string returned by {@link #getFormat}.
     *
     * @param format the format string.
     */
    public void setFormat(String format) {
        mFormat = format;
        if (format != null && mFormatBuilder == null) {
            mFormatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    /**
     * Returns the format string.
     *
     * @return The format string.
     * @see #setFormat
     */
    public String getFormat() {
        return mFormat;
    }

    /**
     * Sets the time in real time when the chronometer's offset should be set to zero.
     *
     * @param base the time in real time. Use the same format as {@link SystemClock#elapsedRealtime SystemClock.elapsedRealtime()}.
     */
    public void setBase(long base) {
        mBase = base;
        updateText(SystemClock.elapsedRealtime());
    }

    /**
     * Returns the base time as set by {@link #setBase}.
     *
     * @return The base time.
     */
    public long getBase() {
        return mBase;
    }

    /**
     * Start counting up. This does not affect the base as set from {@link #setBase}.
     * <p>
     * Chronometer works by regularly scheduling messages to the handler. To make sure
     * resource leaks do not occur, the user should make sure that each start() call
     * has a reciprocal call to {@link #stop}.
     */
    public void start() {
        mStarted = true;
        updateRunning();
    }

    /**
     * Stop counting up. This does not affect the base as set from {@link #setBase}.
     * <p>
     * This stops the messages to the handler and removes the tick listener.
     */
    public void stop() {
        mStarted = false;
        updateRunning();
        mOnChronometerTickListener = null;
    }

    /**
     * The same as calling {@link #setBase} with the current time and {@link #stop}.
     */
    public void reset() {
        setBase(SystemClock.elapsedRealtime());
        stop();
    }

    /**
     * Sets the state of the chronometer to started.
     *
     * @param started True if you want the clock to be started, false if not.
     * @see #start
     * @see #stop
     */
    public void setStarted(boolean started) {
        mStarted = started;
        updateRunning();
    }

    /**
     * Tells you whether or not the chronometer is currently running.
     *
     * @return True if the chronometer is running, false if not.
     * @see #setStarted
     * @see #start
     * @see #stop
     */
    public boolean isRunning() {
        return mRunning;
    }

    public static String formatElapsedTime(StringBuilder recycle, long hours, long minutes, long seconds) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }

        Formatter f = new Formatter(sb, Locale.getDefault());

        return hours > 0 ? f.format(sElapsedFormatHMMSS, hours, minutes, seconds).toString()
                : f.format(sElapsedFormatMMSS, minutes, seconds).toString();
    }

    public static String formatElapsedTime(StringBuilder recycle, long minutes, long seconds) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }

        Formatter f = new Formatter(sb, Locale.getDefault());

        return f.format(sElapsedFormatMSS, minutes, seconds).toString();
    }

    /**
     * Dispatch the time elapsed since the base to the listener.
     *
     * @param now the current time.
     */
    private synchronized void updateText(long now) {
        long seconds = now - mBase;
        seconds /= 1000;

        dispatchChronometerTick(seconds);
    }

    private void dispatchChronometerTick(long seconds) {
        this.hours = 0;
        this.minutes = 0;
        this.seconds = 0;

        if (seconds >= 3600) {
            this.hours = seconds / 3600;
            seconds -= this.hours * 3600;
        }
        if (seconds >= 60) {
            this.minutes = seconds / 60;
            seconds -= this.minutes * 60;
        }
        this.seconds = seconds;

        if (mOnChronometerTickListener != null)
            mOnChronometerTickListener.onChronometerTick(hours, minutes, this.seconds);
    }

    private void updateRunning() {
        boolean running = mStarted;
        if (running != mRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                Message msg = Message.obtain(mHandler, TICK_WHAT);
                mHandler.sendMessageDelayed(msg, 1000);
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }

    /**
     * Interface definition for a callback to be invoked on every tick
     * of a Chronometer.
     */
    public interface OnChronometerTickListener {
        /**
         * Notification of the current elapsed time.
         *
         * @param hours elapsed hours.
         * @param mins  elapsed minutes within the hour.
         * @param secs  elapsed seconds within the minute.
         */
        void onChronometerTick(long hours, long mins, long secs);
    }
}

package com.fenranex.aconyx.mcf.helper;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts shown by the screens. The time part follows the device's 12/24-hour
 * setting, read again by refreshDateFormats.
 */
public final class MCFHelper {

    private static final String DATE = "MMM dd, yyyy";
    private static MCFHelper sInstance;
    private String mTimePattern = "hh:mm a";

    private MCFHelper(Context context) {
        refreshDateFormats(context);
    }

    public static synchronized MCFHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MCFHelper(context);
        }
        return sInstance;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void refreshDateFormats(Context context) {
        mTimePattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public String formatDateTime(long time) {
        return format(DATE + " " + mTimePattern, time);
    }

    /** Time only for today's messages, date and time otherwise. */
    public String formatConversationDateTime(long time) {
        return DateUtils.isToday(time) ? getOnCallTime(time) : formatDateTime(time);
    }

    /** A duration in seconds as HH:MM:SS. */
    public String formatHHMMSS(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60,
                seconds % 60);
    }

    public String getColdFeedTime(long time) {
        return format("MM/dd/yyyy " + mTimePattern, time);
    }

    public String getDateTimeString(long time, boolean isTablet) {
        return format((isTablet ? DATE : "MM/dd/yy") + " " + mTimePattern, time);
    }

    /** Time only for today's calls; earlier calls show the date, with the time when asked. */
    public String getDateTimeStringCallLogs(long time, Context context, boolean withTime) {
        refreshDateFormats(context);
        if (DateUtils.isToday(time)) {
            return getOnCallTime(time);
        }
        return withTime ? formatDateTime(time) : getMeetingDate(time);
    }

    /** Empty when there is no time (0). */
    public String getHomeScreenDateFormate(long time) {
        return time <= 0 ? "" : format("EEE, " + DATE + " " + mTimePattern, time);
    }

    public String getMeetingDashboardDate(long time) {
        return format("EEEE, " + DATE, time);
    }

    /** For example "Mar 14, 2024". */
    public String getMeetingDate(long time) {
        return format(DATE, time);
    }

    public String getMeetingTime(long time) {
        return formatDateTime(time);
    }

    public String getMillatryTime(long time) {
        return format("HH:mm", time);
    }

    public String getMonthDateTimeAssesed(long time) {
        return format(DATE, time);
    }

    public String getOnCallDate(long time) {
        return format(DATE, time);
    }

    public String getOnCallDayDate(long time) {
        return format("EEEE, " + DATE, time);
    }

    public String getOnCallTime(long time) {
        return format(mTimePattern, time);
    }
}

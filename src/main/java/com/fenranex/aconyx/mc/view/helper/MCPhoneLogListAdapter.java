/*
 * Binds call log entries to recycled rows. A row whose caller number equals the no-call-logs
 * string is drawn as bare text. Other rows show a caller name chosen from the formatted name, the
 * display name or the number, plus the call time, a colored call type with duration, and a photo.
 * Numbers containing "@" are treated as app users and get an avatar plus presence and on-call
 * icons from the MCCallLog; other numbers get a phone-book photo and no status icons.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.call.MCCallLog;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses.CallLogListHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.sip.SipCallLogs;

import java.util.ArrayList;

/**
 * Adapter for the call log list: caller, last call type, time and duration, and the caller's
 * presence for MC users.
 */
public class MCPhoneLogListAdapter extends BaseAdapter {

    /**
     * Used for strings, colors, date formatting and photo loading.
     */
    private final Activity mActivity;
    private final ArrayList<MCCallLog> mData;
    private final LayoutInflater inflater;

    public MCPhoneLogListAdapter(Activity activity, ArrayList<MCCallLog> data) {
        mActivity = activity;
        mData = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.call_log_list_row, null);
            holder = new CallLogListHolder();
            holder.callerName = (TextView) convertView.findViewById(R.id.caller_name);
            holder.callType = (TextView) convertView.findViewById(R.id.call_type);
            holder.callerPic = (ImageView) convertView.findViewById(R.id.caller_pic);
            holder.onCallStatusPic = (ImageView) convertView.findViewById(R.id.call_status_icon);
            holder.msgStatusPic = (ImageView) convertView.findViewById(R.id.msg_status_icon);
            holder.callDurationTime = (TextView) convertView.findViewById(R.id.call_duration);
            holder.callDateTime = (TextView) convertView.findViewById(R.id.call_time);
            holder.clientType = (TextView) convertView.findViewById(R.id.contact_client_type);
            convertView.setTag(holder);
        } else {
            holder = (CallLogListHolder) convertView.getTag();
        }
        MCCallLog callLog = mData.get(position);
        // The shown fields come from the wrapped SipCallLogs; presence, on-call and device type
        // come from the MCCallLog itself.
        SipCallLogs log = callLog.getSipCallLog();
        String number = log.getCallerNumber();
        // The empty-list placeholder row only carries the "no call logs" text as its number.
        if (number.equals(mActivity.getString(R.string.msg_no_call_logs))) {
            // The placeholder hides every other view and returns early. Each hidden view is set
            // visible or gone again below when a recycled row shows a real entry.
            holder.callerName.setText(number);
            holder.callerPic.setVisibility(View.GONE);
            holder.callType.setVisibility(View.GONE);
            holder.callDurationTime.setVisibility(View.GONE);
            holder.callDateTime.setVisibility(View.GONE);
            holder.onCallStatusPic.setVisibility(View.GONE);
            holder.msgStatusPic.setVisibility(View.GONE);
            holder.clientType.setVisibility(View.GONE);
            return convertView;
        }
        // Restores the views the placeholder hides, since a recycled row may have been a
        // placeholder.
        holder.callerPic.setVisibility(View.VISIBLE);
        holder.callType.setVisibility(View.VISIBLE);
        holder.callDateTime.setVisibility(View.VISIBLE);
        // Name order: formatted title, first and last name; then a non-empty display name; then
        // the raw number.
        String name = MCUtil.formatName(log.getCallerTitle(), log.getCallerFirstName(), log.getCallerLastName());
        if (name == null || name.trim().isEmpty()) {
            name = log.getCallerDisplayName() != null && !log.getCallerDisplayName().isEmpty() ? log.getCallerDisplayName() : number;
        }
        holder.callerName.setText(name);
        holder.callDateTime.setText(MCFHelper.getInstance(mActivity).getDateTimeStringCallLogs(log.getCallTime(), mActivity, true));
        // The duration is made visible first, and each call type below decides whether to hide it.
        holder.callDurationTime.setVisibility(View.VISIBLE);
        // Missed calls hide the duration. Dialed and received calls show it as HH:MM:SS. Any other
        // type hides the duration and sets no call type text.
        switch (log.getCallType()) {
            case SipCallLogs.CALL_TYPE_MISSED:
                holder.callType.setText(R.string.missed);
                holder.callType.setTextColor(mActivity.getResources().getColor(R.color.notification_type_color));
                holder.callDurationTime.setVisibility(View.GONE);
                break;
            case SipCallLogs.CALL_TYPE_DIALED:
                holder.callType.setText(R.string.lbl_made);
                holder.callType.setTextColor(mActivity.getResources().getColor(R.color.header_items_blue));
                holder.callDurationTime.setText(MCFHelper.getInstance(mActivity).formatHHMMSS(log.getCallDuration()));
                break;
            case SipCallLogs.CALL_TYPE_RECEIVED:
                holder.callType.setText(R.string.lbl_answered);
                holder.callType.setTextColor(mActivity.getResources().getColor(R.color.online_green));
                holder.callDurationTime.setText(MCFHelper.getInstance(mActivity).formatHHMMSS(log.getCallDuration()));
                break;
            default:
                holder.callDurationTime.setVisibility(View.GONE);
                break;
        }
        // A number containing "@" is taken as an app user address. The avatar is fetched for
        // log.getUser() when it is non-null, else for the number.
        if (number.contains("@")) {
            UserAvtarDownloader.getInstance().fetchUserAvtar(log.getUser() != null ? log.getUser() : number, holder.callerPic, name);
            holder.msgStatusPic.setVisibility(View.VISIBLE);
            holder.clientType.setVisibility(View.GONE);
            // Available and busy show a green or red icon and the login device type. Any other
            // status shows the away icon and keeps the client type hidden.
            switch (callLog.getMCStatus()) {
                case MCConstants.MC_AVAILABLE:
                    holder.msgStatusPic.setBackgroundResource(R.drawable.call_on);
                    holder.clientType.setVisibility(View.VISIBLE);
                    // Receives the login device type and the color that matches the status icon.
                    MCUtil.setUserClientType(mActivity, holder.clientType, callLog.getLoginDeviceType(), mActivity.getResources().getColor(R.color.green));
                    break;
                case MCConstants.MC_BUSY:
                    holder.msgStatusPic.setBackgroundResource(R.drawable.red_busy);
                    holder.clientType.setVisibility(View.VISIBLE);
                    MCUtil.setUserClientType(mActivity, holder.clientType, callLog.getLoginDeviceType(), mActivity.getResources().getColor(R.color.red));
                    break;
                default:
                    holder.msgStatusPic.setBackgroundResource(R.drawable.away_gray);
                    break;
            }
            // The on-call icon shows only when getOnCall() is exactly 1.
            if (callLog.getOnCall() == 1) {
                holder.onCallStatusPic.setBackgroundResource(R.drawable.online_icon);
                holder.onCallStatusPic.setVisibility(View.VISIBLE);
            } else {
                holder.onCallStatusPic.setVisibility(View.GONE);
            }
        } else {
            // For a plain number, the photo is loaded from the phone book by the number extracted
            // from it, and all presence views are hidden.
            MCPBController.getInstance().loadContactPhoto(mActivity, MCUtil.extractPhoneNumber(number), holder.callerPic, name);
            holder.msgStatusPic.setVisibility(View.GONE);
            holder.onCallStatusPic.setVisibility(View.GONE);
            holder.clientType.setVisibility(View.GONE);
        }
        return convertView;
    }
}

/*
 * Builds autocomplete rows for address-book contacts, each showing a formatted name, an optional
 * phone number, a status icon and a client-type label. The constructor swaps a null list for an
 * empty one, so getCount returns zero instead of failing. getView reuses a recycled
 * custom_auto_complete row and tags it once with a UserListRowHolder; bindViews then fills it from
 * the Address at that position. How a row looks depends on the user id, the MC status code, the
 * global app mode and the contact type.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses.UserListRowHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.addressbook.Address;

import java.util.ArrayList;

public class MCUserAdapter extends ArrayAdapter<Address> {

    private LayoutInflater inflater = null;
    private final ArrayList<Address> mData;
    /**
     * Kept for resource lookups and for client-type formatting inside bindViews.
     */
    Context                              context;

    public MCUserAdapter(final Context context, final int resource,
            final ArrayList<Address> listItems) {
        super(context, resource, listItems);

        this.context = context;
        if (listItems != null) {
            this.mData = listItems;
        } else {
            this.mData = new ArrayList<Address>();
        }
        this.inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Address getItem(final int position) {
        final Address user = mData.get(position);

        if (user == null) {
            return new Address();
        } else {
            return user;
        }
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {

        final Address user = mData.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_auto_complete, null);
        }

        UserListRowHolder holder = (UserListRowHolder)view.getTag();
        if (holder == null) {
            holder = new UserListRowHolder();

            initialiseView(holder, view);
        }

        bindViews(holder, user);

        return view;
    }

    private void bindViews(final UserListRowHolder holder, final Address user) {
        holder.userName.setText(MCUtil.formatName(user.getTitle(),
                user.getFirstName(), user.getLastName()));

        // A user id without an at-sign counts as a phone contact, so the number row is shown. It
        // is filled only when the number type is present and is not the text null, giving the type
        // followed by the number.
        if ((user.getUserId() != null) && !user.getUserId().contains("@")) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.VISIBLE);
            final String numberType = user.getPhoneNumberType();
            if ((numberType != null)
                    && !numberType.equalsIgnoreCase("null")) {
                holder.number.setText(numberType + user.getPhoneNumber());
            }
        } else {
            holder.number.setVisibility(View.GONE);
        }

        // Each status sets the icon drawable and whether the client-type label shows; only
        // available and busy also colour that label, green or red respectively.
        final int status = user.getMCStatus();
        switch (status) {
        case MCConstants.MC_OFF_LINE:
            holder.icon.setBackgroundResource(R.drawable.away_gray);
            holder.clientType.setVisibility(View.GONE);
            break;
        case MCConstants.MC_AVAILABLE:
            // In unify mode an available user looks like an offline one, with a gray icon and
            // hidden label, though the green client type is still applied to the hidden view.
            if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC_UNIFY) {
                holder.icon.setBackgroundResource(R.drawable.away_gray);
                holder.clientType.setVisibility(View.GONE);
            } else {
                holder.icon.setBackgroundResource(R.drawable.call_on);
                holder.clientType.setVisibility(View.VISIBLE);
            }
            MCUtil.setUserClientType(context, holder.clientType, user
                    .getLoginDeviceType(), context.getResources().getColor(
                    R.color.green));
            break;
        case MCConstants.MC_BUSY:
            holder.icon.setBackgroundResource(R.drawable.red_busy);
            holder.clientType.setVisibility(View.VISIBLE);
            MCUtil.setUserClientType(context, holder.clientType, user
                    .getLoginDeviceType(), context.getResources().getColor(
                    R.color.red));
            break;
        // Do-not-disturb falls through to away, so both get the gray icon and no label.
        case MCConstants.MC_DND:
        case MCConstants.MC_AWAY:
            holder.icon.setBackgroundResource(R.drawable.away_gray);
            holder.clientType.setVisibility(View.GONE);
            break;
        case 6:
            holder.icon.setBackgroundResource(R.drawable.secure_msg);
            holder.clientType.setVisibility(View.GONE);
            break;
        // Contact type "1" shows the department icon; in all other cases the icon and client type
        // are cleared.
        default:
            if ((user.getContactType() != null)
                    && user.getContactType().equals("1")) {
                holder.icon
                        .setBackgroundResource(R.drawable.ic_action_department);
                // INVISIBLE keeps the label's space in the layout, unlike the GONE used in the
                // other branches.
                holder.clientType.setVisibility(View.INVISIBLE);
            } else {
                // Zero clears the background drawable, so a recycled row shows no icon left over
                // from an earlier contact.
                holder.icon.setBackgroundResource(0);
                holder.clientType.setVisibility(View.GONE);
            }
            break;
        }
    }

    private void initialiseView(final UserListRowHolder holder, final View row) {
        holder.userName = (TextView)row.findViewById(R.id.autocomplete_name);
        holder.number = (TextView)row.findViewById(R.id.autocomplete_number);
        holder.icon = (ImageView)row.findViewById(R.id.autocomplete_icon);
        holder.clientType = (TextView)row.findViewById(R.id.contact_client_type);

        // Tagging the row stores the looked-up views, so a recycled row goes straight to binding.
        row.setTag(holder);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

}

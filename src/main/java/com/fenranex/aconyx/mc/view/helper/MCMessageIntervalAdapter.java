/*
 * Shows message intervals as rows with a radio button; at most one row, the stored checked
 * position, is checked. getView reuses row views, with the child views cached in a tag holder by
 * initializeView and filled by bindView. Tapping a row calls updateSelectedPostion, which stores
 * the position and redraws the list, and then tells the sound-setting listener of the change.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.SoundFragment;
import com.fenranex.aconyx.mcf.userprofile.MessageInterval;

import java.util.List;

public class MCMessageIntervalAdapter extends ArrayAdapter<MessageInterval> {
	/*-------------------------------------------------------
    /*                Member variables
    /*------------------------------------------------------*/
	private final List<MessageInterval> mData;
	private final Context context;
	private SoundFragment.OnSoundSettingChangedListener mSoundChanged;
	/**
	 * Index of the checked row, taken from the constructor. -1, or any index outside the list,
	 * leaves every row unchecked. It is public, so code outside the adapter can read or set it.
	 */
	public int RADIO_BUTTON_CHECKED_POSITION = -1;
	private static LayoutInflater inflater = null;
	private MCStaticClasses.MessageIntervalListHolder listRowHolder;

	public MCMessageIntervalAdapter(Context context, int textViewResourceId,
			List<MessageInterval> data,
			SoundFragment.OnSoundSettingChangedListener mSoundChanged,
			int buttonSoundIntervalIndex) {
		super(context, textViewResourceId, data);
		this.context = context;
		this.mData = data;
		this.mSoundChanged = mSoundChanged;
		this.RADIO_BUTTON_CHECKED_POSITION = buttonSoundIntervalIndex;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public MessageInterval getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// If there's no view to re-use, inflate a brand new view for row
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.message_interval_list_row, null);
		}

		// Viewholder allows us to avoid re-looking up view references
		// Since views are recycled, these references will never change
		listRowHolder = (MCStaticClasses.MessageIntervalListHolder) convertView.getTag();

		// A freshly inflated view has no tag yet. initializeView looks up its child views once and
		// stores the holder as the tag, so a reused view skips the lookups.
		if (listRowHolder == null) {
			listRowHolder = new MCStaticClasses.MessageIntervalListHolder();
			initializeView(listRowHolder, convertView);
		}


		bindView(listRowHolder, mData.get(position), position);

		// Checked state is set on every call because a reused row may still show the check of the
		// row it displayed before.
		if (position == RADIO_BUTTON_CHECKED_POSITION) {
			listRowHolder.rad.setChecked(true);
		} else {
			listRowHolder.rad.setChecked(false);
		}

		// Return the completed view to render on screen
		return convertView;
	}

	private void bindView(final MCStaticClasses.MessageIntervalListHolder rowHolder, final MessageInterval messageIntervalData, final int position) {
		rowHolder.notificationType.setText(messageIntervalData.getInterval());
		rowHolder.notificationDetails.setText(messageIntervalData.getIntervalDescription());

		// The listener is replaced on each bind so that it captures this row's position, not the
		// position the reused view was bound to earlier.
		rowHolder.msgIntervalParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MCUtil.performClickVibrate();

				// Selection is stored and the list redrawn before the listener is called, so a
				// listener that reads RADIO_BUTTON_CHECKED_POSITION sees the new value. Example: a
				// tap on row 2 sets it to 2, and the redraw checks only row 2.
				updateSelectedPostion(position);

				if (mSoundChanged != null) {
					mSoundChanged.onSoundSettingChangedListener(true);
				}
			}
		});
	}


	private void initializeView(
			MCStaticClasses.MessageIntervalListHolder mHolder, View convertView) {
		mHolder.rad = (RadioButton) convertView.findViewById(R.id.rad_btn);
		mHolder.notificationType = (TextView) convertView.findViewById(R.id.notification_type);
		mHolder.notificationDetails = (TextView) convertView.findViewById(R.id.notification_details);
		mHolder.msgIntervalParent = (RelativeLayout) convertView.findViewById(R.id.msg_interval_parent);

		convertView.setTag(mHolder);
	}

	public void updateSelectedPostion(int position) {
		RADIO_BUTTON_CHECKED_POSITION = position;
		notifyDataSetChanged();
	}

}

/*
 * Lists contact labels, each with a colour swatch and a delete button; the delete button is hidden
 * for the label named "Favorite". A tap on delete opens a confirmation dialog, and confirming runs
 * DeleteLabel on the thread pool. DeleteLabel asks the server to delete the label. Only on
 * "success" does it delete the label from local storage and drop it from the stored search filter.
 * If the filter changed, SetContactFilter sends the updated filter to the server and stores it
 * locally once the server accepts it. After a successful delete, the label is removed from the
 * shared mData list and a fresh adapter over that same list is set on mList.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCStorage;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCStaticClasses.LabelListRowHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;

public class MCLabelListAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by all instances and reassigned by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	private final Activity mActivity;
	private final ArrayList<ContactLabel> mData;
	/**
	 * Kept so that a finished delete can attach a fresh adapter to the same list view.
	 */
	private final ListView mList;

	public MCLabelListAdapter(Activity activity,
			ArrayList<ContactLabel> labelList, ListView list) {

		mData = labelList;
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactLabel labelRowData = mData.get(position);

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.filter_level_list_row, null);
		}
		LabelListRowHolder holder = (LabelListRowHolder) convertView.getTag();

		if (holder == null) {
			holder = new LabelListRowHolder();
			initializeView(holder, convertView);
		}
		bindView(holder, labelRowData);

		// Reset on every getView because a recycled row must capture the label now at this
		// position, not the one it showed before.
		holder.labelDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				final MCCustomDialog alertDialog = new MCCustomDialog(
						mActivity, MCCustomDialog.ACTION_DIALOG,
						false, R.string.title_delete_label,
						R.string.msg_delete_label);
				alertDialog.setConfirmationText(R.string.yes);
				alertDialog.setCancelText(R.string.no);
				alertDialog
						.setOnConfirmationListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								MCUtil.performClickVibrate();
								alertDialog.dismiss();
								// Runs after the dialog is dismissed; the server call happens off
								// the main thread.
								DeleteLabel deleteLingustics = new DeleteLabel();
								deleteLingustics
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												labelRowData);
							}
						});

				alertDialog.setOnCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MCUtil.performClickVibrate();
						alertDialog.dismiss();
					}
				});

				alertDialog.show();
			}
		});

		return convertView;

	}

	private void bindView(LabelListRowHolder holder, ContactLabel labelRowData) {
		holder.labelName.setText(labelRowData.getLabelName());
		switch (labelRowData.getLabelColorId()) {
		case 0:
			holder.labelColor.setBackgroundResource(R.drawable.steel_green_label);
			break;
		case 1:
			holder.labelColor.setBackgroundResource(R.drawable.green_label);
			break;
		case 2:
			holder.labelColor.setBackgroundResource(R.drawable.royal_blue_label);
			break;
		case 3:
			holder.labelColor.setBackgroundResource(R.drawable.purple_label);
			break;
		case 4:
			holder.labelColor.setBackgroundResource(R.drawable.steel_blue_label);
			break;
		case 5:
			holder.labelColor.setBackgroundResource(R.drawable.orange_label);
			break;
		case 6:
			holder.labelColor.setBackgroundResource(R.drawable.yellow_label);
			break;
		case 7:
			holder.labelColor.setBackgroundResource(R.drawable.red_label);
			break;
		case 8:
			holder.labelColor.setBackgroundResource(R.drawable.grey_label);
			break;

		default:
			break;
		}

		// An exact, case-sensitive name match. INVISIBLE keeps the button's space, so the row
		// layout stays aligned.
		if (labelRowData.getLabelName().equals("Favorite")) {
			holder.labelDelete.setVisibility(View.INVISIBLE);
		} else {
			holder.labelDelete.setVisibility(View.VISIBLE);
		}
	}

	private void initializeView(LabelListRowHolder holder, View convertView) {
		holder.labelName = (TextView) convertView
				.findViewById(R.id.label_name);
		holder.labelColor = (ImageView) convertView
				.findViewById(R.id.label_color);
		holder.labelDelete = convertView
				.findViewById(R.id.label_delete);
		convertView.setTag(holder);
	}

	public class DeleteLabel extends AsyncTask<ContactLabel, Void, String> {

		/**
		 * Written on the background thread. It stays null if an exception is thrown before the
		 * server call returns, and onPostExecute treats null as failure.
		 */
		String status;
		String labelName;

		@Override
		protected String doInBackground(ContactLabel... param) {
			labelName = param[0].getLabelName();
			try {
				status = MCController.getInstance().deleteLabel(param[0]);
				// Local storage changes only after the server confirms. The label row is deleted
				// first, then its id is removed from the stored filter.
				if(status!=null && status.equals("success")){
					int labelToDeleteId = param[0].getLabelId();
					MCStorage storage = MobileCare.getMCStorage();
					storage.deleteLabel(labelToDeleteId);
					boolean isRemoved = storage.removeLabelFilter(labelToDeleteId);
					if(isRemoved){
						//call search filter to set updated labels as filter
						SetContactFilter filterTask = new SetContactFilter();
						// Reads the filter after the removal, so the filter that is sent no longer
						// contains the deleted label id.
						filterTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								storage.getSearchFilter());
					}
				}

			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			if (status!=null && status.equals("success")) {
				Toast.makeText(
						mActivity,
						mActivity.getString(R.string.label)
								+ " "
								+ labelName
								+ " "
								+ mActivity.getString(R.string.trash),
						Toast.LENGTH_SHORT).show();
				
				// Matches by name and stops at the first match. Example: deleting "Work" from
				// [Family, Work] stops at i = 1.
				int i = 0;
				for (i = 0; i < mData.size(); i++) {
					if (labelName.equals(mData.get(i).getLabelName())) {
						break;
					}
				}
				// not found: fall back to the first row
				if (i >= mData.size()) {
					i = 0;
				}
				mData.remove(i);
				// The same mData list is handed to the new adapter, so the removal above is what
				// the redrawn list shows.
				mList.setAdapter(new MCLabelListAdapter(mActivity, mData, mList));

			} else {
				Toast.makeText(
						mActivity,
						mActivity.getString(R.string.label_not_deleted)
								+ " " + labelName, Toast.LENGTH_SHORT).show();

			}
		}
	}
	
	public class SetContactFilter extends
	AsyncTask<AddressbookSearchFilter, Void, String> {

		String status;
		String labelName;

		@Override
		protected String doInBackground(AddressbookSearchFilter... param) {
			try {
				status = MCController.getInstance().setSearchFilter(param[0]);
				// The filter is written to local storage only after the server returns "success".
				if (status.equals("success")) {
					// insert search filter to storage
					MCStorage storage = MobileCare.getMCStorage();
					storage.insertSearchFilter(param[0]);
				}
			} catch (NetworkException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			if (status!=null && status.equals("success")) {
				Toast.makeText(
						mActivity,
						R.string.lbl_filter_updated,
						Toast.LENGTH_SHORT).show();
				
			} else {
				Toast.makeText(
						mActivity,
						mActivity
								.getString(R.string.filter_not_updated)
								+ " " + labelName, Toast.LENGTH_SHORT)
						.show();

			}
		}
	}


}

/*
 * Shows a selectable list of address groups fetched from the server in the background, with a
 * toolbar whose done action is visible only while at least one editable group is selected. onStart
 * reads the non-editable selection from the arguments, sets up the toolbar once, and then starts a
 * PopulateGroupsTask; the fetched list becomes a new MCGroupListAdapter. The two selection lists
 * are static, so they are shared across instances and outlive a single fragment. The fragment
 * passes itself to the adapter, and onSelectedListListener re-evaluates the done action.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.SelectedListListener;
import com.fenranex.aconyx.mc.view.helper.MCGroupListAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressGroup;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

public class GroupListFragment extends ListFragment implements
		SelectedListListener {
	private MCGroupListAdapter mcGroupListAdapter;
	private Activity actContext;
	private Toolbar toolbar;
	private MenuItem done;
	/**
	 * Static, so every instance and any other class sees the same list; initViews creates it empty
	 * when null and onDestroy sets it back to null.
	 */
	public static ArrayList<AddressGroup> selectedEditableCGroupList;
	/**
	 * When arguments exist, this is replaced wholesale on every onStart; because initViews runs
	 * after that assignment on the first start, a missing argument still ends up as an empty list
	 * then.
	 */
	public static ArrayList<AddressGroup> selectedNonEditableCGroupList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_list, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.actContext = activity;

	}

	/**
	 * Needs getView() to be non-null, so it can only run after onCreateView; onStart calls it at
	 * most once, using a null toolbar as the marker.
	 */
	private void initViews() {
		toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.select_group);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
		toolbar.setNavigationContentDescription(R.string.back);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// Back closes the whole host activity rather than popping this fragment.
				actContext.finish();

			}
		});

		toolbar.inflateMenu(R.menu.menu_done);
		done = toolbar.getMenu().findItem(R.id.menu_item_done);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();

				if (itemId == R.id.menu_item_done) {
					// Done hands the current selection to the adapter; returning false reports the
					// click as not handled.
					mcGroupListAdapter.broadcastList();
				}
				return false;
			}
		});

		if (null == selectedEditableCGroupList) {
			selectedEditableCGroupList = new ArrayList<AddressGroup>();
		}
		if (null == selectedNonEditableCGroupList) {
			selectedNonEditableCGroupList = new ArrayList<AddressGroup>();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		if (args != null) {
			selectedNonEditableCGroupList = args
					.getParcelableArrayList("selected_non_editable_group");
		}
		// The toolbar doubles as an "already initialised" flag, so a restart does not inflate the
		// done menu a second time.
		if (null == toolbar) {
			initViews();

		}
		// A new task is needed on each start because an AsyncTask instance can execute only once,
		// so every return to the fragment refetches the groups.
		PopulateGroupsTask populateTask = new PopulateGroupsTask();
		populateTask.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Syncs the done action with the static editable selection, which may have changed while
		// the fragment was paused.
		backToggle();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Only the editable selection is cleared; the non-editable list keeps its static value
		// until a later onStart overwrites it.
		selectedEditableCGroupList = null;
	}

	private class PopulateGroupsTask extends
			AsyncTask<Void, Void, ArrayList<AddressGroup>> {

		/**
		 * Held per task, so the isShowing guard in onPreExecute only ever sees a dialog made by
		 * this same task.
		 */
		MCCustomProgressDialog groupListProgressDialog;

		@Override
		protected ArrayList<AddressGroup> doInBackground(Void... params) {
			// Stays null when either exception is caught, and onPostExecute treats null like an
			// empty list.
			ArrayList<AddressGroup> groupList = null;
			try {
				groupList = MCController.getInstance()
						.getAddressGroupsFromServer();
			} catch (NetworkException e) {
				LogAdapter.trace("GroupListFragment", e);
			} catch (IOException e) {
				LogAdapter.trace("GroupListFragment", e);
			}

			return groupList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (groupListProgressDialog != null
					&& groupListProgressDialog.isShowing())
				return;
			groupListProgressDialog = new MCCustomProgressDialog(actContext,
					false, R.string.lbl_group_list_progress);
			groupListProgressDialog.show();
		}

		@Override
		protected void onPostExecute(ArrayList<AddressGroup> result) {

			if (groupListProgressDialog != null
					&& groupListProgressDialog.isShowing())
				groupListProgressDialog.dismiss();

			// getListView needs the content view, so if the fragment's view is gone by the time
			// the fetch finishes, the result is dropped.
			if (null == getView()) {
				return;
			}

			// A null or empty result becomes a one-item list holding a placeholder group named
			// with the no-group text, and the list is made unclickable; for example, a failed
			// fetch shows just that single entry.
			if (null == result || result.size() == 0) {
				result = new ArrayList<AddressGroup>();
				AddressGroup tempGroup = new AddressGroup();
				tempGroup.setGroupName(actContext.getString(R.string.no_grp_found));
				result.add(tempGroup);
				getListView().setClickable(false);
			}

			// The adapter is built from each result, so every fetch reaches the list.
			mcGroupListAdapter = new MCGroupListAdapter(
					GroupListFragment.this, result, true);
			setListAdapter(mcGroupListAdapter);
			mcGroupListAdapter.notifyDataSetChanged();

			super.onPostExecute(result);

		}

	}

	@Override
	public void onSelectedListListener() {
		backToggle();

	}

	/**
	 * done is null until initViews runs, so earlier calls do nothing; for example, an editable
	 * selection of size 2 shows it, while size 0 or null hides it.
	 */
	private void backToggle() {
		if (done != null) {
			if (null != selectedEditableCGroupList
					&& selectedEditableCGroupList.size() > 0) {
				done.setVisible(true);
			} else {
				done.setVisible(false);
			}
		}
	}

}

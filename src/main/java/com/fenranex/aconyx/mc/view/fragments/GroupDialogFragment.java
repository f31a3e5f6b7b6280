/*
 * Shows address groups fetched from the server in a dialog so the user can pick groups. Each
 * onStart launches a PopulateGroupsTask, which shows a progress dialog, fetches the groups on a
 * background thread and sets a new MCGroupListAdapter on the list. onStop cancels that task and
 * dismisses its dialog. The selections live in static lists on GroupListFragment, not in this
 * class. The done menu item appears only while the editable selection is non-empty, and it is
 * re-checked on resume and whenever the adapter calls back through SelectedListListener.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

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

public class GroupDialogFragment extends DialogFragment implements SelectedListListener {

    private ListView groupListView;
    private Activity actContext;
    private MCGroupListAdapter mcGroupListAdapter;
    private Toolbar toolbar;
    private MenuItem done;
    private PopulateGroupsTask populateGroupsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_list, container, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the progress dialog and for the back arrow, which finishes the whole host
        // activity rather than only dismissing this dialog.
        actContext = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which is why
        // it happens here, before the dialog is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;

    }

    /**
     * Needs getView() to be non-null, so it runs from onStart, after the view exists.
     */
    private void initViews() {
        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_group);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
        toolbar.setNavigationContentDescription(R.string.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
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
                    // mcGroupListAdapter is assigned only in onPostExecute, so this relies on a
                    // fetch having finished first.
                    mcGroupListAdapter.broadcastList();

                }
                return false;
            }
        });

        groupListView = (ListView) getView().findViewById(android.R.id.list);

        // Creates the shared lists when they are missing so later code finds a list. This runs
        // only on the first start, so a null set in onStart by arguments that lack the key stays
        // null on later starts.
        if (GroupListFragment.selectedEditableCGroupList == null)
            GroupListFragment.selectedEditableCGroupList = new ArrayList<AddressGroup>();


        if (GroupListFragment.selectedNonEditableCGroupList == null)
            GroupListFragment.selectedNonEditableCGroupList = new ArrayList<AddressGroup>();
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            // Replaces the shared non-editable selection on every start. If the argument key is
            // missing, getParcelableArrayList returns null.
            GroupListFragment.selectedNonEditableCGroupList = args.getParcelableArrayList("selected_non_editable_group");
        }
        // A null toolbar means the views have not been set up yet. Both branches start a fresh
        // fetch, so every start reloads the groups.
        if (toolbar == null) {
            initViews();
            populateGroupsTask = new PopulateGroupsTask();
            populateGroupsTask.execute();
            return;
        } else {
            populateGroupsTask = new PopulateGroupsTask();
            populateGroupsTask.execute();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared editable selection so a new dialog starts with none.
        GroupListFragment.selectedEditableCGroupList = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        backToggle();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // The fetch is started again in onStart.
        if (populateGroupsTask != null) {
            // cancel(false) does not interrupt a fetch already in progress, but AsyncTask then
            // skips onPostExecute, so a stopped fragment's list is not touched.
            populateGroupsTask.cancel(false);
            if (populateGroupsTask.groupListProgressDialog != null
                    && populateGroupsTask.groupListProgressDialog.isShowing())
                populateGroupsTask.groupListProgressDialog.dismiss();
            populateGroupsTask = null;
        }
        super.onStop();
    }


    @Override
    public void onSelectedListListener() {
        backToggle();
    }

    /**
     * Shows the done item only while at least one editable group is selected.
     */
    private void backToggle() {
        if (done != null) {
            if (GroupListFragment.selectedEditableCGroupList != null
                    && GroupListFragment.selectedEditableCGroupList.size() > 0) {
                done.setVisible(true);
            } else {
                done.setVisible(false);
            }
        }
    }


    private class PopulateGroupsTask extends AsyncTask<Void, Void, ArrayList<AddressGroup>> {

        MCCustomProgressDialog groupListProgressDialog;

        @Override
        protected ArrayList<AddressGroup> doInBackground(Void... voids) {
            // Stays null when the fetch fails with a NetworkException or an IOException, which
            // onPostExecute treats like an empty result.
            ArrayList<AddressGroup> addressGroupsFromServer = null;

            try {
                addressGroupsFromServer = MCController.getInstance().getAddressGroupsFromServer();

            } catch (NetworkException e) {
                LogAdapter.trace("GroupListFragment", e);
            } catch (IOException e) {
                LogAdapter.trace("GroupListFragment", e);

            }
            return addressGroupsFromServer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (groupListProgressDialog != null && groupListProgressDialog.isShowing())
                return;

            groupListProgressDialog = new MCCustomProgressDialog(actContext, false, R.string.lbl_group_list_progress);
            groupListProgressDialog.show();

        }


        @Override
        protected void onPostExecute(ArrayList<AddressGroup> list) {


            if (groupListProgressDialog != null && groupListProgressDialog.isShowing())
                groupListProgressDialog.dismiss();

            //add dummy values

            if (list == null || list.size() == 0) {
                // A null or empty result is replaced by one placeholder group named with
                // no_grp_found, and the list is made non-clickable.
                list = new ArrayList<AddressGroup>();
                AddressGroup addressGroup = new AddressGroup();
                addressGroup.setGroupName(getString(R.string.no_grp_found));

                list.add(addressGroup);
                groupListView.setClickable(false);


            }


            // A new adapter is created with each fetched result; selections live in the shared
            // lists.
            mcGroupListAdapter =
                    new MCGroupListAdapter(GroupDialogFragment.this, list, true);

            groupListView.setAdapter(mcGroupListAdapter);
            mcGroupListAdapter.notifyDataSetChanged();

            super.onPostExecute(list);
        }
    }
}

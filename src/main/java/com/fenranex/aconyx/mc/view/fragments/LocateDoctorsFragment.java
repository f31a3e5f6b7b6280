package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.helper.LocateListAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Department;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * @description This class lists the views like list of the department
 * So that when we click on the department it will lists out all the
 * contacts belonging to that department
 * 
 */

public class LocateDoctorsFragment extends ListFragment implements View.OnClickListener{
	private EditText mSearchBox;
	private TextView mHeaderLeft;
	private TextView mHeaderCentre;
	private TextView mHeaderRight;
	private TextView mHeaderRightMost;
	private RelativeLayout parentAvailableDoctors;
	private RelativeLayout parentSearchLayout;
	private Button btnDoctorAvailable;
	private ListView locateListView;
	private Activity actContext;
	private LocateListAdapter mLocateListAdapter;
	private AddressbookSearchFilter mContactFilterSetting;
	private int mContactType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		return inflater.inflate(R.layout.locate_list_screen, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;        
	}
	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();
		if(bundle != null) {
			mContactType = bundle.getInt("contact_type");
		}
		// onStart runs again every time the fragment becomes visible, so this guard keeps the
		// listeners and adapter from being set up more than once.
		if(mHeaderLeft == null) {
			initViews();
		}
	}


	private void initViews(){

		// These header views are looked up on the hosting activity rather than on this fragment's
		// view, so the activity layout must contain them.
		mHeaderLeft = (TextView)actContext.findViewById(R.id.ic_tablet_header_left);
		Drawable mLeftHeaderDrawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);		
		mHeaderLeft.setCompoundDrawablesWithIntrinsicBounds(
				mLeftHeaderDrawable, null, null, null);
		mHeaderLeft.setCompoundDrawablePadding(10);
		mHeaderLeft.setOnClickListener(this);

		mHeaderCentre = (TextView)actContext.findViewById(R.id.ic_tablet_header_centre);

		mHeaderRight = (TextView)actContext.findViewById(R.id.ic_tablet_header_right);
		mHeaderRightMost = (TextView)actContext.findViewById(R.id.ic_tablet_header_right_most);

		btnDoctorAvailable = (Button)actContext.findViewById(R.id.btn_available_doc);
		btnDoctorAvailable.setOnClickListener(this);

		parentAvailableDoctors = (RelativeLayout)actContext.findViewById(R.id.parent_available_doctors);
		parentAvailableDoctors.setOnClickListener(this);

		mSearchBox = (EditText)actContext.findViewById(R.id.search_box_header);
		mSearchBox.setOnClickListener(this);

		parentSearchLayout = (RelativeLayout)actContext.findViewById(R.id.search_layout);
		parentSearchLayout.setOnClickListener(this);

		// getListView needs the fragment's own view, so this only works once onCreateView has
		// returned.
		locateListView = getListView();

		//loading the department list from local storage
		getDepartmentList();
	}

	private void getDepartmentList(){
		ArrayList<Department> departmentList = null;
		try {
			departmentList = MobileCare.getMCStorage().getDepartmentList();
		} catch (UnavailableStorageException e) {
			e.printStackTrace();
		}
		// A null list (storage unavailable) and an empty list are treated the same: the adapter is
		// never set and the list stays blank.
		if (departmentList != null && departmentList.size() > 0){
			showDepartmentList(departmentList);
		}
	}


	/**
	 * The list is final because the click listener reads it by position, so the adapter and the
	 * listener see the same entries in the same order.
	 */
	private void showDepartmentList(final ArrayList<Department> departmentList){
		mLocateListAdapter = new LocateListAdapter(actContext, departmentList);
		locateListView.setAdapter(mLocateListAdapter);
		locateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MCUtil.performClickVibrate();
				//Creating the search filter for available contacts in this department only
				mContactFilterSetting = new AddressbookSearchFilter();
				mContactFilterSetting.setAvailableOnly(1);
				// The filter holds just this one department, so the contact screen shows available
				// contacts of the tapped department only.
				mContactFilterSetting.setDepartmentIds(new int[] {departmentList.get(position).getDepartmentId()});

				// Passing false so that the search is not shown 
				// on the screen MCAllContact	
				new SetContactFilter(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContactFilterSetting);
			}
		});
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int id = v.getId();
		if(id == R.id.ic_tablet_header_left)	{
			actContext.finish();

		}
		else if(id == R.id.btn_available_doc || id == R.id.parent_available_doctors ){
			// Both the button and the layout around it lead to the same screen, so a tap anywhere
			// on the row behaves alike.
			showContactScreen(false);

		}
		else if(id == R.id.search_box_header || id == R.id.search_layout){
			showContactScreen(true);

		}
		else if(id == R.id.btn_clr_txt){
			// The btn_clr_txt view is never given this listener in initViews, so this branch runs
			// only if that listener is set on it elsewhere.
			mSearchBox.setText("");
		}


	}

	/**
	 * showSearch is passed through to the contact screen to decide whether its search box is
	 * shown.
	 */
	private void showContactScreen(boolean showSearch){
		//creating the search filter with all departments and with contact availability only
		mContactFilterSetting = new AddressbookSearchFilter();
		// No department ids are set here, so the filter covers every department.
		mContactFilterSetting.setAvailableOnly(1);

		new SetContactFilter(showSearch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContactFilterSetting);
	}
	
	/**
	 * Async task class to set the search filter for all contacts
	 */
	public class SetContactFilter extends AsyncTask<AddressbookSearchFilter, Void, String> {
		private MCCustomProgressDialog mPopulateContactDialog;
		private boolean showSearch;
		
		public SetContactFilter(boolean showSearch) {
			this.showSearch = showSearch;
		}
		
		@Override
		protected String doInBackground(AddressbookSearchFilter... addressbookSearchFilters) {
			// The status stays null when any of the caught exceptions is thrown, and onPostExecute
			// then shows the connection error.
			String setFilterStatus = null;
			try {
				//Request and waiting for api response whether the filter was set successfully or not
				setFilterStatus = MCController.getInstance().setSearchFilter(addressbookSearchFilters[0]);
				//Store the search filter only if the filter was set successfully 
				if (setFilterStatus != null && setFilterStatus.equals("success")) {
					//Store the search filter in the local DB
					MobileCare.getMCStorage().insertSearchFilter(addressbookSearchFilters[0]);
				}
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			return setFilterStatus;
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Display progress dialog before making search request
			if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
				return;
			}
			mPopulateContactDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_locate_doctors);
			mPopulateContactDialog.show();
		}

		
		@Override
		protected void onPostExecute(String setFilterStatus) {
			super.onPostExecute(setFilterStatus);
			//Dismiss the progress dialog
			if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
				mPopulateContactDialog.dismiss();
			}
			// Any status other than the exact string "success", including null, is treated as a
			// server or network failure.
			if (setFilterStatus != null && setFilterStatus.equals("success")) {
				//Finish the activity unless the contact type is 10
				if(mContactType != 10){
					actContext.finish();
				}
				//Now open MCAllContact screen only if a search filter was set successfully 
				MCAllContact.actionMCAllContact(actContext, this.getClass().getName(), mContactType, true, showSearch);
			} else {
				//This means there was error getting response from server
				Toast.makeText(actContext, actContext.getString(R.string.server_connection_error)+". "+actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();			
			}
		}
	}


}

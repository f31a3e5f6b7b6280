/*
 * Shows the settings menu as a single-choice list and passes the numeric id of each tapped entry
 * to the hosting activity, which decides what opens. The list is rebuilt from bindValues on every
 * onStart, so the entries shown follow the app mode, the alert license state and the tablet flag
 * at that moment. The selected row position is kept in the saved-state bundle and checked again in
 * onResume, on tablets only. The fragment also opens a PDF help file that is copied from assets
 * into private storage the first time it is needed, and it installs its own toolbar as the action
 * bar, so the host must be a BaseLeftMenuAppCompatActivity.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.Common;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAbout;
import com.fenranex.aconyx.mc.view.helper.MCSettingsAdapter;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.settings.SettingParam;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SettingsListFragment extends ListFragment {

    /**
     * Help PDF names. Each is read from the assets "help/" folder and cached under the same name
     * in the app's files directory, and showTutorialFile picks one of them.
     */
    private static final String PATIENT_HELP_FILE_NAME = "patient_help.pdf";
    private static final String HELP_FILE_NAME = "aptus_mcPro_1.5_Help.pdf";
    private static final String UNIFY_HELP_FILE_NAME = "aconyx_UMC_Help.pdf";
    private static final String PATIENT_TABLET_HELP_FILE_NAME = "patient_help_tablet.pdf";
    private static final String TABLET_HELP_FILE_NAME = "aptus_mcPro_1.5_Help_Tablet.pdf";
    
	private OnSettingSelectedListener mSettingselected;
	/**
	 * Holds the list row position, not the setting id. It starts at 0 and does not change when the
	 * tutorial row is tapped.
	 */
	private int mCurSelPosition;
	private Activity actContext;
	private static final String KEY_SELECTED_POSITION = "selected_position";
	private MCSettingsAdapter mHelpListData;
	private ArrayList<SettingParam> settingsParamList;
	private ListView mSettingListView;

	private OnHeaderButtonClickListener mHeaderCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurSelPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
		}
		View view = inflater.inflate(R.layout.setting_screen_list, container,
				false);
		// Without this call onCreateOptionsMenu is never invoked, and the phone About menu would
		// not appear.
		setHasOptionsMenu(true);
        
        /*
         * Replace ActionBar with Toolbar
         */
       	final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((BaseLeftMenuAppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // Read back after setSupportActionBar so the up button shows the menu icon. A click on it
        // arrives in onOptionsItemSelected as android.R.id.home.
        final ActionBar supportActionBar = ((BaseLeftMenuAppCompatActivity)getActivity()).
        		getSupportActionBar();
        
        if(supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_black_24dp);
            supportActionBar.setHomeActionContentDescription(R.string.menu);
            supportActionBar.setTitle(R.string.setting);
        }

		return view;
	}
	

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);

		actContext = a;

		try {
			// Each callback cast is tried on its own, so a host that implements only one of the
			// interfaces still gets that one assigned.
			mSettingselected = (OnSettingSelectedListener) actContext;

		} catch (ClassCastException e) {

		}
		
        try {
            mHeaderCallBack = (OnHeaderButtonClickListener) actContext;
        } catch (ClassCastException e) {
        }
	}


	@Override
	public void onResume() {
		super.onResume();
		// onStart runs before onResume, so the list already has its adapter when the restored row
		// is checked here.
		if (MobileCare.sIsTablet)
			setSelectedPosition(mCurSelPosition);
	}
	
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SELECTED_POSITION, mCurSelPosition);
	}
	

	@Override
	public void onStart() {
		super.onStart();

		// Rebuilt on every start, so mode or license changes made while the fragment was stopped
		// show up in the list.
		inflateList();
		// check if user is quick access user
		Common.initQuickAccess(1, actContext, false);

	}

	/**
	 * Creates a new adapter over a fresh list on each call. Single choice mode is what lets
	 * setSelectedPosition mark exactly one row.
	 */
	public void inflateList() {
		bindValues();
		mHelpListData = new MCSettingsAdapter(actContext, settingsParamList);
		mSettingListView = getListView();

		mSettingListView.setAdapter(mHelpListData);
		mSettingListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * The ids are not in display order. For example, in mode 0 with alerts enabled and not expired
	 * on a phone, the rows are ids 1,2,6,4,5,3,9, and a tablet adds 10 at the end. The host
	 * switches on these ids, so changing an id changes which screen opens.
	 */
	private void bindValues() {
		settingsParamList = new ArrayList<SettingParam>();
		settingsParamList.add(new SettingParam(1,
				actContext.getString(R.string.lbl_account_setting),
				actContext.getString(R.string.settings_update_phone_ets)));

        // The alert entry is added only in mode 0 with alerts licensed and not expired. Without it
        // every later row moves up one position.
        if(MobileCare.getAppMode() == 0) {
            if (MCLicenseManager.isAlertEnabled() && !MCLicenseManager.isAlertsExpired()) {
                settingsParamList.add(new SettingParam(2, actContext
                        .getString(R.string.lbl_alerts_notification),
                        actContext.getString(R.string.setting_mahage_filters)));
            }
        }

        // Both branches use id 6; only the subtitle differs.
        if(MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
            settingsParamList.add(new SettingParam(6, actContext
                    .getString(R.string.lbl_sound_settings), actContext
                    .getString(R.string.settings_manage_notifications_with_alerts)));
        } else {
            settingsParamList.add(new SettingParam(6, actContext
                    .getString(R.string.lbl_sound_settings), actContext
                    .getString(R.string.settings_manage_notifications)));
        }

        settingsParamList.add(new SettingParam(4, actContext
                .getString(R.string.video_setting), getString(R.string.manage_video_settings)));
		settingsParamList.add(new SettingParam(5,
				actContext.getString(R.string.lbl_feedback),
				actContext.getString(R.string.send_feedback)));

		settingsParamList.add(new SettingParam(
				3, actContext
						.getString(R.string.lbl_diagnostics), actContext
						.getString(R.string.diagnose_and_send)));

		settingsParamList.add(new SettingParam(9,
				actContext.getString(R.string.lbl_param_tutorial),
				actContext.getString(R.string.learn_about_application)));

        /*
         * Add about view in tablet layout.
         * On mobile, it is opened from the options menu.
         */
        if(MobileCare.sIsTablet) {
            settingsParamList.add(new SettingParam(10,
                    actContext.getString(R.string.lbl_about),
                    actContext.getString(R.string.about_application)));
        }

	}
	
	/**
	 * In APP_MODE_MC, when not mixed, a department equal to "patient" (case ignored) selects the
	 * patient file and any other department selects the professional file, each with a tablet
	 * variant. Every other case uses the unify file. For example, MC mode with department
	 * "Patient" on a phone gives PATIENT_HELP_FILE_NAME.
	 */
	public void showTutorialFile() {

        String helpFileName = null;
        if ((MobileCare.getAppMode() == MobileCare.APP_MODE_MC) && !MobileCare.isMCUnifyMixed()) {
            final UserProfile appUser = MobileCare.getAppUser();

            if (appUser.getDepartment().equalsIgnoreCase("patient")) {
                if(MobileCare.sIsTablet)
                    helpFileName = PATIENT_TABLET_HELP_FILE_NAME;
                else
                    helpFileName = PATIENT_HELP_FILE_NAME;
            } else {
                if(MobileCare.sIsTablet)
                    helpFileName = TABLET_HELP_FILE_NAME;
                else
                    helpFileName = HELP_FILE_NAME;
		            }
        } else {
            helpFileName = UNIFY_HELP_FILE_NAME;
        }

		File infile = new File(actContext.getFilesDir(), helpFileName);
		// The file is copied only when absent, so an existing cached copy is reused. A failed copy
		// is only logged, and the viewer is still launched.
		if (!infile.exists()) {
			try {
				copyFile(infile, helpFileName);
			} catch (Exception ex) {
				LogAdapter.trace("Could not copy help file.", ex);
			}
		}

		infile.setReadable(true, false);

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri path;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                path = Uri.parse("file://" + actContext.getFilesDir() + "/" + helpFileName);
            } else {
                File mFile = new File(actContext.getFilesDir() + "/" + helpFileName);
                path = FileProvider.getUriForFile(actContext, "com.fenranex.aconyx.mc.fileprovider", mFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

			intent.setDataAndType(path, "application/pdf");
			// Throws ActivityNotFoundException when no installed app handles application/pdf. It
			// is caught below and shown as a toast.
			startActivity(intent);

		} catch (ActivityNotFoundException noAppEx) {
			Toast.makeText(actContext, R.string.no_app_to_open_pdf,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Streams the asset in 1024-byte chunks into a private file named after outfile's name;
	 * openFileOutput always writes into the files directory. Exceptions from opening, reading or
	 * writing go to the caller.
	 */
	public void copyFile(File outfile, String helpFileName) throws IOException {
		InputStream in = actContext.getAssets().open(
                "help/" + helpFileName);
		OutputStream out = actContext.openFileOutput(outfile.getName(),
				Context.MODE_PRIVATE);
		int read;
		byte[] buffer = new byte[1024];
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		out.flush();
		out.close();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        MCUtil.performClickVibrate();
        // The tutorial (id 9) opens an external viewer, so the check goes back to the previous row
        // and mCurSelPosition stays put. Any other id becomes the new selection, and the listener
        // is told in both cases.
        if(settingsParamList.get(position).getSettingItemId() == 9) {
            setSelectedPosition(mCurSelPosition);
        } else {
            mCurSelPosition = position;
        }
		mSettingselected.onSettingSelectedListener(settingsParamList
				.get(position).getSettingItemId());
	}

	/**
	 * Needs mSettingListView, so inflateList must already have run.
	 */
	public void setSelectedPosition(int pos) {
		mCurSelPosition = pos;
		mSettingListView.setItemChecked(pos, true);

	}

    /**
     * The host gets the setting id assigned in bindValues, not the row position.
     */
    public interface OnSettingSelectedListener {
        public void onSettingSelectedListener(int selectedSettingItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        /*
         * Don't inflate toolbar menu for Tab
         */
        if(MobileCare.sIsTablet)
            return;

        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        int itemID = item.getItemId();

        switch (itemID) {
            // About exists only in the phone menu; tablets show it as list entry id 10.
            case R.id.about:
                MCAbout.actionAbout(actContext, this.getClass().getName());
                break;
            // The home button, which shows the menu icon set in onCreateView, is reported to the
            // host as the left header button id.
            case android.R.id.home:
                mHeaderCallBack.onHeaderButtonClikListener(R.id.ic_tablet_header_left);
                break;
        }
        // The superclass result is returned even for handled items, so this method does not mark
        // the event consumed itself.
        return super.onOptionsItemSelected(item);
    }

    public interface OnHeaderButtonClickListener {
        public void onHeaderButtonClikListener(int selectedItemID);
    }

}

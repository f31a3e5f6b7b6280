/*
 * Shows a list of telemedicine physicians, fetched for either a stored filter or a typed search,
 * with a right-side sliding filter menu and a row of removable filter labels above the list. Each
 * resume or pull-to-refresh reloads the stored filter and starts a background fetch through
 * fetchPhysicians. Only the newest task, held in mLatestFetch, may show its result, which is
 * sorted and written back to storage as presence updates. Removing a label rebuilds the filter
 * from mLabelMap and saves it in the background, then either refetches or restarts the screen. The
 * filter fragment reports a chosen filter through onPhysicianFilterSet, which restarts the
 * activity so that onResume reads the stored filter again.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.ContactLabelView;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.custom.view.OnContactRemoveListener;
import com.fenranex.aconyx.mc.custom.view.PullToRefreshListView;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.RightDrawableOnTouchListener;
import com.fenranex.aconyx.mc.view.helper.MCContactListAdapter;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnTeleMedFilterSetListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.PhysicianFilterLabel;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineException;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineFilter;
import com.fenranex.aconyx.mcf.telemedicine.VideoVisitSession;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The activity is its own click listener for both title views, the filter listener for the filter
 * fragment, and the remove listener for every label view it creates.
 */
public class MCAllPhysician extends BaseLeftMenuActivity implements
		OnTeleMedFilterSetListener, View.OnClickListener, OnContactRemoveListener {

	/**
	 * Intent extra key: actionMCAllPhysician writes the session under it, and initView reads it
	 * back with getParcelableExtra.
	 */
	private static final String KEY_VIDEO_VISIT_SESSION = "VideoVisitSession";
	private PullToRefreshListView mAllContactList;
	/**
	 * A new adapter is built on every ShowContactList call rather than the old one being updated.
	 */
	protected MCContactListAdapter mStaffListAdapter;
	/**
	 * List position passed to setSelection after each adapter replacement.
	 */
	private final int mListRowFocus = 2;
	private LayoutInflater mInflater;
	private LinearLayout mFilterDisplay;
	/**
	 * Keyed by label value followed by label type (see addLabelView), so the same text used as
	 * both speciality and language gives two entries. It is the source that resetLabelArrangement
	 * redraws from and resetFilterView rebuilds the filter from.
	 */
	private HashMap<String, PhysicianFilterLabel> mLabelMap;
	// width used to display labels in alignment
	private int currentWidth;
	// width of the screen to be used to display the labels;
	private int screenWidth;
	private Intent mDataIntent;
	/**
	 * Preference key removed on both back paths; nothing in this class writes it.
	 */
	private static final String PHYSICITIAN_DATA = "physicitian_data";
	/**
	 * Replaced from storage on every refreshContact, replaced by a freshly built object in
	 * resetFilterView, and handed to the filter fragment, which receives this same reference.
	 */
	private TeleMedicineFilter mPhysicianFilter;
	private TextView mTextLeft, mTextCentre, mTextRight;
	private MCPhysicianFilterSetting mPhysicianFilterSetting;

	private View mSpeciality, mLanguage, mGender;
	private EditText mSearchBox;

	/**
	 * Non-empty together with mIsSearched, it makes refreshContact repeat the text search instead
	 * of using the stored filter.
	 */
	private String mSearchString = "";
	/**
	 * Null unless the launching intent carried the session; it is passed to every list adapter and
	 * to every restart of this screen.
	 */
	private VideoVisitSession mVvSession;

	/**
	 * Set each time a text search starts; cleared only when the search box is emptied after a
	 * search.
	 */
	private boolean mIsSearched = false;

	// The most recently started fetch; only its result is shown.
	private PopulateAllPhysicianAsyncTask mLatestFetch;

	/**
	 * Hands the menu resource to the base left-menu activity.
	 */
	public MCAllPhysician() {
		super(R.menu.menu_home);

	}

	/**
	 * Only the session goes into the intent as an extra; it must be Parcelable, because initView
	 * reads it back with getParcelableExtra.
	 */
	public static void actionMCAllPhysician(Context fromActivity,
			String comingFrom, VideoVisitSession vvSession) {
		Intent launchMCAllPhysician = new Intent(fromActivity,
				MCAllPhysician.class);
		launchMCAllPhysician.putExtra(KEY_VIDEO_VISIT_SESSION, vvSession);
		fromActivity.startActivity(launchMCAllPhysician);
	}

	/**
	 * Handles back button pressed, closes the screen and clears the stored
	 * physician data
	 */

	@Override
	public void onBackPressed() {
		// finish only schedules the close, so the preference removal below still runs.
		finish();
		SharedPreferences.Editor preferenceEditor = PreferenceAdapter.getInstance(MobileCare.app)
				.getPreferenceEditor();
		preferenceEditor.remove(PHYSICITIAN_DATA);
		preferenceEditor.commit();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* use the custom title bar */
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		initView();
	}

	private void initView() {
		setContentView(R.layout.all_physician_screen);
		// The custom title layout can only be set after setContentView when FEATURE_CUSTOM_TITLE
		// was requested.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_both);

		mTextLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable drawableBack = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTextLeft.setCompoundDrawablesWithIntrinsicBounds(drawableBack, null,
				null, null);
		mTextLeft.setCompoundDrawablePadding(5);
		mTextLeft.setText(R.string.back);
		mTextLeft.setOnClickListener(this);

		mTextCentre = (TextView) findViewById(R.id.title_centre_view);
		mTextCentre.setText(getString(R.string.lbl_physician));

		mTextRight = (TextView) findViewById(R.id.title_right_view);
		mTextRight.setText(R.string.filter);
		mTextRight.setOnClickListener(this);

		mAllContactList = (PullToRefreshListView) findViewById(R.id.all_physician_list);
		mAllContactList
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// refreshContact only starts an asynchronous fetch, so the pull header is
						// hidden at once rather than when the data arrives.
						refreshContact();
						mAllContactList.onRefreshComplete();

					}

				});
		mInflater = getLayoutInflater();
		// The label rows live in a list header view, so they scroll with the physicians;
		// appendLabelView adds rows to this layout.
		mFilterDisplay = (LinearLayout) mInflater.inflate(
				R.layout.filter_display_layout, null);
		mAllContactList.addHeaderView(mFilterDisplay);
		mSearchBox = (EditText) findViewById(R.id.search_box_header);
		mSearchBox.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up event of Enter starts a search; the handler returns true for
				// Enter, whether the text is empty or not.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					mSearchString = mSearchBox.getText().toString();

					if (mSearchString.length() > 0) {

						TeleMedicineFilter physicianSearchFilter = new TeleMedicineFilter();
						physicianSearchFilter.setSearchString(mSearchString);
						// Enter-triggered searches show the progress dialog, while searches
						// started by typing run without it.
						fetchPhysicians(true, physicianSearchFilter);
						mIsSearched = true;
					} else {
						Toast.makeText(MCAllPhysician.this,
								getString(R.string.enter_txt_to_search),
								Toast.LENGTH_SHORT).show();
					}

					return true;
				}
				return false;
			}
		});

		mSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// From the third character on, every keystroke starts a new fetch. For example,
				// typing "card" starts fetches for "car" and then "card"; only "card" is shown,
				// because it became mLatestFetch last.
				if (s.toString().length() >= 3) {

					TeleMedicineFilter physicianSearchFilter = new TeleMedicineFilter();
					physicianSearchFilter.setSearchString(s.toString());
					fetchPhysicians(false, physicianSearchFilter);
					mIsSearched = true;

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied box refetches with the stored filter only if a search had run;
				// emptying a box that was never searched does nothing.
				if (s.length() == 0 && mIsSearched) {
					mIsSearched = false;
					mPhysicianFilter.setSearchString("");
					mSearchString = "";
					fetchPhysicians(false, mPhysicianFilter);

				} else if (s.length() > 0) {
					// Keeps mSearchString in step even below three characters, so a later refresh
					// with mIsSearched still set repeats the latest text.
					mSearchString = s.toString();
					mSearchBox.requestFocus();
				}
			}
		});

		mDataIntent = getIntent();
		// The session extra is optional; without it mVvSession stays null.
		if (mDataIntent.hasExtra(KEY_VIDEO_VISIT_SESSION)) {
			mVvSession = mDataIntent
					.getParcelableExtra(KEY_VIDEO_VISIT_SESSION);
		}
		prepareMenu();
		// Created after prepareMenu, but labels are only added when a fetch finishes, which is
		// later.
		mLabelMap = new HashMap<String, PhysicianFilterLabel>();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Runs on the first show and on every return to the screen, so the filter is always
		// reloaded from storage.
		refreshContact();
	}

	/**
	 * Each call marks its new task as latest before running it. The thread pool lets tasks overlap
	 * and finish out of order, and onPostExecute drops any result that is not from the latest
	 * task.
	 */
	private void fetchPhysicians(boolean showProgress,
			TeleMedicineFilter filter) {
		PopulateAllPhysicianAsyncTask populateAllPhysician = new PopulateAllPhysicianAsyncTask(
				showProgress);
		mLatestFetch = populateAllPhysician;
		populateAllPhysician.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				filter);
	}

	/**
	 * Chooses between repeating the active text search and fetching with the stored filter.
	 */
	private void refreshContact() {
		try {
			// If storage is unavailable, mPhysicianFilter keeps its previous value, or an empty
			// filter on the first resume.
			mPhysicianFilter = MobileCare.getMCStorage()
					.getTeleMedicineFilter();
		} catch (UnavailableStorageException e) {
			e.printStackTrace();
			if (mPhysicianFilter == null) {
				mPhysicianFilter = new TeleMedicineFilter();
			}
		}
		// Example: with "card" searched, setText fires the TextWatcher, which starts a fetch
		// without a dialog; the fetch started below then becomes latest, so only its result is
		// shown.
		if (mSearchString.length() > 0 && mIsSearched) {
			mSearchBox.setText(mSearchString);
			mSearchBox.setSelection(mSearchString.length());
			TeleMedicineFilter physicianSearchFilter = new TeleMedicineFilter();
			physicianSearchFilter.setSearchString(mSearchString);
			fetchPhysicians(true, physicianSearchFilter);
		} else {
			fetchPhysicians(true, mPhysicianFilter);
		}

	}

	@Override
	public void onClick(View v) {
		// Every click vibrates, before the view id is checked.
		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.title_left_view:
			// Same close-and-clear steps as onBackPressed.
			finish();
			SharedPreferences.Editor preferenceEditor = PreferenceAdapter.getInstance(
					MobileCare.app).getPreferenceEditor();
			preferenceEditor.remove(PHYSICITIAN_DATA);
			preferenceEditor.commit();
			break;
		case R.id.title_right_view :
			MCUtil.hideKeyboard(MCAllPhysician.this, mSearchBox);
			// The keyboard is hidden before the filter menu slides in.
			displayFilterMenu(mPhysicianFilter);
			break;

		}

	}

	/**
	 * Clears and redraws the label rows from the filter the finished fetch used; resetting
	 * currentWidth makes row wrapping start fresh. A null filter leaves the rows unchanged.
	 */
	private void setPhysicianFilterView(TeleMedicineFilter physician) {
		if (physician != null) {
			String speciality = physician.getSpeciality();
			String language = physician.getLanguage();
			currentWidth = 0;
			screenWidth = 0;
			mFilterDisplay.removeAllViews();
			int mGenderC = physician.getGender();
			// gender 0 is male, 1 is female; label types: 19 male, 20 female
			if (mGenderC == MCConstants.MALE_ID) {
				addLabelView(MCConstants.FILTER_MALE_GENDER,
						getString(R.string.lbl_male),
						getString(R.string.lbl_male), R.color.black,
						R.drawable.contact_filter_border,
						R.drawable.cross_icon);

			} else if (mGenderC == MCConstants.FEMALE_ID) {
				addLabelView(MCConstants.FILTER_FEMALE_GENDER,
						getString(R.string.lbl_female),
						getString(R.string.lbl_female), R.color.black,
						R.drawable.contact_filter_border,
						R.drawable.cross_icon);

			}

			if (speciality != null && !speciality.equals("")) {

				addLabelView(MCConstants.FILTER_SPECIALITY,
						speciality, speciality, R.color.black,
						R.drawable.contact_filter_border,
						R.drawable.cross_icon);

			}

			if (language != null && !language.equals("")) {

				addLabelView(MCConstants.FILTER_LANGUAGE, language,
						language, R.color.black,
						R.drawable.contact_filter_border,
						R.drawable.cross_icon);

			}
		}

	}

	// ============ menu setup
	private void prepareMenu() {
		// Sets the static selection index kept by MCHomeMenuAdapter.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 8;
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Each opening of the right menu redraws its filter entries from the current
		// mPhysicianFilter.
		sm.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				/* this will reset filter view */
				MCUtil.hideKeyboard(MCAllPhysician.this, mSearchBox);
				displayFilterMenu(mPhysicianFilter);
			}
		});

		/* setup the filter fragment */
		mPhysicianFilterSetting = new MCPhysicianFilterSetting();
		sm.setSecondaryMenu(R.layout.menu_frame_two);

		// commitAllowingStateLoss lets the fragment transaction go through even after the activity
		// state has been saved, at the cost of that change being lost on restore.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, mPhysicianFilterSetting)
				.commitAllowingStateLoss();
		// On first create mPhysicianFilter is still null here, since refreshContact first runs in
		// onResume; setupFilterMenu binds the current filter again each time the menu is shown.
		mPhysicianFilterSetting.setOnTeleMedFilterSetListener(
				MCAllPhysician.this, mPhysicianFilter);

	}

	/**
	 * function to display the filter setting menu. called when filter menu is
	 * opened
	 */
	private void displayFilterMenu(TeleMedicineFilter filter) {

		setupFilterMenu(filter);
		showSecondaryMenu();

	}

	private void initializeFilterView() {

		// Lookup is repeated on each call until all three views are found, after which the cached
		// views are reused.
		if (mSpeciality == null || mLanguage == null || mGender == null) {
			mSpeciality = findViewById(R.id.selected_speciality);
			mLanguage = findViewById(R.id.seleced_language);
			mGender = findViewById(R.id.selected_gender);
		}

	}

	private void setupFilterMenu(TeleMedicineFilter filter) {
		initializeFilterView();
		// Rebinds the fragment to the filter passed now, so its edits apply to that object.
		mPhysicianFilterSetting.setOnTeleMedFilterSetListener(this, filter);
		setFilterView(filter);

	}

	/**
	 * set the search filter if previous filter is applied to textviews
	 */
	private void setFilterView(final TeleMedicineFilter searchFilter) {
		setSpecialityView(searchFilter);
		setLanguageView(searchFilter);
		setGenderView(searchFilter);

	}

	/**
	 * Shows one removable entry for male or female, followed by a 10-pixel spacer view. No
	 * preference, or any other value, leaves the container empty.
	 */
	private void setGenderView(final TeleMedicineFilter searchFilter) {
		((LinearLayout) mGender).removeAllViews();
		int genderC = searchFilter.getGender();
		TextView view;
		final TextView finalview;
		if (genderC == MCConstants.NO_GENDER_PREFERENCE) {
			return;
		} else if (genderC == MCConstants.MALE_ID) {
			view = new TextView(this);
			view.setText(getString(R.string.lbl_male));
			view.setTextColor(getResources().getColor(
					R.color.contact_filter_color));
			view.setCompoundDrawablePadding(5);
			view.setBackgroundResource(R.drawable.contact_filter_border);

			Drawable img = getResources()
					.getDrawable(R.drawable.cross_icon);
			view.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			finalview = view;
			((LinearLayout) mGender).addView(view);
			view = new TextView(this);

			view.setHeight(10);

			((LinearLayout) mGender).addView(view);
		} else if (genderC == MCConstants.FEMALE_ID) {
			view = new TextView(this);
			view.setText(getString(R.string.lbl_female));
			view.setTextColor(getResources().getColor(
					R.color.contact_filter_color));
			view.setCompoundDrawablePadding(5);
			view.setBackgroundResource(R.drawable.contact_filter_border);

			Drawable img = getResources()
					.getDrawable(R.drawable.cross_icon);
			view.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			finalview = view;
			((LinearLayout) mGender).addView(view);
			view = new TextView(this);

			view.setHeight(10);

			((LinearLayout) mGender).addView(view);
		} else {
			return;
		}

		// Touching the right-hand cross icon clears the gender on the shown filter object and
		// removes only the entry, leaving the spacer view.
		finalview.setOnTouchListener(new RightDrawableOnTouchListener(finalview) {

			@Override
			public boolean onDrawableTouch(final MotionEvent event) {
				// The filter is changed in place, so when it is mPhysicianFilter the activity's
				// filter changes as well.
				searchFilter.setGender(MCConstants.NO_GENDER_PREFERENCE);
				((LinearLayout) mGender).removeView(finalview);
				return true;

			}

		});

	}

	private void setLanguageView(final TeleMedicineFilter searchFilter) {

		((LinearLayout) mLanguage).removeAllViews();
		String languageFilter = searchFilter.getLanguage();
		TextView view = new TextView(this);
		// An empty language leaves the container cleared, with no entry and no spacer.
		if (languageFilter.equals("")) {
			return;
		}
		view.setText(languageFilter);
		view.setTextColor(getResources().getColor(R.color.contact_filter_color));
		view.setCompoundDrawablePadding(5);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setBackgroundResource(R.drawable.contact_filter_border);

		Drawable img = getResources()
				.getDrawable(R.drawable.cross_icon);
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// width, height
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		final TextView finalview = view;
		((LinearLayout) mLanguage).addView(view);
		view = new TextView(this);

		view.setHeight(10);
		((LinearLayout) mLanguage).addView(view);

		// Clearing the language and calling setLanguageView again removes both the entry and its
		// spacer, through the empty-string return.
		finalview.setOnTouchListener(new RightDrawableOnTouchListener(finalview) {

			@Override
			public boolean onDrawableTouch(final MotionEvent event) {
				searchFilter.setLanguage("");
				setLanguageView(searchFilter);
				return true;

			}

		});

	}

	private void setSpecialityView(final TeleMedicineFilter searchFilter) {

		((LinearLayout) mSpeciality).removeAllViews();
		String specialityFilter = searchFilter.getSpeciality();
		TextView view = new TextView(this);
		// An empty speciality leaves the container cleared, with no entry and no spacer.
		if (specialityFilter.equals("")) {
			return;
		}
		view.setText(specialityFilter);
		view.setTextColor(getResources().getColor(R.color.contact_filter_color));
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setCompoundDrawablePadding(5);
		view.setBackgroundResource(R.drawable.contact_filter_border);

		Drawable img = getResources()
				.getDrawable(R.drawable.cross_icon);
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// width, height
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		final TextView finalview = view;
		((LinearLayout) mSpeciality).addView(view);

		view = new TextView(this);

		view.setHeight(10);
		((LinearLayout) mSpeciality).addView(view);

		// Clearing works like the language entry: the shared filter is changed in place, then the
		// empty view is redrawn.
		finalview.setOnTouchListener(new RightDrawableOnTouchListener(finalview) {

			@Override
			public boolean onDrawableTouch(final MotionEvent event) {
				searchFilter.setSpeciality("");
				setSpecialityView(searchFilter);

				return true;
			}

		});
	}

	/**
	 * Sorts the given list in place by the natural order of Address, swaps in a new adapter, then
	 * writes each contact's presence to storage on the calling thread.
	 */
	private void ShowContactList(ArrayList<Address> contactList, boolean loadUiOnly) {
		Collections.sort(contactList);
		mStaffListAdapter = new MCContactListAdapter(this, contactList, 4,
				mVvSession);
		mAllContactList.setAdapter(mStaffListAdapter);
		mStaffListAdapter.notifyDataSetChanged();
		mAllContactList.setSelection(mListRowFocus);
		refreshDBContacts(contactList);
	}

	/**
	 * update the stored presence information of the given contacts
	 */
	private void refreshDBContacts(ArrayList<Address> contactList) {

		// A storage failure for one contact is logged and the loop goes on with the rest. In the
		// no-result case this receives the single placeholder entry.
		for (Address contact : contactList) {
			try {
				MobileCare.getMCStorage().updateUserPresence(contact);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("refreshDBContacts", e);
			} // end of try
		} // end for
	}

	// ==================== LABEL ACTIVITY
	/**
	 * This function adds label on contact list activity
	 */
	private void addLabelView(int labelType, String labelValue,
			String labelText, int labelTextColorRes, int labelBgRes,
			int removeIconRes) {

		// The key is the value text followed by the decimal label type, so "English" with type t
		// gives "English" then t; the tag, the label value and the mLabelMap key all use it.
		String labelKey = labelValue + String.valueOf(labelType);

		ContactLabelView labelView = new ContactLabelView(this,
				R.layout.filter_label_view_layout);
		labelView.setLabelText(labelText);
		labelView.setLabelTextColor(getResources().getColor(labelTextColorRes));
		labelView.setLabelBackgroundResource(labelBgRes);
		labelView.setRemoveIconResource(removeIconRes);
		labelView.setLabelValue(labelKey);

		// onLabelRemove matches the removed view's tag against each label's value, so the two must
		// stay equal.
		labelView.setTag(labelKey);
		labelView.setOnContactRemoveListener(this);

		// An existing key is replaced rather than duplicated, so redrawing through
		// resetLabelArrangement keeps one entry per label.
		mLabelMap.put(
				labelView.getLabelValue(),
				new PhysicianFilterLabel(labelType, labelText, labelValue,
						labelTextColorRes, labelBgRes, removeIconRes));
		appendLabelView(labelView);
	}

	/**
	 * Lays labels out in a wrapping flow: each label joins the last horizontal row until the
	 * running width reaches the available width, then a new row starts.
	 */
	private void appendLabelView(ContactLabelView newLabel) {

		LinearLayout currentRow;
		/*
		 * set parameter for current row the layout param has to be set as per
		 * the child
		 */
		if (mFilterDisplay.getChildCount() == 0) {
			currentRow = new LinearLayout(MCAllPhysician.this);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.setMargins(0, 5, 5, 0);
			currentRow.setLayoutParams(lparams);
			currentRow.setOrientation(LinearLayout.HORIZONTAL);
			mFilterDisplay.addView(currentRow);
		} else {
			currentRow = (LinearLayout) mFilterDisplay.getChildAt(mFilterDisplay.getChildCount() - 1);
		}

		int labelWidth;
		// measure(0, 0) passes UNSPECIFIED specs, so the label reports its natural width.
		newLabel.measure(0, 0);
		labelWidth = newLabel.getMeasuredWidth();
		currentWidth += labelWidth;
		/*
		 * mFilterDisplay.getWidth may be 0 as the activity is still drawing so
		 * we need to ensure that we have correct width
		 */
		screenWidth = mFilterDisplay.getWidth() - 30;

		// Before layout the header width is 0, so the width falls back to the display width minus
		// 50 pixels.
		if (screenWidth <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

			screenWidth = dm.widthPixels - 50;
		}

		// Example: with screenWidth 1000 and labels 400, 400 and 300 wide, the first two share a
		// row (800); the third makes 1100, which is at least 1000, so it opens a new row.
		if (currentWidth >= screenWidth) {
			currentRow = new LinearLayout(MCAllPhysician.this);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.setMargins(0, 5, 5, 0);
			currentRow.setLayoutParams(lparams);
			currentRow.setOrientation(LinearLayout.HORIZONTAL);
			currentRow.addView(newLabel);
			mFilterDisplay.addView(currentRow);
			// The new row's running width starts from this label alone.
			currentWidth = labelWidth;

		} else {

			currentRow.addView(newLabel);

		}
	}

	/**
	 * Finds the label whose value equals the tapped view's tag, removes it from its row and from
	 * mLabelMap, then redraws the rows and rebuilds the filter. Nothing happens if no label
	 * matches.
	 */
	@Override
	public void onLabelRemove(View contactItem) {
		LinearLayout row;
		ContactLabelView label;

		boolean isFilterRemoved = false;
		// The casts rely on appendLabelView's layout: every child here is a row LinearLayout, and
		// every row child is a ContactLabelView.
		for (int i = 0; i < mFilterDisplay.getChildCount() && !isFilterRemoved; i++) {

			row = (LinearLayout) mFilterDisplay.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				label = (ContactLabelView) row.getChildAt(j);

				if (contactItem.getTag().equals(label.getLabelValue())) {
					row.removeView(label);
					mLabelMap.remove(label.getLabelValue());
					isFilterRemoved = true;
					break;
				}
			}

		}

		if (isFilterRemoved) {
			resetLabelArrangement();
			resetFilterView();
		}
	}

	/**
	 * Redraws every remaining label from mLabelMap; HashMap iteration order is unspecified, so
	 * labels can change order after a removal.
	 */
	private void resetLabelArrangement() {

		mFilterDisplay.removeAllViews();
		currentWidth = 0;
		PhysicianFilterLabel mapLabel;
		Iterator<Entry<String, PhysicianFilterLabel>> it = mLabelMap.entrySet()
				.iterator();
		while (it.hasNext()) {

			Map.Entry<String, PhysicianFilterLabel> pairs = it
					.next();
			mapLabel = pairs.getValue();

			// addLabelView puts each entry back under the same key, so the map is rewritten while
			// it is iterated, without adding keys.
			addLabelView(mapLabel.getLabelType(), mapLabel.getLabelId(),
					mapLabel.getLabelName(), mapLabel.getLabelColorId(),
					mapLabel.getLabelBackgroundResId(),
					mapLabel.getLabelRemoveIconResId());
		}
	}

	/**
	 * Starts from a new filter, so only the values of the remaining labels carry over. The result
	 * is stored and acted on by SetPhysicianFilter.
	 */
	private void resetFilterView() {
		mPhysicianFilter = new TeleMedicineFilter();// resets the filter

		PhysicianFilterLabel mapLabel;
		Iterator<Entry<String, PhysicianFilterLabel>> it = mLabelMap.entrySet()
				.iterator();
		while (it.hasNext()) {

			Map.Entry<String, PhysicianFilterLabel> pairs = it
					.next();
			mapLabel = pairs.getValue();

			// label types: 17 speciality, 18 language, 19 male, 20 female
			switch (mapLabel.getLabelType()) {
			case MCConstants.FILTER_SPECIALITY:
				mPhysicianFilter.setSpeciality(mapLabel.getLabelId());
				break;
			case MCConstants.FILTER_LANGUAGE:
				mPhysicianFilter.setLanguage(mapLabel.getLabelId());
				break;

			case MCConstants.FILTER_MALE_GENDER:
				mPhysicianFilter.setGender(MCConstants.MALE_ID);
				break;
			case MCConstants.FILTER_FEMALE_GENDER:
				mPhysicianFilter.setGender(MCConstants.FEMALE_ID);
				break;

			}

		}

		// The storage write runs off the UI thread; the refetch or restart follows in its
		// onPostExecute.
		SetPhysicianFilter setFilter = new SetPhysicianFilter();
		setFilter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				mPhysicianFilter);
	}

	/**
	 * The filter argument is not read here; the restarted screen loads the filter from storage in
	 * refreshContact.
	 */
	@Override
	public void onPhysicianFilterSet(TeleMedicineFilter filter) {
		finish();
		actionMCAllPhysician(MCAllPhysician.this, this.getClass().getName(),
				mVvSession);
	}

	/**
	 * Inner task that reads and writes activity fields, with a progress dialog of its own.
	 */
	public class PopulateAllPhysicianAsyncTask extends
			AsyncTask<TeleMedicineFilter, Void, ArrayList<Address>> {

		int errorCode = 0;
		String errorMessage = null;
		MCCustomProgressDialog mPopulateContactDialog;
		/**
		 * When false, onPostExecute does not dismiss the dialog; only a session-timeout
		 * NetworkException clears it.
		 */
		boolean isDialogVisible = true;
		private boolean showProgress = true;
		/**
		 * Kept so that onPostExecute draws labels for the filter this task used, not the
		 * activity's current one.
		 */
		private TeleMedicineFilter newSearchFilter;

		public PopulateAllPhysicianAsyncTask(boolean showProgress) {
			super();
			this.showProgress = showProgress;
		}

		@Override
		protected ArrayList<Address> doInBackground(TeleMedicineFilter... filter) {

			// Starts empty, so on any caught exception an empty list is returned and shown as the
			// no-user-found placeholder.
			ArrayList<Address> physicians = new ArrayList<Address>();
			try {
				newSearchFilter = filter[0];
				physicians = MCController.getInstance().searchTMPhysician(
						newSearchFilter);

			} catch (NetworkException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "NetworkException";
				// A session timeout is the only case that changes the dialog handling.
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				errorCode = 0;
				// Any IOException is reported under this message text.
				errorMessage = "UnknownHostException";
			} catch (TeleMedicineException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "TeleMedicineException";
			}

			return physicians;
		}

		@Override
		protected void onPostExecute(ArrayList<Address> result) {
			super.onPostExecute(result);

			// A newer fetch has started since this one; its result is outdated.
			if (this != mLatestFetch) {
				if (mPopulateContactDialog != null
						&& mPopulateContactDialog.isShowing()) {
					mPopulateContactDialog.dismiss();
				}
				return;
			}

			// Each catch sets errorCode to 0, so failures reach the server-connection message
			// branch.
			if (errorMessage != null) {
				if (errorCode > 0) {/*
									 * there is some server error while
									 * populating the contact
									 */
					Toast.makeText(
							MCAllPhysician.this,
							getString(R.string.contact_fetch_error) + "\n"
									+ getString(R.string.errorCode) + " "
									+ errorCode
									+ getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();

				} else {/*
						 * this is network error , mainly UnknownHostException
						 */
					Toast.makeText(
							MCAllPhysician.this,
							getString(R.string.server_connection_error)
									+ getString(R.string.reason) + errorMessage,
							Toast.LENGTH_LONG).show();
				}
			}
			// An empty result shows one placeholder Address whose last name is the no-user-found
			// text, so the list is never blank; labels are drawn either way.
			if (result != null && result.size() > 0) {
				ShowContactList(result, false);
				setPhysicianFilterView(newSearchFilter);
			} else {
				ArrayList<Address> resultC = new ArrayList<Address>();
				Address contact = new Address();
				contact.setLastName(getString(R.string.no_user_found));
				resultC.add(contact);
				ShowContactList(resultC, false);
				setPhysicianFilterView(newSearchFilter);
			}

			// Skipped when isDialogVisible is false, leaving the dialog showing.
			if (isDialogVisible && mPopulateContactDialog != null
					&& mPopulateContactDialog.isShowing()) {
				mPopulateContactDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mPopulateContactDialog != null
					&& mPopulateContactDialog.isShowing()) {
				return;
			}

			// Only fetches requested with showProgress create and show a dialog; the others run
			// silently.
			if (showProgress) {
				mPopulateContactDialog = new MCCustomProgressDialog(
						MCAllPhysician.this, false,
						R.string.populate_physician_address_progress);
				mPopulateContactDialog.show();
			}
		}
	}

	/**
	 * Saves the filter rebuilt from labels, then either refetches with it or restarts the screen.
	 */
	public class SetPhysicianFilter extends
			AsyncTask<TeleMedicineFilter, Void, TeleMedicineFilter> {

		@Override
		protected TeleMedicineFilter doInBackground(TeleMedicineFilter... params) {

			try {
				// A storage failure is only printed; the filter is still returned and acted on.
				MobileCare.getMCStorage().insertTeleMedicineFilter(params[0]);
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(TeleMedicineFilter result) {
			super.onPostExecute(result);
			if (result != null) {
				// If MCUtil.hasValue accepts the filter, or a text search is active, the list is
				// refetched with it; otherwise the screen restarts and the new instance loads the
				// stored filter.
				if (MCUtil.hasValue(result) || mIsSearched) {

					fetchPhysicians(true, result);

				} else {
					finish();
					actionMCAllPhysician(MCAllPhysician.this, this.getClass()
							.getName(), mVvSession);
				}
			}
		}
	}
}

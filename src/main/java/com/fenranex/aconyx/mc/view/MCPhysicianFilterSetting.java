/*
 * Fragment that edits one TeleMedicineFilter (speciality, language and gender) for a physician
 * search. In onActivityCreated it uses the filter handed in through setOnTeleMedFilterSetListener,
 * or reads one from storage, and shows each set value as a chip with a cross icon. The select
 * buttons open bottom popups: speciality and language choices come from storage, and the gender
 * choices come from two string resources. Picking an item writes it into the shared filter and
 * rebuilds that chip, and touching a chip's cross clears the value. The done view saves the filter
 * to storage and then hands it to the listener.
 */
package com.fenranex.aconyx.mc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.RightDrawableOnTouchListener;
import com.fenranex.aconyx.mc.view.helper.MCAvailabilityAdapter;
import com.fenranex.aconyx.mc.view.helper.MCLanguageAdapter;
import com.fenranex.aconyx.mc.view.helper.MCSpecialityAdapter;
import com.fenranex.aconyx.mc.view.menu.OnTeleMedFilterSetListener;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineFilter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * This class provides Physician filter settings as popup. Contains Language
 * selection, Speciality selection, Gender selection.
 *
 */
public class MCPhysicianFilterSetting extends Fragment implements OnClickListener {

	/**
	 * The buttons that open the three selection popups; each is routed to onClick below.
	 */
	private Button mSpecialitySelector, mLanguageSelector, mGenderSelector;
	/**
	 * Chip containers for the three filter values; the set*View methods cast them to LinearLayout
	 * and rebuild them from the filter.
	 */
	private View mSpeciality, mLanguage, mGender;
	private OnTeleMedFilterSetListener onTeleMedFilterSetListener;
	private ListView mAllLanguageList;
	private TextView mLanguageSelectionDone;
	private TextView mSpecialitySelectionDone;
	private TextView mLanguageHeader, mSpecialityHeader;
	private ListView mSpecialityList;
	private Activity mParentActivity;
	/**
	 * The one filter object that every handler reads and changes in place; the done view saves
	 * this same instance and passes it to the listener.
	 */
	private TeleMedicineFilter mPhysicianFilterSetting;
	private TextView mFilterDone, mGenderHeader, mGenderSelectionDone;
	private MCAvailabilityAdapter mGenderAdapter;
	private ListView mGenderList;
	/**
	 * A new popup is built each time a selector is tapped; the field keeps the latest one so its
	 * item and done handlers can dismiss it.
	 */
	private PopupWindow mGenderPopup, mSpecialityPopup, mLanguagePopup;
	private MCSpecialityAdapter mSpecialityAdapter;
	private MCLanguageAdapter mLanguageAdapter;

	/**
	 * Keeps references to both arguments. The filter replaces the storage read only if this runs
	 * before onActivityCreated, because that is where a null filter is loaded and the chips are
	 * first drawn. A later call changes the filter but does not redraw the chips.
	 */
	public void setOnTeleMedFilterSetListener(
			OnTeleMedFilterSetListener listener,
			TeleMedicineFilter physicianFilterSetting) {
		onTeleMedFilterSetListener = listener;
		mPhysicianFilterSetting = physicianFilterSetting;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is not attached here; the view is returned for the fragment manager to place in
		// its container.
		return inflater.inflate(R.layout.physician_filter_seting, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mParentActivity = getActivity();

		// Views are looked up through the activity rather than the fragment's own root. This works
		// only once the fragment view is in the activity hierarchy, which is why the lookup
		// happens here and not in onCreateView.
		mFilterDone = (TextView) mParentActivity
				.findViewById(R.id.physician_filter_done);
		mSpecialitySelector = (Button) mParentActivity
				.findViewById(R.id.select_speciality);
		mLanguageSelector = (Button) mParentActivity
				.findViewById(R.id.select_language);
		mGenderSelector = (Button) mParentActivity
				.findViewById(R.id.select_gender);

		mFilterDone.setOnClickListener(this);
		mSpecialitySelector.setOnClickListener(this);
		mLanguageSelector.setOnClickListener(this);
		mGenderSelector.setOnClickListener(this);

		mSpeciality = mParentActivity.findViewById(R.id.selected_speciality);
		mLanguage = mParentActivity.findViewById(R.id.seleced_language);
		mGender = mParentActivity.findViewById(R.id.selected_gender);

		// Storage is read only when no filter came through setOnTeleMedFilterSetListener. On an
		// UnavailableStorageException an empty filter is used instead.
		if (mPhysicianFilterSetting == null) {
			try {
				mPhysicianFilterSetting = MobileCare.getMCStorage()
						.getTeleMedicineFilter();
			} catch (UnavailableStorageException ex) {
				LogAdapter.debug("getTeleMedicineFilter");
				mPhysicianFilterSetting = new TeleMedicineFilter();
			}
		}

		// The chips are drawn only when MCUtil.hasValue accepts the filter; otherwise the
		// containers keep whatever the layout defines.
		if (MCUtil.hasValue(mPhysicianFilterSetting)) {
			setFilterView(mPhysicianFilterSetting);
		}

	}

	@Override
	public void onClick(View view) {
		// Every handled click vibrates first, including clicks that only open a popup.
		MCUtil.performClickVibrate();
		switch (view.getId()) {
		case R.id.physician_filter_done: {
			// The search string is blanked before saving, so the stored and reported filter
			// carries only the speciality, language and gender choices.
			mPhysicianFilterSetting.setSearchString("");
			setPhysicianFilter(mPhysicianFilterSetting);
			break;
		}
		case R.id.select_speciality: {
			showSpecialityList();
			break;
		}
		case R.id.select_language: {
			showLanguageList();
			break;
		}
		case R.id.select_gender: {
			// The order is male then female. The gender popup maps a pick back to an id by
			// comparing this text, not by using its position.
			String[] availability = new String[] {
					getString(R.string.lbl_male),
					getString(R.string.lbl_female) };
			showGenderPopup(availability);
			break;
		}
		}
	}

	/**
	 * Each of the three calls empties and rebuilds only its own container, so their order does not
	 * matter.
	 */
	private void setFilterView(TeleMedicineFilter physicianFilterSetting) {

		setSpecialityView(physicianFilterSetting);
		setLanguageView(physicianFilterSetting);
		setGenderView(physicianFilterSetting);

	}

	// Calling this method to reset Gender view on the physician filter screen
	private void setGenderView(TeleMedicineFilter physicianFilterSetting) {

		((LinearLayout) mGender).removeAllViews();

		final TeleMedicineFilter contactFilter = physicianFilterSetting;
		int gender = contactFilter.getGender();

		// Any gender value other than MALE_ID or FEMALE_ID also leaves the container empty.
		if (gender == MCConstants.NO_GENDER_PREFERENCE) {
			return;
		} else if (gender == MCConstants.MALE_ID) {
			final TextView chip = new TextView(mParentActivity);
			chip.setText(getString(R.string.lbl_male));
			chip.setTextColor(getResources().getColor(
					R.color.contact_filter_color));
			chip.setCompoundDrawablePadding(5);
			chip.setBackgroundResource(R.drawable.contact_filter_border);
			chip.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					mParentActivity.getResources().getDrawable(
							R.drawable.cross_icon), null);
			chip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

			((LinearLayout) mGender).addView(chip);

			// A 10 px empty TextView below the chip gives vertical spacing. The cross handler
			// removes only the chip, so this spacer stays until the next rebuild.
			TextView spacer = new TextView(mParentActivity);
			spacer.setHeight(10);
			((LinearLayout) mGender).addView(spacer);

			// When the listener reports a touch through onDrawableTouch, the gender is reset in
			// the shared filter and the chip is removed directly, without a rebuild. Returning
			// true consumes the event.
			chip.setOnTouchListener(new RightDrawableOnTouchListener(chip) {
				@Override
				public boolean onDrawableTouch(final MotionEvent event) {

					contactFilter.setGender(MCConstants.NO_GENDER_PREFERENCE);
					((LinearLayout) mGender).removeView(chip);
					return true;
				}
			});
		} else if (gender == MCConstants.FEMALE_ID) {
			// Same chip as the male branch; only the label differs.
			final TextView chip = new TextView(mParentActivity);
			chip.setText(getString(R.string.lbl_female));
			chip.setTextColor(getResources().getColor(
					R.color.contact_filter_color));
			chip.setCompoundDrawablePadding(5);
			chip.setBackgroundResource(R.drawable.contact_filter_border);
			chip.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					mParentActivity.getResources().getDrawable(
							R.drawable.cross_icon), null);

			chip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			((LinearLayout) mGender).addView(chip);

			TextView spacer = new TextView(mParentActivity);
			spacer.setHeight(10);
			((LinearLayout) mGender).addView(spacer);

			chip.setOnTouchListener(new RightDrawableOnTouchListener(chip) {
				@Override
				public boolean onDrawableTouch(final MotionEvent event) {

					contactFilter.setGender(MCConstants.NO_GENDER_PREFERENCE);
					((LinearLayout) mGender).removeView(chip);
					return true;
				}
			});
		}

	}

	// Calling this method to reset Speciality view on the physician filter
	// screen
	private void setSpecialityView(TeleMedicineFilter physicianFilterSetting) {
		((LinearLayout) mSpeciality).removeAllViews();

		final TeleMedicineFilter contactFilter = physicianFilterSetting;
		String speciality = contactFilter.getSpeciality();
		final TextView chip = new TextView(mParentActivity);
		// An empty speciality means no filter value, so the container stays empty and the chip
		// created above is discarded.
		if (speciality.equals("")) {

			return;
		}
		chip.setText(speciality);
		chip.setTextColor(getResources().getColor(R.color.contact_filter_color));
		chip.setCompoundDrawablePadding(5);
		// Single line with an end ellipsis keeps a long speciality name to one row.
		chip.setSingleLine(true);
		chip.setEllipsize(TruncateAt.END);
		chip.setBackgroundResource(R.drawable.contact_filter_border);
		chip.setCompoundDrawablesWithIntrinsicBounds(null, null, mParentActivity
				.getResources().getDrawable(R.drawable.cross_icon), null);

		chip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		((LinearLayout) mSpeciality).addView(chip);

		TextView spacer = new TextView(mParentActivity);
		spacer.setHeight(10);
		((LinearLayout) mSpeciality).addView(spacer);

		// Unlike the gender chip, the cross clears the speciality and calls this method again. The
		// rebuild's removeAllViews drops both the chip and the spacer, and the empty value then
		// returns early.
		chip.setOnTouchListener(new RightDrawableOnTouchListener(chip) {
			@Override
			public boolean onDrawableTouch(final MotionEvent event) {

				contactFilter.setSpeciality("");
				setSpecialityView(contactFilter);
				return true;
			}
		});
	}

	// Calling this method to reset language view on the physician filter screen
	private void setLanguageView(TeleMedicineFilter physicianFilterSetting) {
		((LinearLayout) mLanguage).removeAllViews();

		final TeleMedicineFilter contactFilter = physicianFilterSetting;
		String language = contactFilter.getLanguage();
		final TextView chip = new TextView(mParentActivity);
		// An empty language leaves the container empty, as for speciality.
		if (language.equals("")) {
			return;
		}
		chip.setText(language);
		chip.setTextColor(getResources().getColor(R.color.contact_filter_color));
		chip.setCompoundDrawablePadding(5);
		chip.setSingleLine(true);
		chip.setEllipsize(TruncateAt.END);
		chip.setBackgroundResource(R.drawable.contact_filter_border);
		chip.setCompoundDrawablesWithIntrinsicBounds(null, null, mParentActivity
				.getResources().getDrawable(R.drawable.cross_icon), null);
		chip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		((LinearLayout) mLanguage).addView(chip);

		TextView spacer = new TextView(mParentActivity);
		spacer.setHeight(10);
		((LinearLayout) mLanguage).addView(spacer);

		// Clears the language and rebuilds the container, which removes the chip and its spacer.
		chip.setOnTouchListener(new RightDrawableOnTouchListener(chip) {
			@Override
			public boolean onDrawableTouch(final MotionEvent event) {

				contactFilter.setLanguage("");
				setLanguageView(contactFilter);
				return true;
			}
		});

	}

	// Showing dialog for language selection
	private void showLanguagePopup(final ArrayList<String> result) {
		LayoutInflater inflater = (LayoutInflater) mParentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.cont_filter_selection_screen,
				null);

		mLanguagePopup = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup dismisses it. The popup is focusable, so it takes key input while shown.
		mLanguagePopup.setBackgroundDrawable(new BitmapDrawable());
		mLanguagePopup.setOutsideTouchable(true);
		mLanguagePopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

		mLanguageHeader = (TextView) layout.findViewById(R.id.header_text);
		mLanguageHeader.setText(R.string.lbl_select_language);

		mAllLanguageList = (ListView) layout.findViewById(R.id.filter_list);
		mLanguageAdapter = new MCLanguageAdapter(mParentActivity, result);
		mAllLanguageList.setAdapter(mLanguageAdapter);
		mAllLanguageList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {

						MCUtil.performClickVibrate();
						// The position indexes the same list given to the adapter. For example,
						// with [English, French, Hindi] and French already chosen, the list shown
						// is [English, Hindi], so tapping position 1 stores Hindi.
						mPhysicianFilterSetting.setLanguage(result
								.get(position));
						setLanguageView(mPhysicianFilterSetting);
						mLanguagePopup.dismiss();
					}
				});

		// The done view only closes the popup; the filter keeps its current value.
		mLanguageSelectionDone = (TextView) layout
				.findViewById(R.id.filter_selection_done);

		mLanguageSelectionDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mLanguagePopup.dismiss();
			}
		});
	}

	// Showing dialog for Speciality selection
	private void showSpecialityPopup(final ArrayList<String> result) {
		LayoutInflater inflater = (LayoutInflater) mParentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.cont_filter_selection_screen,
				null);
		// Built the same way as the language popup, but uses the speciality header, adapter and
		// list.
		mSpecialityPopup = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mSpecialityPopup.setBackgroundDrawable(new BitmapDrawable());
		mSpecialityPopup.setOutsideTouchable(true);
		mSpecialityPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

		mSpecialityHeader = (TextView) layout.findViewById(R.id.header_text);
		mSpecialityHeader.setText(R.string.lbl_select_speciality);

		mSpecialityList = (ListView) layout.findViewById(R.id.filter_list);
		mSpecialityAdapter = new MCSpecialityAdapter(mParentActivity, result);
		mSpecialityList.setAdapter(mSpecialityAdapter);

		mSpecialityList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {

						MCUtil.performClickVibrate();
						// Stores the tapped speciality in the shared filter, redraws its chip and
						// closes the popup. The position indexes the filtered list passed in.
						mPhysicianFilterSetting.setSpeciality(result
								.get(position));
						setSpecialityView(mPhysicianFilterSetting);
						mSpecialityPopup.dismiss();
					}
				});

		mSpecialitySelectionDone = (TextView) layout
				.findViewById(R.id.filter_selection_done);

		mSpecialitySelectionDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mSpecialityPopup.dismiss();
			}
		});
	}

	// Showing dialog for gender selection
	private void showGenderPopup(final String[] result) {
		LayoutInflater inflater = (LayoutInflater) mParentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.cont_filter_selection_screen,
				null);
		mGenderPopup = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mGenderPopup.setBackgroundDrawable(new BitmapDrawable());
		mGenderPopup.setOutsideTouchable(true);
		mGenderPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

		mGenderHeader = (TextView) layout.findViewById(R.id.header_text);
		mGenderHeader.setText(R.string.lbl_select_gender);

		mGenderList = (ListView) layout.findViewById(R.id.filter_list);
		mGenderAdapter = new MCAvailabilityAdapter(mParentActivity, result);
		mGenderList.setAdapter(mGenderAdapter);

		mGenderList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {

						MCUtil.performClickVibrate();
						// Both cases run the same code: the text at the tapped position is
						// compared with the two labels. For example, position 1 holds the female
						// label, so FEMALE_ID is stored. A position above 1 changes nothing.
						String selectedGender = result[position];
						switch (position) {
						case 0:
							if (selectedGender
									.equals(getString(R.string.lbl_male))) {
								mPhysicianFilterSetting.setGender(MCConstants.MALE_ID);
							} else if (selectedGender
									.equals(getString(R.string.lbl_female))) {
								mPhysicianFilterSetting.setGender(MCConstants.FEMALE_ID);
							}
							setGenderView(mPhysicianFilterSetting);
							break;

						case 1:
							if (selectedGender
									.equals(getString(R.string.lbl_male))) {
								mPhysicianFilterSetting.setGender(MCConstants.MALE_ID);
							} else if (selectedGender
									.equals(getString(R.string.lbl_female))) {
								mPhysicianFilterSetting.setGender(MCConstants.FEMALE_ID);
							}
							setGenderView(mPhysicianFilterSetting);
							break;
						}

						// The popup closes after any tap, whether or not a gender was stored.
						mGenderPopup.dismiss();
					}
				});

		mGenderSelectionDone = (TextView) layout
				.findViewById(R.id.filter_selection_done);

		mGenderSelectionDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mGenderPopup.dismiss();
			}
		});
	}

	/**
	 * Loads the speciality choices and drops the one already selected before showing them. If the
	 * storage read fails or returns an empty list, nothing is shown and no message appears.
	 */
	private void showSpecialityList() {
		ArrayList<String> array = null;
		try {
			array = MobileCare.getMCStorage().fetchSpecialityList();
		} catch (UnavailableStorageException ex) {
			LogAdapter.debug("fetchSpecialityList");
		}

		if (array != null && array.size() > 0) {
			String selectedSpeciality = mPhysicianFilterSetting.getSpeciality();
			ArrayList<String> removeStrings = new ArrayList<String>();
			// Adds the selected value once for each case-insensitive match, so each entry in
			// removeStrings leads to one removal below. For example, with [Cardiology,
			// Dermatology] and Cardiology selected, the list shown is [Dermatology].
			for (int i = 0; i < array.size(); i++) {
				if (selectedSpeciality.equalsIgnoreCase(array.get(i))) {
					removeStrings.add(selectedSpeciality);
				}
			}

			Collections.sort(removeStrings);
			Collections.reverse(removeStrings);
			for (String temp : removeStrings) {
				array.remove(temp);
			}

			// If removing the selected value empties the list, a toast is shown instead of the
			// popup.
			if (array.size() > 0) {
				showSpecialityPopup(array);
			} else {
				Toast.makeText(mParentActivity, R.string.lbl_no_speciality_left,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Same steps as showSpecialityList, but for languages: a failed or empty read shows nothing,
	 * the current language is removed, and an emptied list shows a toast.
	 */
	private void showLanguageList() {
		ArrayList<String> array = null;
		try {
			array = MobileCare.getMCStorage().fetchLanguageList();
		} catch (UnavailableStorageException ex) {
			LogAdapter.debug("fetchLanguageList");
		}
		if (array != null && array.size() > 0) {

			String selectedLanguage = mPhysicianFilterSetting.getLanguage();
			ArrayList<String> removeStrings = new ArrayList<String>();
			for (int i = 0; i < array.size(); i++) {
				if (selectedLanguage.equalsIgnoreCase(array.get(i))) {
					removeStrings.add(selectedLanguage);
				}
			}

			Collections.sort(removeStrings);
			Collections.reverse(removeStrings);
			for (String temp : removeStrings) {
				array.remove(temp);
			}

			if (array.size() > 0) {
				showLanguagePopup(array);
			} else {
				Toast.makeText(mParentActivity, R.string.lbl_no_language_left,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * The success toast and the listener call happen only after the insert returns. On
	 * UnavailableStorageException the failure is only logged, the user sees no message and the
	 * listener is not called.
	 */
	private void setPhysicianFilter(TeleMedicineFilter physicianFilterSetting) {

		try {
			MobileCare.getMCStorage()
					.insertTeleMedicineFilter(physicianFilterSetting);
			Toast.makeText(mParentActivity, R.string.lbl_filter_updated,
					Toast.LENGTH_SHORT).show();
			if (null != onTeleMedFilterSetListener) {
				onTeleMedFilterSetListener
						.onPhysicianFilterSet(physicianFilterSetting);
			}
		} catch (UnavailableStorageException ex) {
			LogAdapter.debug("insertTeleMedicineFilter");
		}
	}

}

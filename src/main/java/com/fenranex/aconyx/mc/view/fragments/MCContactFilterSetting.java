/*
 * Edits one AddressbookSearchFilter and shows each active criterion as a removable chip. The
 * criteria are the on-call and available flags, department, practice and label ids, and the phone
 * book flag, and each category has its own LinearLayout row of chips. The filter comes from
 * setOnContactFilterSetListener or, failing that, from local storage in onActivityCreated. Chip
 * taps and popup picks change that one object in place, and the matching set…View method rebuilds
 * its row from it afterwards. Department, practice and label choices load on background AsyncTasks
 * that drop already-chosen ids before showing a popup. Done hands the filter to SetContactFilter,
 * which saves it and then notifies the listener.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.RightDrawableOnTouchListener;
import com.fenranex.aconyx.mc.view.helper.MCAvailabilityAdapter;
import com.fenranex.aconyx.mc.view.helper.MCDepartmentAdapter;
import com.fenranex.aconyx.mc.view.helper.MCLabelListAdapter;
import com.fenranex.aconyx.mc.view.helper.MCPhoneBookAdapter;
import com.fenranex.aconyx.mc.view.helper.MCPracticeAdapter;
import com.fenranex.aconyx.mc.view.menu.OnContactFilterSetListener;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.addressbook.ContactPractice;
import com.fenranex.aconyx.mcf.addressbook.Department;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements OnClickListener itself, so the header, done, close and selector views all share the
 * single onClick dispatcher below, which tells them apart by view id.
 */
public class MCContactFilterSetting extends Fragment implements OnClickListener {

	/**
	 * The filter being edited; it is null until setOnContactFilterSetListener passes one in or
	 * onActivityCreated loads one. Chip touches, popup selections, the star button and the done
	 * flow all read and mutate this single object directly, and it is what SetContactFilter
	 * receives.
	 */
	private AddressbookSearchFilter mContactFilterSetting;
	private Button mAvailibilitySelector;
	private Button mDepartmentSelector;
	private Button mPracticeSelector;
	private Button mLabelSelector;
	private Button mPhoneBookSelector;
	private Button mLabelStar;
	private ListView mAllAvailabilityList;
	private ListView mAllDepatrmentList;
	private TextView mAvailabilitySelectionDone;

	private MCAvailabilityAdapter mAvailabilityAdapter;
	private MCDepartmentAdapter mDepartmentAdapter;

	private ListView mAllLabelList;
	private MCLabelListAdapter mLabelAdapter;

	private TextView mDeptSelectionDone;
	private RelativeLayout mDeptSelectLayout;
	private RelativeLayout mPraticeLayout;
	private RelativeLayout mAvailabilityLayout;
	private PopupWindow mDepartmentPopup;
	private PopupWindow mAvailabilityPopup;
	private Activity mParentActivity;
	/**
	 * Replaced by the fetched list in GetLabelList.onPostExecute; because that same list object is
	 * then pruned of selected labels, it ends up holding only the labels that were not yet chosen.
	 */
	private ArrayList<ContactLabel> mAvailablelabelList = new ArrayList<ContactLabel>();
	private PopupWindow mLabelPopup;
	private RelativeLayout mLabelLayout;
	private TextView mLabelHeaderBack;
	private EditText mNewLabelName;

	private TextView mNewLabelOk;
	private TextView mNewLabelCancel;
	private ImageButton mSteelGreen;
	private ImageButton mGreen;
	private ImageButton mSkyBlue;
	private ImageButton mPurple;
	private ImageButton mSteelBlue;
	private ImageButton mOrange;
	private ImageButton mYellow;
	private ImageButton mRed;
	private ImageButton mGray;
	private View mAvailability;
	private View mDepartment;
	private View mPractice;
	private View mLabel;
	private View mPhoneBook;

	private TextView mPracticeSelectionDone;

	private ListView mPracticeList;
	private MCPracticeAdapter mPracticeAdapter;

	private PopupWindow mPracticePopup;

	private OnContactFilterSetListener onContactFilterSetListener;

	/**
	 * Stores the references as given, so edits made through this fragment change the caller's
	 * filter object itself. The contact type chosen here steers row visibility in onStart and
	 * onActivityCreated and the save path in SetContactFilter, so this must be called before those
	 * lifecycle steps run for it to have effect.
	 */
	public void setOnContactFilterSetListener(
			OnContactFilterSetListener onContactFilterSetListener,
			AddressbookSearchFilter contactFilterSetting, int contactType) {
		this.onContactFilterSetListener = onContactFilterSetListener;
		this.mContactFilterSetting = contactFilterSetting;
		this.mContactType = contactType;
	}

	private PopupWindow mNewLabelPopup;

	private Activity actContext;

	private ListView mPhoneBookList;

	private MCPhoneBookAdapter mPhoneBookAdapter;

	private TextView mPhoneBookSelectionDone;

	private PopupWindow mPhoneBookPopup;

	private RelativeLayout mPhoneBookLayout;

	int labelcolor;

	private RelativeLayout mFilterHeaderLayout;
	private TextView mHeaderCentre;
	private TextView mHeaderLeft;
	private TextView mHeaderRight;
	private TextView mHeaderRightMost;
	private EditText mSearchBox;
	private TextView mFilterDone;
	private TextView mFilterClose;
	/**
	 * Numeric contact-type code: 10 hides the tablet header's left button, 2 and 3 hide the phone
	 * book row, 7 ties that row to the IPBX license, and SetContactFilter picks its save path from
	 * it.
	 */
	private int mContactType;

	/**
	 * Taken from the host activity in onAttach; it stays null when the activity does not implement
	 * OnHeaderButtonTapListener.
	 */
	private OnHeaderButtonTapListener mHeaderCallback;

	/**
	 * Also taken from the host activity in onAttach, and null when the activity does not implement
	 * OnFilterCloseListener; onClick checks it before calling.
	 */
	private OnFilterCloseListener onFilterCloseCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the root element's layout_ attributes are not resolved
		// against the container.
		return inflater.inflate(R.layout.contact_filter_seting, null);
	}

	@Override
	public void onAttach(Activity activity) {
		// Each cast is tried on its own, so a host that implements only one of the two interfaces
		// still gets that callback wired while the other remains null.
		super.onAttach(activity);
		actContext = activity;
		try {
			mHeaderCallback = (OnHeaderButtonTapListener) actContext;
		} catch (ClassCastException e) {
		}
		try {
			onFilterCloseCallback = (OnFilterCloseListener) actContext;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onStart() {
		// Runs on every start, so the tablet header is set up again each time the fragment comes
		// back into view.
		super.onStart();

		// These header views live in the activity's layout rather than in this fragment's own
		// view, which is why they are looked up through actContext.
		mFilterHeaderLayout = (RelativeLayout) actContext
				.findViewById(R.id.ic_tablet_header_layout);
		// Only tablets get the shared header reconfigured: the title becomes the filter string,
		// the right button shows favorites, the right-most filter icon is made visible, and the
		// header search box is hidden.
		if (MobileCare.sIsTablet) {

			mHeaderLeft = (TextView) actContext
					.findViewById(R.id.ic_tablet_header_left);
			mHeaderCentre = (TextView) actContext
					.findViewById(R.id.ic_tablet_header_centre);

			mHeaderCentre.setText(R.string.filter);

			mHeaderRight = (TextView) actContext
					.findViewById(R.id.ic_tablet_header_right);
			mHeaderRightMost = (TextView) actContext
					.findViewById(R.id.ic_tablet_header_right_most);

			mHeaderRight.setBackgroundResource(R.drawable.favorite_contact);
			mHeaderRight.setText(R.string.favorites);

			mHeaderRightMost
					.setBackgroundResource(R.drawable.ic_filter_list_white_black_24dp);
			mHeaderRightMost.setVisibility(View.VISIBLE);
			// The right-most icon is routed to onClick, where its case does nothing beyond the
			// click vibration.
			mHeaderRightMost.setOnClickListener(this);

			mHeaderLeft.setOnClickListener(this);
			mHeaderRight.setOnClickListener(this);

			mSearchBox = (EditText) actContext.findViewById(R.id.search_box_header);
			mSearchBox.setVisibility(View.GONE);
			
			// For contact type 10 the left header button is hidden, so OnHeaderButtonTapped is
			// never sent for it on that screen.
			if (mContactType == 10){
				mHeaderLeft.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// All views are found through the activity because by this point the fragment's inflated
		// layout sits in the activity hierarchy. Order matters: phone book visibility comes first
		// from license and type, then practice is hidden in unify modes, the filter is loaded and
		// rendered, and the type 7 rule runs last so it overrides the earlier phone book decision.
		super.onActivityCreated(savedInstanceState);

		mParentActivity = getActivity();

		mFilterDone = (TextView) mParentActivity
				.findViewById(R.id.contact_filter_done);
		mFilterClose = (TextView) mParentActivity
				.findViewById(R.id.contact_filter_close);
		// The close button may be absent from the layout, so its listener is attached only when
		// found; the done button and the selector buttons are used without such a check.
		if (mFilterClose != null) {
			mFilterClose.setOnClickListener(this);
		}

		mAvailibilitySelector = (Button) mParentActivity
				.findViewById(R.id.select_availibility);
		mDepartmentSelector = (Button) mParentActivity
				.findViewById(R.id.select_department);
		mPracticeSelector = (Button) mParentActivity
				.findViewById(R.id.select_practice);
		mLabelSelector = (Button) mParentActivity
				.findViewById(R.id.select_level);
		mLabelStar = (Button) mParentActivity.findViewById(R.id.star_level);
		mPhoneBookSelector = (Button) mParentActivity
				.findViewById(R.id.select_phonebook);

		mFilterDone.setOnClickListener(this);
		mAvailibilitySelector.setOnClickListener(this);
		mPracticeSelector.setOnClickListener(this);
		mDepartmentSelector.setOnClickListener(this);
		mLabelSelector.setOnClickListener(this);
		mLabelStar.setOnClickListener(this);
		mPhoneBookSelector.setOnClickListener(this);

		mAvailabilityLayout = (RelativeLayout) mParentActivity
				.findViewById(R.id.availability_filter);
		mPraticeLayout = (RelativeLayout) mParentActivity
				.findViewById(R.id.practice_filter);
		mDeptSelectLayout = (RelativeLayout) mParentActivity
				.findViewById(R.id.deparment_filter);
		mLabelLayout = (RelativeLayout) mParentActivity
				.findViewById(R.id.label_filter_layout);
		mPhoneBookLayout = (RelativeLayout) mParentActivity
				.findViewById(R.id.phonebook_layout);

		mAvailability = (View) mParentActivity
				.findViewById(R.id.selected_availability);
		mDepartment = (View) mParentActivity
				.findViewById(R.id.seleced_department);
		mPractice = (View) mParentActivity.findViewById(R.id.selected_practice);
		mLabel = (View) mParentActivity.findViewById(R.id.selected_level);
		mPhoneBook = (View) mParentActivity
				.findViewById(R.id.selected_phonebook);

		// The phone book row is shown only when the AnyDoc license is enabled and not expired and
		// the contact type is neither 2 nor 3; in every other case it is hidden.
		if (MCLicenseManager.isAnyDocEnabled()
				&& !MCLicenseManager.isAnyDocExpired()) {
			if (mContactType == 3
					|| mContactType == 2) {
				mPhoneBookLayout.setVisibility(View.GONE);
			} else {
				mPhoneBookLayout.setVisibility(View.VISIBLE);
			}

		} else {
			mPhoneBookLayout.setVisibility(View.GONE);
		}

		// The practice row is hidden in unify mode or in the mixed unify mode, so practice
		// selection is not offered there.
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
			mPraticeLayout.setVisibility(View.GONE);
		}

		// Falls back to the stored filter when none was supplied; if storage is unavailable the
		// exception is printed and the filter stays null, so no chips are drawn.
		if (mContactFilterSetting == null) {
			try {
				mContactFilterSetting = MobileCare.getMCStorage()
						.getSearchFilter();
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}

		}
		// Chips are rendered only when MCUtil.hasValue accepts the filter; otherwise every row
		// keeps whatever its layout contains.
		if (MCUtil.hasValue(mContactFilterSetting)) {
			setFilterView(mContactFilterSetting);
		}

		// Placed after the earlier visibility rules on purpose: for type 7 the IPBX license alone
		// decides whether the phone book row shows, replacing the AnyDoc-based choice.
		if (mContactType == 7) {
			if (MCLicenseManager.isIPBXEnabled()
					&& !MCLicenseManager.isIPBXExpired()) {
				mPhoneBookLayout.setVisibility(View.VISIBLE);
			} else {
				mPhoneBookLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Rebuilds all five chip rows from the given filter, one category after another; each builder
	 * clears its own row first.
	 */
	private void setFilterView(AddressbookSearchFilter contactFilter) {
		setAvailibilityView(contactFilter);
		setDepartmentView(contactFilter);
		setPracticeView(contactFilter);
		setLabelView(contactFilter);
		setPhoneBookView(contactFilter);

	}

	/**
	 * Clears the availability row and adds up to two chips, one when getOnCallOnly() is 1 and one
	 * when getAvailableOnly() is 1; any other value adds none. Each chip carries a cross icon as
	 * its right compound drawable, and its handler resets the flag to 0 and removes just that chip
	 * view without rebuilding the row.
	 */
	private void setAvailibilityView(final AddressbookSearchFilter contactFilter) {

		((LinearLayout) mAvailability).removeAllViews();

		// Only the exact value 1 counts as set, matching the 1 written by the availability popup
		// and the 0 written by the cross handler.
		if (contactFilter.getOnCallOnly() == 1) {
			final TextView itemView = new TextView(mParentActivity);
			itemView.setText(R.string.oncall);
			itemView.setTextColor(getResources().getColor(
					R.color.contact_filter_color));
			itemView.setCompoundDrawablePadding(5);
			itemView.setBackgroundResource(R.drawable.contact_filter_border);
			itemView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					(mParentActivity.getResources().getDrawable(
							R.drawable.cross_icon)), null);
			// Full-width, wrap-height params so each chip spans the row and sits on its own line
			// inside the LinearLayout.
			itemView.setLayoutParams(new LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout) mAvailability).addView(itemView);

			TextView view = new TextView(mParentActivity);
			// An empty TextView of 10 pixels height (setHeight takes pixels) serves as the gap
			// below each chip.
			view.setHeight(10);

			((LinearLayout) mAvailability).addView(view);
			// The cross icon set above as the right compound drawable is what the user taps; the
			// onDrawableTouch override clears the flag on the shared filter and returns true to
			// consume the touch.
			itemView.setOnTouchListener(new RightDrawableOnTouchListener(
					itemView) {

				@Override
				public boolean onDrawableTouch(final MotionEvent event) {
					contactFilter.setOnCallOnly(0);
					((LinearLayout) mAvailability).removeView(itemView);
					return true;
				}

			});

		}

		if (contactFilter.getAvailableOnly() == 1) {
			final TextView itemView = new TextView(mParentActivity);
			itemView.setText(R.string.available);
			itemView.setTextColor(getResources().getColor(
					R.color.contact_filter_color));
			itemView.setCompoundDrawablePadding(5);
			itemView.setBackgroundResource(R.drawable.contact_filter_border);
			itemView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					(mParentActivity.getResources().getDrawable(
							R.drawable.cross_icon)), null);
			itemView.setLayoutParams(new LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout) mAvailability).addView(itemView);

			TextView view = new TextView(mParentActivity);
			view.setHeight(10);
			((LinearLayout) mAvailability).addView(view);
			itemView.setOnTouchListener(new RightDrawableOnTouchListener(
					itemView) {

				@Override
				public boolean onDrawableTouch(final MotionEvent event) {
					contactFilter.setAvailableOnly(0);
					((LinearLayout) mAvailability).removeView(itemView);
					return true;
				}

			});

		}

	}

	/**
	 * Shows one phone book chip when getPhoneBook() is positive; tapping its cross sets the value
	 * to 0 and removes the chip, while the spacer added after it stays in the row.
	 */
	private void setPhoneBookView(final AddressbookSearchFilter contactFilter) {

		((LinearLayout) mPhoneBook).removeAllViews();

		if (contactFilter.getPhoneBook() > 0) {
			final TextView itemView = new TextView(mParentActivity);
			itemView.setText(R.string.phonebook);
			itemView.setTextColor(getResources().getColor(
					R.color.contact_filter_color));
			itemView.setCompoundDrawablePadding(5);
			itemView.setBackgroundResource(R.drawable.contact_filter_border);
			itemView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					(mParentActivity.getResources().getDrawable(
							R.drawable.cross_icon)), null);
			itemView.setLayoutParams(new LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout) mPhoneBook).addView(itemView);

			TextView view = new TextView(mParentActivity);
			view.setHeight(10);
			((LinearLayout) mPhoneBook).addView(view);
			itemView.setOnTouchListener(new RightDrawableOnTouchListener(
					itemView) {

				@Override
				public boolean onDrawableTouch(final MotionEvent event) {
					contactFilter.setPhoneBook(0);
					((LinearLayout) mPhoneBook).removeView(itemView);
					return true;
				}

			});

		}

	}

	/**
	 * Builds one chip per id in getDepartmentIds(), looking each name up in storage. Removing a
	 * chip strips its id from the array and calls this method again, so the whole row, spacers
	 * included, is regenerated from the updated filter. An empty array yields an empty row.
	 */
	private void setDepartmentView(final AddressbookSearchFilter contactFilter) {

		((LinearLayout) mDepartment).removeAllViews();

		for (int deptId : contactFilter.getDepartmentIds()) {
			final TextView itemView = new TextView(mParentActivity);

			try {
				String departmentName = MobileCare.getMCStorage()
						.getDepartmentName(deptId);
				// A department id that resolves to an empty name still gets a chip and spacer, but
				// the chip is hidden. If storage is unavailable the chip is added with no text.
				if (departmentName.equals("")) {
					itemView.setVisibility(View.GONE);

				} else {
					itemView.setText(departmentName);

				}

			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			itemView.setTextColor(getResources().getColor(
					R.color.contact_filter_color));

			// The chip's view id carries the department id so the cross handler knows which value
			// to remove. For example, department 42 gets view id 42, and its cross removes 42 from
			// the array.
			itemView.setId(deptId);

			itemView.setCompoundDrawablePadding(5);
			itemView.setSingleLine(true);
			itemView.setEllipsize(TextUtils.TruncateAt.END);
			itemView.setBackgroundResource(R.drawable.contact_filter_border);
			itemView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					(mParentActivity.getResources().getDrawable(
							R.drawable.cross_icon)), null);
			itemView.setLayoutParams(new LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout) mDepartment).addView(itemView);

			TextView view = new TextView(mParentActivity);
			view.setHeight(10);
			((LinearLayout) mDepartment).addView(view);

			itemView.setOnTouchListener(new RightDrawableOnTouchListener(
					itemView) {

				@Override
				public boolean onDrawableTouch(final MotionEvent event) {
					// removeVluefromIntArray returns the array with the chip's id taken out. It is
					// stored back before the row is rebuilt, so the rebuild sees the shorter list.
					contactFilter.setDepartmentIds(MCUtil
							.removeVluefromIntArray(
									contactFilter.getDepartmentIds(),
									itemView.getId()));
					setDepartmentView(contactFilter);
					return true;
				}

			});

		}

	}

	/**
	 * Same pattern as setDepartmentView, but for practice ids and practice names: hidden chip for
	 * an empty name, view id equal to the practice id, and a full row rebuild after a cross tap.
	 */
	private void setPracticeView(final AddressbookSearchFilter contactFilter) {
		((LinearLayout) mPractice).removeAllViews();

		for (int practiceId : contactFilter.getPracticeIds()) {
			final TextView itemView = new TextView(mParentActivity);
			try {
				String practiceName = MobileCare.getMCStorage()
						.getPracticeName(practiceId);
				if (practiceName.equals("")) {
					itemView.setVisibility(View.GONE);

				} else {

					itemView.setText(practiceName);
				}

			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			itemView.setTextColor(getResources().getColor(
					R.color.contact_filter_color));
			itemView.setId(practiceId);
			itemView.setSingleLine(true);
			itemView.setEllipsize(TextUtils.TruncateAt.END);
			itemView.setCompoundDrawablePadding(5);
			itemView.setBackgroundResource(R.drawable.contact_filter_border);
			itemView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					(mParentActivity.getResources().getDrawable(
							R.drawable.cross_icon)), null);
			itemView.setLayoutParams(new LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout) mPractice).addView(itemView);

			TextView view = new TextView(mParentActivity);
			view.setHeight(10);
			((LinearLayout) mPractice).addView(view);

			itemView.setOnTouchListener(new RightDrawableOnTouchListener(
					itemView) {

				@Override
				public boolean onDrawableTouch(final MotionEvent event) {
					contactFilter.setPracticeIds(MCUtil
							.removeVluefromIntArray(
									contactFilter.getPracticeIds(),
									itemView.getId()));
					setPracticeView(contactFilter);
					return true;
				}

			});

		}

	}

	/**
	 * Unlike the other builders, this one returns without clearing the row when the filter or its
	 * label array is null, so existing chips stay on screen in that case.
	 */
	private void setLabelView(final AddressbookSearchFilter contactFilter) {
		if (contactFilter == null || contactFilter.getLabelIds() == null) {
			return;

		}
		int[] labelIds = contactFilter.getLabelIds();
		((LinearLayout) mLabel).removeAllViews();
		for (int labelId : labelIds) {
			final TextView itemView = new TextView(mParentActivity);
			ContactLabel label;
			// The whole chip setup sits inside the try, so when storage is unavailable that label
			// gets no chip or spacer at all rather than an empty one.
			try {
				label = MobileCare.getMCStorage().getLabel(labelId);
				itemView.setId(labelId);
				itemView.setSingleLine(true);

				itemView.setEllipsize(TextUtils.TruncateAt.END);

				itemView.setCompoundDrawablePadding(5);
				// Text, colors, border and cross icon all come from the label, and a null label
				// leaves the chip hidden.
				setLabelBackgroundView(label, itemView);
				itemView.setLayoutParams(new LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				((LinearLayout) mLabel).addView(itemView);

				TextView view = new TextView(mParentActivity);
				view.setHeight(10);
				((LinearLayout) mLabel).addView(view);

				itemView.setOnTouchListener(new RightDrawableOnTouchListener(
						itemView) {

					@Override
					public boolean onDrawableTouch(final MotionEvent event) {
						contactFilter.setLabelIds(MCUtil
								.removeVluefromIntArray(
										contactFilter.getLabelIds(),
										itemView.getId()));
						// The same recursive rebuild as departments and practices, so the row
						// always mirrors getLabelIds() after a removal.
						setLabelView(contactFilter);

						return true;
					}

				});

			} catch (UnavailableStorageException e) {
				e.printStackTrace();

			}

		}

	}

	/**
	 * Maps the label's color id to a text color, a border drawable and a cross icon for cases 0 to
	 * 8. For example, color id 3 gives purple text, the purple border and purple_cross. Case 6
	 * pairs the orange text and border with yellow_cross. Any other id keeps the default look and
	 * a null drawable, so such a chip has no cross to tap.
	 */
	private void setLabelBackgroundView(ContactLabel label, TextView itemView) {
		Drawable drawable = null;
		// A label missing from storage produces a hidden chip; its spacer is still added by
		// setLabelView.
		if (label == null) {
			itemView.setVisibility(View.GONE);

		} else {

			itemView.setText(label.getLabelName());
			switch (label.getLabelColorId()) {
			case 0:

				itemView.setTextColor(getResources().getColor(R.color.green));
				itemView.setBackgroundResource(R.drawable.filter_border_green);
				drawable = (mParentActivity.getResources()
						.getDrawable(R.drawable.green_cross));
				break;
			case 1:

				itemView.setTextColor(getResources().getColor(
						R.color.steel_green));
				itemView.setBackgroundResource(R.drawable.filter_border_steel_green);
				drawable = (mParentActivity.getResources()
						.getDrawable(R.drawable.steel_green_cross));

				break;
			case 2:

				itemView.setTextColor(getResources().getColor(R.color.royal_blue));
				itemView.setBackgroundResource(R.drawable.filter_border_sky_blue);
				drawable = (mParentActivity.getResources()
						.getDrawable(R.drawable.royal_blue_cross));
				break;
			case 3:

				itemView.setTextColor(getResources().getColor(R.color.purple));
				itemView.setBackgroundResource(R.drawable.filter_border_purple);
				drawable = (mParentActivity.getResources().getDrawable(
						R.drawable.purple_cross));
				break;

			case 4:
				itemView.setTextColor(getResources().getColor(
						R.color.steel_blue));
				itemView.setBackgroundResource(R.drawable.filter_border_steel_blue);
				drawable = (mParentActivity.getResources().getDrawable(
						R.drawable.steel_blue_cross));
				break;

			case 5:
				itemView.setTextColor(getResources().getColor(R.color.orange));
				itemView.setBackgroundResource(R.drawable.filter_border_orange);
				drawable = (mParentActivity.getResources().getDrawable(
						R.drawable.orange_cross));

				break;

			case 6:
				itemView.setTextColor(getResources().getColor(R.color.orange));
				itemView.setBackgroundResource(R.drawable.filter_border_orange);
				drawable = (mParentActivity.getResources().getDrawable(
						R.drawable.yellow_cross));
				break;

			case 7:
				itemView.setTextColor(getResources().getColor(R.color.red));
				itemView.setBackgroundResource(R.drawable.filter_border_red);
				drawable = (mParentActivity.getResources().getDrawable(
						R.drawable.red_cross));
				break;

			case 8:
				itemView.setTextColor(getResources().getColor(R.color.grey));
				itemView.setBackgroundResource(R.drawable.filter_border_grey);
				drawable = (mParentActivity.getResources().getDrawable(
						R.drawable.cross_icon));
				break;

			default:
				break;
			}
			// Applied once after the switch, so an unmatched color id clears the right drawable by
			// passing null.
			itemView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.ic_tablet_header_left:

			// mHeaderCallback is called here without a null check, so this relies on the host
			// activity implementing OnHeaderButtonTapListener.
			mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);

			break;

		case R.id.ic_tablet_header_right:

			mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_right);

			break;

		case R.id.ic_tablet_header_right_most:

			break;
		case R.id.contact_filter_close:
			if (onFilterCloseCallback != null) {
				onFilterCloseCallback.OnFilterClose();
			}
			break;
		case R.id.contact_filter_done:

			// The search string is emptied first, so the submitted filter carries only the
			// criteria chosen on this screen.
			mContactFilterSetting.setSearchString("");

			// Phone book selected with other criteria present: the user is asked, and the early
			// return leaves saving to the dialog's yes handler. Phone book with nothing else: the
			// other criteria are cleared anyway and the list is told to show the phone book. No
			// phone book: that flag is reset.
			if (mContactFilterSetting.getPhoneBook() > 0) {
				if (mContactFilterSetting.isSystemContactFilterset()) {
					showPBSelectConfirmation();
					return;
				} else {
					ContactListFragment.sIsShowingPB = true;
					removeAllFiltersExceptPhoneBook();

				}
			} else {
				ContactListFragment.sIsShowingPB = false;
			}

			// THREAD_POOL_EXECUTOR lets the save run concurrently with other tasks instead of
			// queuing on the default serial executor.
			new SetContactFilter(mContactType).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, mContactFilterSetting);

			break;

		case R.id.select_availibility:

			String[] availabilities;

			// The on-call choice is offered only in app mode 0 for a user with on-call integration
			// whose presence license is enabled and not expired. Otherwise the list holds
			// "available" alone.
			if (MobileCare.getAppMode() == 0
					&& MobileCare.getAppUser().isOnCallIntegrated()
					&& MCLicenseManager.isOnCallPresenceEnabled()
					&& !MCLicenseManager.isPresenceExpired()) {

				availabilities = new String[] {
						actContext.getString(R.string.oncall),
						actContext.getString(R.string.available) };
			} else {
				availabilities = new String[] { actContext
						.getString(R.string.available) };
			}

			// The popup anchor is the row's left edge at its vertical middle, in window
			// coordinates, and its width is the row's width. For example, a row at (0, 300) that
			// is 80 high and 600 wide gives point (0, 340) and a 600-wide popup on tablets.
			int[] loc = new int[2];
			mAvailabilityLayout.getLocationInWindow(loc);
			int totalheight = mAvailabilityLayout.getHeight();
			int totalWidth = mAvailabilityLayout.getRight()
					- mAvailabilityLayout.getLeft();
			Point point = new Point();
			point.x = loc[0];
			point.y = loc[1] + ((totalheight) / 2);
			allAvailablityPopup(availabilities, point, totalWidth);

			break;

		case R.id.select_department:
			new GetDepartmentList().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			break;

		case R.id.select_practice:

			new GetPracticeList().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

			break;

		case R.id.select_level:

			new GetLabelList()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

			break;

		// Adds the label stored under the name "Favorite" unless its id is already selected, then
		// rebuilds the label row. If no such label exists, the unchanged array is written back and
		// redrawn. A storage failure is ignored, so the tap has no effect.
		case R.id.star_level:
			try {
				boolean check = false;
				int[] ids = mContactFilterSetting.getLabelIds();
				// The Favorite label is fetched again on every pass of this loop; check only turns
				// true when one of the selected ids equals its id.
				for (int id : ids) {
					ContactLabel label = MobileCare.getMCStorage().getLabel(
							"Favorite");
					if (label != null && id == label.getLabelId()) {
						check = true;

					}

				}
				if (!check) {
					int[] labelIds = mContactFilterSetting.getLabelIds();
					ContactLabel label = MobileCare.getMCStorage().getLabel(
							"Favorite");
					if (label != null) {
						labelIds = MCUtil.addValueintoIntArray(labelIds,
								label.getLabelId());

					}
					mContactFilterSetting.setLabelIds(labelIds);
					setLabelView(mContactFilterSetting);
				}

			} catch (UnavailableStorageException e) {

			}

			break;

		case R.id.select_phonebook:

			// The phone book picker always shows a single entry, the localized phone book string.
			phoneBookPopup(new String[] { actContext
					.getString(R.string.phonebook) });

			break;

		default:
			break;

		}
	}

	/**
	 * Yes dismisses the dialog, clears every criterion except the phone book, marks the contact
	 * list as showing the phone book and saves the filter. No only dismisses it and clears that
	 * mark. The filter keeps all its criteria and nothing is saved.
	 */
	private void showPBSelectConfirmation() {
		final MCCustomDialog alertDialog = new MCCustomDialog(mParentActivity,
				MCCustomDialog.ACTION_DIALOG, true,
				R.string.select_pb_title, R.string.select_pb_text);
		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);

		alertDialog.setOnConfirmationListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				ContactListFragment.sIsShowingPB = true;
				removeAllFiltersExceptPhoneBook();
				new SetContactFilter(mContactType).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, mContactFilterSetting);
			}
		});

		alertDialog.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				ContactListFragment.sIsShowingPB = false;
			}
		});

		alertDialog.show();

	}

	/**
	 * Zeros the availability flags and empties the department, label, patient and practice arrays.
	 * The patient array is not shown on this screen. It then clears the four matching chip rows,
	 * so only the phone book chip remains visible.
	 */
	private void removeAllFiltersExceptPhoneBook() {
		mContactFilterSetting.setAvailableOnly(0);
		mContactFilterSetting.setDepartmentIds(new int[0]);
		mContactFilterSetting.setLabelIds(new int[0]);
		mContactFilterSetting.setOnCallOnly(0);
		mContactFilterSetting.setPatientId(new String[0]);
		mContactFilterSetting.setPracticeIds(new int[0]);

		if (mAvailability != null) {
			((LinearLayout) mAvailability).removeAllViews();
		}
		if (mDepartment != null) {
			((LinearLayout) mDepartment).removeAllViews();
		}
		if (mPractice != null) {
			((LinearLayout) mPractice).removeAllViews();
		}
		if (mLabel != null) {
			((LinearLayout) mLabel).removeAllViews();
		}
	}

	/**
	 * Opens a focusable list of departments to pick from. On tablets it has the row's width and
	 * sits at the anchor point; on phones it spans the screen width at the bottom. A non-null
	 * background together with setOutsideTouchable lets a touch outside the popup dismiss it.
	 */
	private void allDepatrmentPopup(final ArrayList<Department> result,
			Point p, int width) {

		LayoutInflater layoutInflater = (LayoutInflater) mParentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(
				R.layout.cont_filter_selection_screen, null);

		if (MobileCare.sIsTablet) {
			mDepartmentPopup = new PopupWindow(layout, width,
					LayoutParams.WRAP_CONTENT, true);
		} else {
			mDepartmentPopup = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}

		mDepartmentPopup.setBackgroundDrawable(new BitmapDrawable());
		mDepartmentPopup.setOutsideTouchable(true);

		if (MobileCare.sIsTablet) {
			mDepartmentPopup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x,
					p.y);
		} else {
			mDepartmentPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		}

		// R.layout.cont_filter_selection_screen is shared by every picker in this class; each
		// fills its filter_list with a different adapter and relabels its filter_selection_done
		// header.
		mAllDepatrmentList = (ListView) layout.findViewById(R.id.filter_list);

		mDepartmentAdapter = new MCDepartmentAdapter(mParentActivity, result);
		mAllDepatrmentList.setAdapter(mDepartmentAdapter);
		mAllDepatrmentList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						MCUtil.performClickVibrate();
						mContactFilterSetting.setDepartmentIds(MCUtil
								.addValueintoIntArray(
										mContactFilterSetting
												.getDepartmentIds(),
										result.get(pos).getDepartmentId()));
						setDepartmentView(mContactFilterSetting);
						mDepartmentPopup.dismiss();

					}
				});

		// The done view serves as a back header here, with a left arrow and the category title.
		// Tapping it closes the popup without changing the filter.
		mDeptSelectionDone = (TextView) layout.findViewById(R.id.filter_selection_done);
		
		Drawable icon = getResources().getDrawable(R.drawable.arrow_back_black);

		mDeptSelectionDone.setCompoundDrawablesWithIntrinsicBounds(icon, null,
				null, null);
		mDeptSelectionDone.setText(R.string.department);
		mDeptSelectionDone.setCompoundDrawablePadding(10);
		
		mDeptSelectionDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mDepartmentPopup.dismiss();
			}
		});

	}

	private void allPracticePopup(final ArrayList<ContactPractice> result,
			Point p, int width) {

		LayoutInflater layoutInflater = (LayoutInflater) mParentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(
				R.layout.cont_filter_selection_screen, null);

		if (MobileCare.sIsTablet) {
			mPracticePopup = new PopupWindow(layout, width,
					LayoutParams.WRAP_CONTENT, true);
		} else {
			mPracticePopup = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}

		mPracticePopup.setBackgroundDrawable(new BitmapDrawable());
		mPracticePopup.setOutsideTouchable(true);
		if (MobileCare.sIsTablet) {
			mPracticePopup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, p.y);
		} else {
			mPracticePopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		}

		mPracticeList = (ListView) layout.findViewById(R.id.filter_list);

		mPracticeAdapter = new MCPracticeAdapter(mParentActivity, result);
		mPracticeList.setAdapter(mPracticeAdapter);
		mPracticeList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						MCUtil.performClickVibrate();
						mContactFilterSetting.setPracticeIds(MCUtil
								.addValueintoIntArray(
										mContactFilterSetting
												.getPracticeIds(),
										result.get(pos).getPracticeId()));

						setPracticeView(mContactFilterSetting);
						mPracticePopup.dismiss();
					}
				});
		mPracticeSelectionDone = (TextView) layout
				.findViewById(R.id.filter_selection_done);
		
		Drawable icon = getResources().getDrawable(R.drawable.arrow_back_black);

		mPracticeSelectionDone.setCompoundDrawablesWithIntrinsicBounds(icon, null,
				null, null);
		mPracticeSelectionDone.setText(R.string.practice);
		mPracticeSelectionDone.setCompoundDrawablePadding(10);
		mPracticeSelectionDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mPracticePopup.dismiss();
			}
		});

	}

	/**
	 * Same layout and dismissal rules as the other pickers, except that on tablets the popup is
	 * given a fixed height of width minus 50. For example, a 600-wide row gives a 600 by 550
	 * popup.
	 */
	public void showLabelPopup(final ArrayList<ContactLabel> result, Point p,
			int width) {

		LayoutInflater layoutInflater = (LayoutInflater) mParentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(
				R.layout.cont_filter_selection_screen, null);

		if (MobileCare.sIsTablet) {
			mLabelPopup = new PopupWindow(layout, width,
					(width - 50), true);
		} else {
			mLabelPopup = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}

		mLabelPopup.setBackgroundDrawable(new BitmapDrawable());
		mLabelPopup.setOutsideTouchable(true);
		// Displaying the popup at the specified location, + offsets.

		if (MobileCare.sIsTablet) {
			mLabelPopup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, p.y);
		} else {
			mLabelPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		}

		mAllLabelList = (ListView) layout.findViewById(R.id.filter_list);

		// This adapter, unlike the others, also receives the ListView it backs.
		mLabelAdapter = new MCLabelListAdapter(mParentActivity, result,
				mAllLabelList);
		mAllLabelList.setAdapter(mLabelAdapter);
		mAllLabelList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						MCUtil.performClickVibrate();

						// Appends the chosen label's id from the pruned list, then rebuilds the
						// chips so the new label appears with its color styling.
						mContactFilterSetting.setLabelIds(MCUtil
								.addValueintoIntArray(
										mContactFilterSetting
												.getLabelIds(), result.get(
												pos).getLabelId()));
						setLabelView(mContactFilterSetting);
						mLabelPopup.dismiss();
					}
				});

		mLabelHeaderBack = (TextView) layout
				.findViewById(R.id.filter_selection_done);
		
		Drawable icon = getResources().getDrawable(R.drawable.arrow_back_black);

		mLabelHeaderBack.setCompoundDrawablesWithIntrinsicBounds(icon, null,
				null, null);

		mLabelHeaderBack.setText(R.string.label);

		mLabelHeaderBack.setCompoundDrawablePadding(10);

		mLabelHeaderBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mLabelPopup.dismiss();
			}
		});

	}

	/**
	 * setImageResource(0) clears the image on each of the nine color swatch buttons.
	 */
	private void removeAllBorder() {
		mSteelGreen.setImageResource(0);
		mGreen.setImageResource(0);
		mSkyBlue.setImageResource(0);
		mPurple.setImageResource(0);
		mSteelBlue.setImageResource(0);
		mOrange.setImageResource(0);
		mYellow.setImageResource(0);
		mRed.setImageResource(0);
		mGray.setImageResource(0);

	}

	/**
	 * The availability picker reuses the same popup layout and placement rules as the department
	 * picker.
	 */
	private void allAvailablityPopup(final String[] result, Point p, int width) {

		LayoutInflater layoutInflater = (LayoutInflater) mParentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(
				R.layout.cont_filter_selection_screen, null);

		if (MobileCare.sIsTablet) {
			mAvailabilityPopup = new PopupWindow(layout, width,
					LayoutParams.WRAP_CONTENT, true);
		} else {
			mAvailabilityPopup = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}

		mAvailabilityPopup.setBackgroundDrawable(new BitmapDrawable());
		mAvailabilityPopup.setOutsideTouchable(true);

		if (MobileCare.sIsTablet) {
			mAvailabilityPopup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x,
					p.y);
		} else {
			mAvailabilityPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		}

		mAllAvailabilityList = (ListView) layout.findViewById(R.id.filter_list);

		mAvailabilityAdapter = new MCAvailabilityAdapter(mParentActivity,
				result);
		mAllAvailabilityList.setAdapter(mAvailabilityAdapter);
		mAllAvailabilityList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						MCUtil.performClickVibrate();

						// Cases 0 and 1 run identical code: the choice is made by comparing the
						// row's text with the localized on-call and available strings, so the
						// handler works whether the list has one entry or two. For example, in the
						// one-entry list pos 0 is "available", which sets getAvailableOnly() to 1.
						// A position above 1 sets nothing but still closes the popup.
						switch (pos) {

						case 0:
							String s = result[pos];

							if (s.equals(actContext.getString(R.string.oncall))) {

								mContactFilterSetting.setOnCallOnly(1);

							} else if (s.equals(actContext
									.getString(R.string.available))) {

								mContactFilterSetting.setAvailableOnly(1);
							}
							setAvailibilityView(mContactFilterSetting);

							break;

						case 1:
							String avail = result[pos];

							if (avail.equals(actContext
									.getString(R.string.oncall))) {

								mContactFilterSetting.setOnCallOnly(1);

							} else if (avail.equals(actContext
									.getString(R.string.available))) {

								mContactFilterSetting.setAvailableOnly(1);
							}
							setAvailibilityView(mContactFilterSetting);

							break;

						}
						mAvailabilityPopup.dismiss();

					}
				});

		mAvailabilitySelectionDone = (TextView) layout
				.findViewById(R.id.filter_selection_done);
		
		Drawable icon = getResources().getDrawable(R.drawable.arrow_back_black);

		mAvailabilitySelectionDone.setCompoundDrawablesWithIntrinsicBounds(icon, null,
				null, null);
		
		mAvailabilitySelectionDone.setText(R.string.availability);
		mAvailabilitySelectionDone.setCompoundDrawablePadding(10);
		mAvailabilitySelectionDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mAvailabilityPopup.dismiss();
			}
		});

	}

	/**
	 * Works out its own anchor from the phone book row instead of receiving one, then builds the
	 * popup like the other pickers.
	 */
	private void phoneBookPopup(final String[] result) {

		LayoutInflater layoutInflater = (LayoutInflater) mParentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(
				R.layout.cont_filter_selection_screen, null);

		int[] loc = new int[2];
		mPhoneBookLayout.getLocationInWindow(loc);
		int totalheight = mPhoneBookLayout.getHeight();
		int totalWidth = mPhoneBookLayout.getRight()
				- mPhoneBookLayout.getLeft();
		Point point = new Point();
		point.x = loc[0];
		point.y = loc[1] + totalheight / 2;

		if (MobileCare.sIsTablet) {
			mPhoneBookPopup = new PopupWindow(layout, totalWidth,
					LayoutParams.WRAP_CONTENT, true);
		} else {
			mPhoneBookPopup = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}

		mPhoneBookPopup.setBackgroundDrawable(new BitmapDrawable());
		mPhoneBookPopup.setOutsideTouchable(true);

		if (MobileCare.sIsTablet) {
			mPhoneBookPopup.showAtLocation(layout, Gravity.NO_GRAVITY, point.x,
					point.y);
		} else {
			mPhoneBookPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		}

		mPhoneBookList = (ListView) layout.findViewById(R.id.filter_list);

		mPhoneBookAdapter = new MCPhoneBookAdapter(mParentActivity, result);
		mPhoneBookList.setAdapter(mPhoneBookAdapter);
		mPhoneBookList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						MCUtil.performClickVibrate();

						// Any row sets the flag to 1 regardless of pos; the list has only the one
						// phone book entry.
						mContactFilterSetting.setPhoneBook(1);
						setPhoneBookView(mContactFilterSetting);

						mPhoneBookPopup.dismiss();
					}
				});

		mPhoneBookSelectionDone = (TextView) layout
				.findViewById(R.id.filter_selection_done);
		
		Drawable icon = getResources().getDrawable(R.drawable.arrow_back_black);

		mPhoneBookSelectionDone.setCompoundDrawablesWithIntrinsicBounds(icon, null,
				null, null);
		
		mPhoneBookSelectionDone.setText(R.string.phoneBook);
		mPhoneBookSelectionDone.setCompoundDrawablePadding(10);
		mPhoneBookSelectionDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();

				mPhoneBookPopup.dismiss();
			}
		});

	}

	/**
	 * Loads all departments from storage off the UI thread, and returns null when storage is
	 * unavailable because deptList is never assigned. onPostExecute then does nothing for a null
	 * or empty result. Otherwise it removes already-selected departments and either opens the
	 * picker anchored on the department row or shows a toast that none are left.
	 */
	public class GetDepartmentList extends
			AsyncTask<String, Void, ArrayList<Department>> {
		ArrayList<Department> deptList;

		@Override
		protected ArrayList<Department> doInBackground(String... params) {

			try {
				deptList = MobileCare.getMCStorage().getDepartmentList();

			} catch (UnavailableStorageException e) {

				e.printStackTrace();
			}

			return deptList;

		}

		@Override
		protected void onPostExecute(ArrayList<Department> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				int[] selectedDept = mContactFilterSetting.getDepartmentIds();
				ArrayList<Integer> list = new ArrayList<Integer>();
				// Gathers the list index of every selected department; a department id that
				// appears more than once in the list contributes each of its indexes.
				for (Integer dept : selectedDept) {
					for (int i = 0; i < result.size(); i++) {
						if (dept == result.get(i).getDepartmentId()) {
							list.add(i);
						}
					}
				}
				// Indexes are removed from highest to lowest so that earlier removals never shift
				// the later ones. For example, indexes [1, 4] remove 4 first and then 1, leaving
				// every other department in place.
				Collections.sort(list);
				Collections.reverse(list);

				for (Integer x : list) {
					// The (int) cast selects ArrayList.remove(int index) rather than
					// remove(Object), which would look for a matching Integer element instead.
					result.remove((int) x);

				}

				if (result.size() > 0) {

					int[] loc = new int[2];
					mDeptSelectLayout.getLocationInWindow(loc);
					int totalheight = mDeptSelectLayout.getHeight();
					int totalWidth = mDeptSelectLayout.getRight()
							- mDeptSelectLayout.getLeft();
					Point point = new Point();
					point.x = loc[0];
					point.y = loc[1] + (totalheight) / 2;

					allDepatrmentPopup(result, point, totalWidth);

				} else
					Toast.makeText(mParentActivity, R.string.no_department_msg,
							Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Practice counterpart of GetDepartmentList. A null or empty list does nothing; if every
	 * practice is already selected, a toast says none are left; otherwise the picker opens
	 * anchored on the practice row.
	 */
	public class GetPracticeList extends
			AsyncTask<String, Void, ArrayList<ContactPractice>> {
		ArrayList<ContactPractice> practiceList;

		@Override
		protected ArrayList<ContactPractice> doInBackground(String... params) {
			try {

				practiceList = MobileCare.getMCStorage().getPracticeList();
			} catch (UnavailableStorageException e) {

				e.printStackTrace();
			}

			return practiceList;

		}

		@Override
		protected void onPostExecute(ArrayList<ContactPractice> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {

				int[] selectedPractice = mContactFilterSetting.getPracticeIds();
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (Integer practice : selectedPractice) {
					for (int i = 0; i < result.size(); i++) {
						if (practice == result.get(i).getPracticeId()) {
							list.add(i);
						}
					}
				}
				Collections.sort(list);
				Collections.reverse(list);

				for (Integer x : list) {
					result.remove((int) x);

				}
				if (result.size() > 0) {
					int[] loc = new int[2];
					mPraticeLayout.getLocationInWindow(loc);
					int totalheight = mPraticeLayout.getHeight();
					int totalWidth = mPraticeLayout.getRight()
							- mPraticeLayout.getLeft();
					Point point = new Point();
					point.x = loc[0];
					point.y = loc[1] + (totalheight) / 2;
					allPracticePopup(result, point, totalWidth);

				} else {
					Toast.makeText(mParentActivity, R.string.no_practice_left,
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Label counterpart of the department loader, with different feedback. A null or empty list
	 * shows a toast that no labels exist; when every label is already selected, a toast says all
	 * labels are set. Otherwise the picker opens anchored on the label row.
	 */
	public class GetLabelList extends
			AsyncTask<String, Void, ArrayList<ContactLabel>> {
		ArrayList<ContactLabel> labelList;

		@Override
		protected ArrayList<ContactLabel> doInBackground(String... params) {

			try {
				labelList = MobileCare.getMCStorage().getLabelList();
			} catch (UnavailableStorageException e) {
				e.printStackTrace();
			}
			return labelList;

		}

		@Override
		protected void onPostExecute(ArrayList<ContactLabel> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// Assigned before pruning, but the pruning below removes items from this same list
				// object, so mAvailablelabelList also loses the selected labels.
				mAvailablelabelList = result;
				int[] selectedLabel = mContactFilterSetting.getLabelIds();
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (Integer label : selectedLabel) {
					for (int i = 0; i < result.size(); i++) {
						if (label == result.get(i).getLabelId()) {
							list.add(i);
						}
					}
				}
				Collections.sort(list);
				Collections.reverse(list);

				for (Integer x : list) {
					result.remove((int) x);

				}

				if (result.size() > 0) {
					int[] loc = new int[2];
					mLabelLayout.getLocationInWindow(loc);
					int totalheight = mLabelLayout.getHeight();
					int totalWidth = mLabelLayout.getRight()
							- mLabelLayout.getLeft();
					Point point = new Point();
					point.x = loc[0];
					point.y = loc[1] + (totalheight) / 2;

					showLabelPopup(result, point, totalWidth);

				} else {
					Toast.makeText(actContext,
							R.string.lbl_all_labels_set, Toast.LENGTH_SHORT)
							.show();

				}
			} else {
				Toast.makeText(actContext,
						R.string.lbl_no_label_available,
						Toast.LENGTH_SHORT).show();

			}

		}

	}

	/**
	 * Sends the given label to the server through MCController and, when the reply is "success",
	 * stores it locally. onPostExecute then reports success, adds the label id to the filter and
	 * redraws the chips. For any other result, including null after an exception, it shows the
	 * create-failed message with the label name.
	 */
	public class CreateNewLabel extends
			AsyncTask<ContactLabel, Void, String> {

		String labelName;
		int labelId;
		String status;

		@Override
		protected String doInBackground(ContactLabel... params) {
			// Name and id are captured from the parameter before the server call; the success
			// toast and the id added to the filter use these captured values.
			labelName = params[0].getLabelName();
			labelId = params[0].getLabelId();
			try {

				status = MCController.getInstance().createLabel(params[0]);
				if (status.equals("success")) {
					MobileCare.getMCStorage().insertLabel(params[0]);

				}

			} catch (NetworkException
					| UnavailableStorageException | IOException e) {

				e.printStackTrace();
			}
			return status;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.equals("success")) {
				Toast.makeText(
						mParentActivity,
						actContext.getString(R.string.label) + ' '
								+ labelName + ' '
								+ actContext.getString(R.string.created),
						Toast.LENGTH_SHORT).show();
				mContactFilterSetting.setLabelIds(MCUtil
						.addValueintoIntArray(
								mContactFilterSetting
										.getLabelIds(),
								labelId));
				setLabelView(mContactFilterSetting);

			} else {

				Toast.makeText(
						mParentActivity,
						actContext
								.getString(R.string.msg_cannot_create_label)
								+ ' ' + labelName, Toast.LENGTH_SHORT)
						.show();

			}

		}

	}

	/**
	 * Saves the filter while a progress dialog is shown. Type 3 counts as success at once without
	 * saving, and any type not listed returns null, which takes the error path. On success the
	 * listener receives the filter and type; on any other result the filter's phone book flag is
	 * reset to 0.
	 */
	public class SetContactFilter extends
			AsyncTask<AddressbookSearchFilter, Void, String> {

		/**
		 * A fresh task holds no dialog, so onPreExecute creates and shows one for each save.
		 */
		private MCCustomProgressDialog mPopulateContactDialog;
		private final int contacType;
		private AddressbookSearchFilter newFilter;

		public SetContactFilter(int contactType) {
			contacType = contactType;
		}

		@Override
		protected String doInBackground(AddressbookSearchFilter... params) {

			String status = null;
			try {
				newFilter = params[0];
				// These contact types store the filter on the server and locally
				switch (contacType) {
				case 0:
				case 2:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					status = MCController.getInstance().setSearchFilter(
							newFilter);
					// Local storage is updated only after the server answers "success", so a
					// failed or refused upload leaves the stored filter as it was.
					if (status != null && status.equals("success")) {
						MobileCare.getMCStorage()
								.insertSearchFilter(newFilter);
					}
					break;

				case 3:
					return "success";

				default:
					break;
				}

			} catch (NetworkException | UnavailableStorageException
					| IOException e) {

				e.printStackTrace();
			}
			return status;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPopulateContactDialog == null
					|| !mPopulateContactDialog.isShowing()) {
				mPopulateContactDialog = new MCCustomProgressDialog(
						mParentActivity, false,
						R.string.filter_update_progress);
				mPopulateContactDialog.show();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any exception raised while dismissing the progress dialog is swallowed, so the
			// result handling below always runs.
			try {
				if (mPopulateContactDialog != null
						&& mPopulateContactDialog.isShowing()) {
					mPopulateContactDialog.dismiss();
				}
			} catch (Exception e) {

			}

			if (result != null && result.equals("success")) {
				Toast.makeText(mParentActivity,
						actContext.getString(R.string.lbl_filter_updated),
						Toast.LENGTH_SHORT).show();
				if (onContactFilterSetListener != null) {
					onContactFilterSetListener.onContactFilterSet(newFilter,
							contacType);
				}

			} else {
				// When called from this fragment, newFilter is the same object as
				// mContactFilterSetting, so the failed save also clears the phone book flag on the
				// filter being edited; the phone book chip is not rebuilt here.
				newFilter.setPhoneBook(0);
				Toast.makeText(
						mParentActivity,
						actContext.getString(R.string.filter_err)
								+ actContext.getString(R.string.global_err),
						Toast.LENGTH_SHORT).show();

			}

		}

	}

	/**
	 * Implemented by the host activity, which onAttach picks up; it is called when the close
	 * button is tapped.
	 */
	public interface OnFilterCloseListener {

		void OnFilterClose();

	}

	/**
	 * Implemented by the host activity; it receives the view id of the tapped tablet header
	 * button, either the left or the right one.
	 */
	public interface OnHeaderButtonTapListener {
		void OnHeaderButtonTapped(int id);
	}

}

/*
 * Binds a list of EChartPatient records into patient_list_row views and filters them by name.
 * getView reuses a row view and the holder kept in its tag, then bindView sets the texts and
 * icons, the flag and favourite controls, and a row click handler. That handler's behaviour
 * depends on patientSelectionType, source, isMsgAttachment and license checks. Rows read and
 * change PatientListFragment's static selectedUneditablePatients, selectedEditablePatients and
 * mCurSelPosition, so that state is shared with the fragment. PatientFilter narrows orig into
 * mData and redraws the list.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.MCPatientVitalSigns;
import com.fenranex.aconyx.mc.view.fragments.PatientListFragment;
import com.fenranex.aconyx.mc.view.fragments.StaffAssignmentFragment;
import com.fenranex.aconyx.mcf.echart.EChartPatient;

import java.util.ArrayList;

/**
 * Custom adapter to show the list of Patients
 * Extends the BaseAdapter class.
 * Override the Method to set particular data for each row.
 *
 */
public class MCPatientListAdapter extends BaseAdapter implements Filterable {

    /**
     * Selection modes compared against patientSelectionType; a null type is the plain list mode.
     */
    private static final String PATIENT_SELECTION_STAFF = "PATIENT_SELECTION_STAFF";
    private static final String PATIENT_SELECTION_WORKFLOW = "PATIENT_SELECTION_WORKFLOW";
    private static final String PATIENT_STAFF_SELECTED = "PATIENT_STAFF_SELECTED";
    private final Activity mActivity;
    private final MCPatientAvatarDownloader patientAvtarDownloader;
    private boolean isGroupSelected = false;
    private boolean isFromSearch = false;
    @Nullable
    private String patientSelectionType;
    private OnAdapterRowClickedListener adapterRowClickedListener;
    private PatientListeners.OnPatientSelectedListener mPatientSelCallback;
    private PatientListFragment.OnPatientRowClickListener mPatientFavoriteCallBack;
    private boolean isMsgAttachment = false;
    /**
     * One filter per adapter, created by every constructor and returned by getFilter.
     */
    private PatientFilter filter;
    private String mSearchText;
    /**
     * Rows currently shown. getCount and getView read it, and publishResults replaces it.
     */
    private ArrayList<EChartPatient> mData;
    /**
     * Unfiltered source for PatientFilter; a non-null list passed to a constructor becomes the
     * same object as mData until the first filter publishes.
     */
    private ArrayList<EChartPatient> orig;
    /**
     * Holder of the row getView is building; it is overwritten on every getView call.
     */
    private MCStaticClasses.PatientListHolder listRowHolder;
    /**
     * Static, so each constructor overwrites the inflater shared by all instances with the one
     * from its own activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Only the source constructor sets it. A value equal to StaffAssignmentFragment's simple name
     * hides flag and favourite and opens patient screens in staff mode.
     */
    private String source;

    /**
     * The full constructor: it sets the selection mode, message-attachment mode and both
     * callbacks. The list is kept by reference, not copied.
     */
    public MCPatientListAdapter(Activity mActivity,
                                ArrayList<EChartPatient> isMyPatient,
                                boolean isGroupSelected,
                                boolean isFromSearch,
                                String mSearchText,
                                PatientListFragment.OnPatientRowClickListener mPatientFavoriteCallBack,
                                PatientListeners.OnPatientSelectedListener mPatientSelCallback,
                                @Nullable String patientSelectionType,
                                OnAdapterRowClickedListener adapterRowClickedListener,
                                boolean isMsgAttachment) {
        this.mPatientSelCallback = mPatientSelCallback;
        this.patientSelectionType = patientSelectionType;
        this.adapterRowClickedListener = adapterRowClickedListener;
        this.isMsgAttachment = isMsgAttachment;
        // A null list falls back to two separate empty lists, so getCount starts at 0.
        if (isMyPatient != null) {
            mData = isMyPatient;
            orig = isMyPatient;
        } else {
            mData = new ArrayList<EChartPatient>();
            orig = new ArrayList<EChartPatient>();
        }
        this.isGroupSelected = isGroupSelected;
        this.isFromSearch = isFromSearch;
        this.mSearchText = mSearchText;
        this.mPatientFavoriteCallBack = mPatientFavoriteCallBack;
        this.mActivity = mActivity;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
        // The downloader is a shared instance, so this placeholder applies to every user of it,
        // not just this adapter.
        patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
        filter = new PatientFilter();
    }

    /**
     * patientSelectionType stays null and isMsgAttachment false, so rows take the plain-mode path;
     * with a non-null callback, row taps go to onPatientSelected instead of opening screens.
     */
    public MCPatientListAdapter(Activity mActivity,
                                ArrayList<EChartPatient> isMyPatient, PatientListeners.OnPatientSelectedListener mPatientSelCallback, String source) {
        this.source = source;
        if (isMyPatient != null) {
            mData = isMyPatient;
            orig = isMyPatient;
        } else {
            mData = new ArrayList<>();
            orig = new ArrayList<>();
        }
        this.mPatientSelCallback = mPatientSelCallback;
        this.mActivity = mActivity;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
        patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
        filter = new PatientFilter();
    }


    /**
     * Minimal constructor with no callbacks. A row tap opens the patient screens directly, because
     * mPatientSelCallback is null. Tapping flag or favourite does nothing here, because
     * mPatientFavoriteCallBack is never set.
     */
    public MCPatientListAdapter(Activity mActivity,
                                ArrayList<EChartPatient> isMyPatient,
                                boolean isFromSearch) {
        if (isMyPatient != null) {
            mData = isMyPatient;
            orig = isMyPatient;
        } else {
            mData = new ArrayList<>();
            orig = new ArrayList<>();
        }
        this.isFromSearch = isFromSearch;
        this.mActivity = mActivity;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
        patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
        filter = new PatientFilter();
    }

    /**
     * Fills one row holder. Every visibility is set or reset on each call because the holder may
     * come from a recycled row. Blocks further down read visibilities set by earlier blocks, so
     * the order of steps matters.
     */
    private void bindView(MCStaticClasses.PatientListHolder holder, final int position, final EChartPatient listRowData) {
        final EChartPatient patient = mData.get(position);
        holder.patientFullName.setText(listRowData.getFullName());
        String tempAge = listRowData.getAge();
        // An age of "42" with gender "M" is shown as "42 | M"; a null or empty age hides the line.
        if (tempAge != null && !tempAge.isEmpty()) {
            holder.patientAge.setText(listRowData.getAge() + " | " + listRowData.getGender());
            holder.patientAge.setVisibility(View.VISIBLE);
        } else {
            holder.patientAge.setVisibility(View.GONE);
        }
        // Location text is built by MCUtil from room location name, room location, room id and bed
        // id.
        String tempLocation = MCUtil.formatPatientLocation(listRowData.getRoomLocationName(),
                listRowData.getRoomLocation(),
                listRowData.getRoomId(),
                listRowData.getBedId());

        // Patients already assigned elsewhere show the already-selected label instead of location,
        // MRN and age, with the name greyed.
        if (PatientListFragment.selectedUneditablePatients != null && PatientListFragment.selectedUneditablePatients.contains(patient)) {
            showAlreadySelected(holder, View.VISIBLE, View.GONE);
            holder.patientFullName.setTextColor(mActivity.getResources().getColor(R.color.contact_filter_field_color));
        } else {
            // Only an empty location string hides the location line.
            if (tempLocation != null && tempLocation.equalsIgnoreCase("")) {
                holder.patientLocation.setVisibility(View.GONE);
            } else {
                holder.patientLocation.setVisibility(View.VISIBLE);
                holder.patientLocation.setText(tempLocation);
            }
            // These resets undo the already-selected look when a recycled view is bound to another
            // patient.
            holder.alreadySelected.setVisibility(View.GONE);
            holder.patientMRN.setVisibility(View.VISIBLE);
            holder.patientFullName.setTextColor(mActivity.getResources().getColor(R.color.black));
        }
        holder.patientMRN.setText(mActivity.getString(R.string.mrn) + " " + listRowData.getPatientMRN());

        // Device flag "1" shows a watch icon in place of the gender icon; otherwise gender "M" or
        // "F", in any case, picks the icon.
        if (listRowData.getDeviceFlag() != null && listRowData.getDeviceFlag().equals("1")) {
            holder.patientGenderIcon.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_watch_black_24dp));
        } else {
            if (listRowData.getGender().equalsIgnoreCase("M")) {
                holder.patientGenderIcon.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_gender_male_blue_24dp));
            } else if (listRowData.getGender().equalsIgnoreCase("F")) {
                holder.patientGenderIcon.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_gender_female_pink_24dp));
            }
        }
        // Confidential is marked by "Y" (any case) or "1".
        if (listRowData.getConfidential().equalsIgnoreCase("Y") || listRowData.getConfidential().equalsIgnoreCase("1")) {
            holder.confidential.setVisibility(View.VISIBLE);
        } else {
            holder.confidential.setVisibility(View.GONE);
        }
        // The flag control shows only when alerts are licensed and not expired, in plain or
        // workflow mode, outside staff assignment and message attachment; in the other selection
        // modes no branch here changes it.
        if (!MCLicenseManager.isAlertEnabled() || MCLicenseManager.isAlertsExpired()) {//alert disabled then hide icon
            holder.flaggedPatient.setVisibility(View.GONE);
            holder.flaggedPatient.setOnClickListener(null);
        } else if (patientSelectionType == null || patientSelectionType.equals(PATIENT_SELECTION_WORKFLOW)) {
            if (source != null && source.equalsIgnoreCase(StaffAssignmentFragment.class.getSimpleName())) {
                holder.flaggedPatient.setVisibility(View.GONE);
                holder.flaggedPatient.setOnClickListener(null);
            } else if (isMsgAttachment) {
                holder.flaggedPatient.setVisibility(View.GONE);
                holder.flaggedPatient.setOnClickListener(null);
            } else {
                holder.flaggedPatient.setVisibility(View.VISIBLE);
                if (listRowData.isPatientFlagged()) {
                    holder.flaggedPatient.setImageResource(R.drawable.ic_content_flag);
                    holder.flaggedPatientWord.setText(R.string.remove_flag);
                } else {
                    holder.flaggedPatient.setImageResource(R.drawable.ic_content_flag_gray);
                    holder.flaggedPatientWord.setText(R.string.flag);
                }
                // The listener closes over this row's patient. With no favourite callback, as in
                // the minimal constructor, a tap only vibrates.
                holder.flaggedPatient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        if (mPatientFavoriteCallBack != null) {
                            mPatientFavoriteCallBack.setPatientFlagStatus(listRowData);
                        }
                    }
                });
            }
        }
        // Rows whose last name equals one of three message strings are placeholder rows; they get
        // no avatar and have every detail and control hidden.
        if (!listRowData.getLastName().equalsIgnoreCase(mActivity.getString(R.string.empty_patient))
                && !listRowData.getLastName().equalsIgnoreCase(mActivity.getString(R.string.no_patient_found))
                && !listRowData.getLastName().equalsIgnoreCase(mActivity.getString(R.string.empty_group_patient))
                ) {
            // The avatar is fetched by patient id and avatar LUT into the row's image view, using
            // the full name as well.
            patientAvtarDownloader.downloadPatientAvatar(listRowData.getPatientId(),
                    listRowData.getPatientAvatarLUT(),
                    holder.patientAvtar, listRowData.getFullName());
            holder.patientGenderIcon.setVisibility(View.VISIBLE);
            holder.patientAvtar.setVisibility(View.VISIBLE);
            holder.patientAvatarParent.setVisibility(View.VISIBLE);

        } else {
            holder.patientLocation.setVisibility(View.GONE);
            holder.patientAge.setVisibility(View.GONE);
            holder.patientMRN.setVisibility(View.GONE);
            holder.patientGenderIcon.setVisibility(View.GONE);
            holder.patientAvtar.setVisibility(View.GONE);
            holder.confidential.setVisibility(View.GONE);
            holder.favourite.setVisibility(View.GONE);
            holder.patientAvatarParent.setVisibility(View.GONE);
            holder.flaggedPatient.setVisibility(View.GONE);
        }
        /*[begin - favourite patient]*/
        if (MCLicenseManager.isFavoritePatientEnabled() && !MCLicenseManager.isFavoritePatientExpired()) {
            if (patientSelectionType == null || patientSelectionType.equals(PATIENT_SELECTION_WORKFLOW)) {
                if (source != null && source.equalsIgnoreCase(StaffAssignmentFragment.class.getSimpleName())) {
                    holder.favourite.setVisibility(View.GONE);
                    holder.favourite.setOnClickListener(null);
                } else if (isMsgAttachment) {//favorite itself is not present
                    holder.favourite.setVisibility(View.GONE);
                    holder.favourite.setOnClickListener(null);
                } else if (holder.patientAvatarParent.getVisibility() == View.GONE) {//placeholder row
                    holder.favourite.setVisibility(View.GONE);
                    holder.favourite.setOnClickListener(null);
                } else {
                    holder.favourite.setVisibility(View.VISIBLE);
                    if (listRowData.isFavPatient()) {
                        holder.favourite.setImageResource(R.drawable.favorite);
                        holder.favouriteWord.setText(R.string.remove_from_favorites);
                    } else {
                        holder.favourite.setImageResource(R.drawable.favourite_grey);
                        holder.favouriteWord.setText(R.string.add_to_favorites);
                    }
                    holder.favourite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MCUtil.performClickVibrate();
                            if (mPatientFavoriteCallBack != null) {
                                mPatientFavoriteCallBack.setPatientFavoriteStatus(listRowData);
                            }
                        }
                    });
                }
            } else if (patientSelectionType != null && !patientSelectionType.equals(PATIENT_SELECTION_WORKFLOW)) {
                holder.favourite.setVisibility(View.GONE);
                holder.favourite.setOnClickListener(null);
            }
        }
        /*[end - favourite patient]*/
        if (patientSelectionType == null || !patientSelectionType.equals(PATIENT_STAFF_SELECTED)) {
            holder.parentView.setLongClickable(true);
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MCUtil.performClickVibrate();
                    MCUtil.hideKeyboard(mActivity, view);
                    // The tapped position is stored in a static field that PatientListFragment
                    // shares.
                    PatientListFragment.mCurSelPosition = position;
                    // Plain mode. A message attachment goes to the callback on tablets; on phones
                    // it opens vital signs for a result (device flag "1") or the home screen.
                    // Without a callback, screens open directly; otherwise the callback gets the
                    // patient with false.
                    if (patientSelectionType == null) {
                        if (isMsgAttachment) {
                            if (MobileCare.sIsTablet == true) {
                                mPatientSelCallback.onPatientSelected(listRowData.getPatientId(),
                                        listRowData.getPatientMRN(), listRowData.getDeviceFlag(), false, isMsgAttachment);
                            } else {
                                if (listRowData.getDeviceFlag()!=null && listRowData.getDeviceFlag().equals("1")) {
                                    // Starts the vital-signs screen by action string, passing the
                                    // attachment marker, id, MRN and device flag. The result comes
                                    // back to mActivity under MESSAGE_ATTACHMENT_REQ_CODE.
                                    Intent i = new Intent("android.activity.for.MC_PATIENT_VITAL_SIGNS");
                                    i.putExtra("pat_rec_att",true);
                                    i.putExtra("patient_id", listRowData.getPatientId());
                                    i.putExtra("patient_mrn",listRowData.getPatientMRN());
                                    i.putExtra("device_flag", listRowData.getDeviceFlag());
                                    mActivity.startActivityForResult(i, MCConstants.MESSAGE_ATTACHMENT_REQ_CODE);
                                }else {
                                    MCUtil.launchPatientHomeScreen(mActivity, listRowData.getPatientId(),
                                            listRowData.getPatientMRN());

                                }
                            }
                        } else if (mPatientSelCallback == null) {
                            // Screens are opened in staff mode when the list came from
                            // StaffAssignmentFragment.
                            boolean isStaffSel = false;
                            if (source != null && source
                                    .equalsIgnoreCase(StaffAssignmentFragment.class.getSimpleName())) {
                                isStaffSel = true;
                            }
                            if (listRowData.getDeviceFlag() != null && listRowData.getDeviceFlag().equals("1")) {
                                MCPatientVitalSigns.actionMCVisiPatientVitalSigns(mActivity, listRowData.getPatientId(), listRowData.getPatientMRN(), isMsgAttachment, isStaffSel, listRowData.getDeviceFlag());
                            } else {
                                MCPatientHomeScreen.actionMCPatientHomeScreen(mActivity, listRowData.getPatientId(),
                                        listRowData.getPatientMRN(), isStaffSel);
                            }
                        } else {
                            mPatientSelCallback.onPatientSelected(listRowData.getPatientId(),
                                    listRowData.getPatientMRN(), listRowData.getDeviceFlag(), false, isMsgAttachment);
                        }
                    } else {
                        // Staff selection only acts when selectedUneditablePatients exists and
                        // lacks the patient. A first tap adds the patient to
                        // selectedEditablePatients and highlights the row; a second tap removes it
                        // and turns the row white. The listener is notified either way.
                        if (patientSelectionType.equals(PATIENT_SELECTION_STAFF)) {
                            if (PatientListFragment.selectedUneditablePatients != null && !PatientListFragment.selectedUneditablePatients.contains(patient)) {
                                if (PatientListFragment.selectedEditablePatients != null) {
                                    if (PatientListFragment.selectedEditablePatients.contains(patient)) {
                                        PatientListFragment.selectedEditablePatients.remove(patient);
                                        view.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                                    } else {
                                        PatientListFragment.selectedEditablePatients.add(patient);
                                        view.setBackgroundColor(mActivity.getResources().getColor(R.color.background_selected));
                                    }
                                }
                                adapterRowClickedListener.onAdapterRowClick(patient);
                            }
                        } else if (patientSelectionType.equals(PATIENT_SELECTION_WORKFLOW)) {
                            adapterRowClickedListener.onAdapterRowClick(patient);
                        }
                    }
                }
            });
        }
        // Recomputing the highlight from selectedEditablePatients keeps recycled rows from showing
        // another patient's selection.
        if (patientSelectionType != null && (patientSelectionType.equals(PATIENT_SELECTION_STAFF))) {
            if (PatientListFragment.selectedEditablePatients != null && PatientListFragment.selectedEditablePatients.contains(mData.get(position))) {
                holder.parentView.setBackgroundColor(mActivity.getResources().getColor(R.color.background_selected));
            } else {
                holder.parentView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            }
        }
        // Workflow mode shows the tag, then setWorkflowStatusBackground picks its colour and text
        // or makes it invisible.
        if (patientSelectionType != null && patientSelectionType.equals(PATIENT_SELECTION_WORKFLOW)) {
            holder.patientWorkFlowTag.setVisibility(View.VISIBLE);
            MCPatientListAdapter.setWorkflowStatusBackground(mActivity, patient.getWorkFlowStatus(), holder.patientWorkFlowTag);

        }
        // The star's and the flag's words show and hide with their pictures (which start gone).
        holder.favouriteWord.setVisibility(holder.favourite.getVisibility());
        holder.flaggedPatientWord.setVisibility(holder.flaggedPatient.getVisibility());

    }

    /**
     * The first visibility goes to the already-selected label and the second to location, MRN and
     * age; bindView passes VISIBLE and GONE.
     */
    private void showAlreadySelected(MCStaticClasses.PatientListHolder holder, int already_selected, int otherStuff) {
        holder.alreadySelected.setVisibility(already_selected);
        holder.patientLocation.setVisibility(otherStuff);
        holder.patientMRN.setVisibility(otherStuff);
        holder.patientAge.setVisibility(otherStuff);
    }

    /**
     * mData can become null after a filter run with a null constraint, which this turns into an
     * empty list.
     */
    @Override
    public int getCount() {
        return (mData != null) ? mData.size() : 0;
    }

    /**
     * Returns the position itself as a boxed Integer, not the patient.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when there is no view to reuse. The holder is built once per view and
     * kept in its tag, so the findViewById lookups happen only on first use.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // View is for reuse...
        if (rowView == null) {
            // With a null parent, the layout's root parameters are not applied.
            rowView = inflater.inflate(R.layout.patient_list_row, null);
        }

        listRowHolder = (MCStaticClasses.PatientListHolder) rowView.getTag();
        if (listRowHolder == null) {
            listRowHolder = new MCStaticClasses.PatientListHolder();
            initializeView(listRowHolder, rowView);
        }

        rowView.setSelected(true);

        final EChartPatient listRowData = mData.get(position);
        bindView(listRowHolder, position, listRowData);

        return rowView;
    }


    /**
     * Initialise Holder variables with respective views
     */
    private void initializeView(MCStaticClasses.PatientListHolder holder, View rowView) {
        holder.patientFullName = (TextView) rowView.findViewById(R.id.row_patient_full_name);
        holder.parentView = (RelativeLayout) rowView.findViewById(R.id.parent_view);
        holder.patientAvtar = (ImageView) rowView.findViewById(R.id.row_patient_avtar);
        holder.patientLocation = (TextView) rowView.findViewById(R.id.row_patient_location);
        holder.alreadySelected = (TextView) rowView.findViewById(R.id.row_patient_already_selected);
        holder.patientAge = (TextView) rowView.findViewById(R.id.row_patient_age);
        holder.patientMRN = (TextView) rowView.findViewById(R.id.row_patient_mrn);
        holder.patientGenderIcon = (ImageView) rowView.findViewById(R.id.row_patient_gender_icon);
        holder.confidential = (ImageView) rowView.findViewById(R.id.patient_list_conf_icon);
        holder.favourite = (ImageView) rowView.findViewById(R.id.patient_list_fav_icon);
        holder.favouriteWord = (TextView) rowView.findViewById(R.id.patient_list_fav_icon_word);
        holder.flaggedPatient = (ImageView) rowView.findViewById(R.id.flagged_patient);
        holder.flaggedPatientWord = (TextView) rowView.findViewById(R.id.flagged_patient_word);
        // Tapping a word label fires whatever listener bindView last set on its icon; with a null
        // listener the tap does nothing.
        holder.favouriteWord.setOnClickListener(v -> holder.favourite.callOnClick());
        holder.flaggedPatientWord.setOnClickListener(v -> holder.flaggedPatient.callOnClick());
        holder.patientAvatarParent = (RelativeLayout) rowView.findViewById(R.id.patient_avtar_layout);
        holder.patientWorkFlowTag = (TextView) rowView.findViewById(R.id.work_flow_tag);
        rowView.setTag(holder);

    }

    @Override
    public Filter getFilter() {
        return filter;
    }


    /**
     * performFiltering builds a new list from orig and publishResults swaps it into mData, so orig
     * keeps the full list for later searches.
     */
    private class PatientFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<EChartPatient> newValues = new ArrayList<EChartPatient>();
            // Every constructor sets orig, so this fallback applies only if orig is later null.
            if (orig == null) {
                orig = mData;
            }
            // A null constraint leaves values null, so mData becomes null and the list empties. An
            // empty constraint matches every patient, because contains("") is true.
            if (constraint != null) {
                if (orig != null && orig.size() > 0) {
                    for (EChartPatient c : orig) {
                        // Case-sensitive substring match on first or last name: "an" matches "Dan"
                        // but not "ANN".
                        if (c.getFirstName().contains(constraint) || c.getLastName().contains(constraint)) {
                            newValues.add(c);
                        }
                    }
                }
                results.values = newValues;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // orig is left untouched, so later filters still start from the full list.
            mData = ((ArrayList<EChartPatient>) results.values);
            notifyDataSetChanged();
        }
    }


    /**
     * Receives taps in staff-selection and workflow modes; in staff mode it is called after the
     * selection toggle.
     */
    public interface OnAdapterRowClickedListener {
        void onAdapterRowClick(EChartPatient tempPatientData);
    }

    /**
     * "" + msg_risk turns null into "null", so one check covers both null and blank values. After
     * trimming, the status maps case-insensitively to four backgrounds, and any other value gets
     * the undocumented one. The text keeps the untrimmed value: " assessed " gets the assessed
     * background and the label " assessed ". A null status makes the tag INVISIBLE, still holding
     * its space, with the text "null".
     */
    public static void setWorkflowStatusBackground(Context context, String msg_risk, TextView patientWorkFlowTag) {
        String status = "" + msg_risk;
        status=status.trim();

        if (!(status.equalsIgnoreCase("null")) && !status.equalsIgnoreCase("")) {
            patientWorkFlowTag.setVisibility(View.VISIBLE);
            if (status.equalsIgnoreCase("Assessed")) {
                patientWorkFlowTag.setBackground(context.getResources().getDrawable(R.drawable.assessed_background));
            } else if (status.equalsIgnoreCase("UnDocumented")) {
                patientWorkFlowTag.setBackground(context.getResources().getDrawable(R.drawable.undocumented_background));
            } else if (status.equalsIgnoreCase("Not Assessed")) {
                patientWorkFlowTag.setBackground(context.getResources().getDrawable(R.drawable.not_assessed_background));
            }
            else if (status.equalsIgnoreCase("incomplete")) {
                patientWorkFlowTag.setBackground(context.getResources().getDrawable(R.drawable.incomplete_background));
            }
            else {
                //default bg is undocumented
                patientWorkFlowTag.setBackground(context.getResources().getDrawable(R.drawable.undocumented_background));
            }
        } else {
            patientWorkFlowTag.setVisibility(View.INVISIBLE);
        }
        patientWorkFlowTag.setText("" + msg_risk);
    }
}

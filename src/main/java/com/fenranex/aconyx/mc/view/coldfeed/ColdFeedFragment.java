/*
 * Shows a patient's cold feeds in a full-screen dialog fragment with two tabs, and lets the user
 * add a new one from the toolbar. onViewCreated sets up the toolbar, takes the activity-scoped
 * ColdFeedViewModel and builds the pager. The pager's two ColdFeedItemFragment tabs each get a
 * copy of this fragment's arguments plus a flag that picks the patient view or the "Others" view.
 * An added image goes through MCUtil's picture chooser and comes back in onActivityResult, which
 * hands it to uploadColdFeed; progress is reported as a notification and a toast. The view model
 * is shared with the tabs through the activity, which is how a finished upload makes them reload.
 */
package com.fenranex.aconyx.mc.view.coldfeed;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.coldfeed.ColdFeedUploadHelper;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;

public class ColdFeedFragment extends DialogFragment implements Toolbar.OnMenuItemClickListener {

    private static final String TAG = "ColdFeedFragment";
    /**
     * Set in onAttach and used later by the upload listener for its notifications and toasts.
     */
    private Context context;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EChartPatientDetails patientDetails;
    private String picturePath;
    private String mImageName;
    private Bundle arguments;
    private String mCapturedFileName;
    private MCAttechmentController mAttachmentController;
    /**
     * Set only by onCreateDialog; the tablet back button dismisses it.
     */
    private Dialog dialog;
    private FragmentActivity activity;
    private ViewPagerAdapter adapter;
    private ColdFeedViewModel coldFeedViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cold_feed, null);
        mAttachmentController = MCAttechmentController.getInstance();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Kept so that onViewCreated can scope the view model to the activity and the phone back
        // button can forward to it.
        activity = getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationContentDescription(R.string.back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tablets closing means dismissing this fragment's dialog; otherwise back
                // navigation is handed to the activity.
                if (MobileCare.sIsTablet) {

                    ColdFeedFragment.this.dialog.dismiss();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        toolbar.setTitle("Cold Feed");
        toolbar.inflateMenu(R.menu.menu_cold_feed);
        toolbar.setOnMenuItemClickListener(this);


        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Scoped to the activity rather than this fragment, so ColdFeedItemFragment tabs that ask
        // the activity for the same class get this very instance and see its isUpdated flag.
        coldFeedViewModel = ViewModelProviders.of(activity).get(ColdFeedViewModel.class);

        // tabLayout is already linked to the pager and takes its tab titles from the adapter set
        // there.
        setupViewPager(viewPager);


    }

    // region ------------------------------------- MultiTab

    private void setupViewPager(ViewPager pager) {
        // The arguments must hold an EChartPatientDetails under "ECHART_DETAILS"; without it
        // patientDetails is null and getFullName below throws.
        arguments = getArguments();
        patientDetails = (EChartPatientDetails) arguments.getParcelable("ECHART_DETAILS");

        adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Tab order is fixed: the first tab, titled with the patient's full name, passes isOthers
        // false, and the second, "Others", passes true.
        addFragmentToViewPager(patientDetails.getFullName(), false);
        addFragmentToViewPager("Others", true);

        pager.setAdapter(adapter);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to be called before the window's content is set, which is why it
            // happens here while the dialog is created and not in onViewCreated.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            View decorView = window.getDecorView();
            // hide the status bar while the dialog is shown
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        return dialog;
    }

    private void addFragmentToViewPager(String title, boolean isOthers) {
        ColdFeedItemFragment fragment = new ColdFeedItemFragment();
        Bundle bundle = new Bundle();
        // Each tab receives its own Bundle holding every key of the parent arguments, so it can
        // read "ECHART_DETAILS" too, plus its own IS_OTHERS_VIEW value; one shared Bundle would
        // let the second call's flag overwrite the first.
        bundle.putAll(arguments);
        bundle.putBoolean(ColdFeedItemFragment.IS_OTHERS_VIEW, isOthers);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, title);
    }

    // endregion ------------------------------------- MultiTab


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == R.id.add_cold_feed) {
            // The capture name is the current time in milliseconds as a string, kept in a field
            // because the camera branch of onActivityResult needs the same name to find the file.
            mCapturedFileName = "" + System.currentTimeMillis();
            MCUtil.showPictureChooserDialog(ColdFeedFragment.this, mCapturedFileName);
        }

        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, updates the PIN security last-used time before
        // being routed.
        PINSecurityAdapter.setAppLastUsedTime();
        if (requestCode == MCConstants.CAMERA_REQUEST) {
            // Camera results upload the file named in onMenuItemClick. Gallery results are only
            // passed to MCUtil and start no upload here. The COLD_FEED_RESULT branch uploads the
            // path read from that result's data.
            uploadColdFeed(
                    MCUtil.onCameraResult(resultCode, ColdFeedFragment.this, mCapturedFileName)
            );
        } else if (requestCode == MCConstants.GALLERY_REQUEST) {
            MCUtil.onGalleryResult(resultCode, ColdFeedFragment.this, data);
        } else if (requestCode == MCConstants.COLD_FEED_RESULT) {
            uploadColdFeed(
                    MCUtil.onPreviewResult(resultCode, ColdFeedFragment.this, data)
            );
        }
    }

    private void uploadColdFeed(String filePath) {
        // The upload runs in the activity-scoped view model, which on success also raises the
        // isUpdated flag that both tabs observe.
        coldFeedViewModel.uploadColdFeed(patientDetails, filePath, new ColdFeedUploadHelper.OnColdFeedUploadListener() {
            // All three callbacks use one notification ID, so success or failure replaces the
            // "Submitting" notification instead of adding another.
            public int NOTIF_ID = 1001;
            public NotificationManager manager;
            public NotificationCompat.Builder builder;
            // This is the listener's own ProgressDialog field, not the fragment's dialog; the name
            // in both callbacks below refers to it.
            private ProgressDialog dialog;

            @Override
            public void onSuccess() {

                if (dialog != null)
                    dialog.dismiss();

                // Uses the builder and manager created in uploading(), so it expects that callback
                // to have run first; setProgress(0, 0, false) removes the progress bar.
                builder.setContentText("Cold Feed submitted").setProgress(0, 0, false);
                manager.notify(NOTIF_ID, builder.build());
                Toast.makeText(context, R.string.cold_feed_successful, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorMessageRes) {

                if (dialog != null)
                    dialog.dismiss();

                // The builder is null if uploading() has not run, and then only the toast is
                // shown.
                if (builder != null) {
                    builder.setContentText("Cold Feed upload failed").setProgress(0, 0, false);
                    manager.notify(NOTIF_ID, builder.build());
                }
                Toast.makeText(context, errorMessageRes, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void uploading() {
                // Builds the notification on the app's default channel; setProgress(0, 0, true)
                // shows an indeterminate bar while the upload runs.
                builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id));
                builder.setContentText("Submitting");
                builder.setSmallIcon(R.drawable.upload_codfeed);
                builder.setProgress(0, 0, true);
                manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(NOTIF_ID, builder.build());
            }

        });
    }

}

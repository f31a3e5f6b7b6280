package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ConversationFragment extends Fragment implements View.OnClickListener, OnAttachmentSelectListener,
        MCConversationAdapter.OnCompleteMessageSelectListener, AdapterView.OnItemLongClickListener {
    private static final int PATIENT_RECORD_REQUEST = 1111;
    public static boolean isPendingMessage = false;
    private static final int CAMERA_REQUEST = 1001;
    private static final int GALLERY_REQUEST = 1002;
    private static String mCapturedFileName;
    private RelativeLayout mPreviewLayout;
    private RelativeLayout mImageAttPreviewLayout;
    private RelativeLayout mAudioAttPreviewLayout;
    private RelativeLayout mPatReportAttPreviewLayout;
    private EditText mMessageBox;
    private ImageView mImagePreview;
    private TextView mImagePreviewName;
    private ImageView btnCancelPreview;
    private RelativeLayout conversationParentLayout;
    private RelativeLayout tagLayout;
    private boolean isTagRemoved;
    private boolean isVisible;
    private String callerId;
    private String callerName;
    private final ArrayList<Message> mConversationList = new ArrayList<>();
    private String mImageName;
    private String mPatientName = "";
    private String mReportId = "";
    private String mReportName = "";
    private String mLabResultId = "";
    private String mOrderType = "";
    private String mOrderNumber = "";
    private String mPatientId;
    private String mPatientMRN;
    private String mVisiDeviceType;
    private MCAttechmentController mAttachmentController;
    private ArrayList<String> userIdList;
    private ImageView titleIcon;
    private LinearLayout subTitleLayout;
    private ImageView subTitleStatus;
    private ImageView subTitleOnCall;
    private TextView subTitleType;
    private TextView lastSeenTime;
    private RelativeLayout mAudioRecAttLayout;
    private ImageView sendMsg;
    private String mAudioPage;
    private Activity actContext;
    private MenuItem videoItem;
    private HashMap<String, Contact> mRecipientMap;
    private Address mRecipientDetails;

    /**
     * @return - the name (or user id) of the single recipient, or the names of all recipients joined by "; "
     */
    private String getRecepientName() {
        // With one recipient the loop takes the single-entry branch and leaves this builder empty,
        // so the name computed there is what gets returned; with several, names are appended here
        // separated by "; ".
        StringBuilder setRecipientName = new StringBuilder();
        String recipientName = "";
        boolean isFirst = true;

        for (Map.Entry<String, Contact> receivers : mRecipientMap.entrySet()) {
            Contact recepientItem = receivers.getValue();
            // The one-recipient branch also sets callerName and callerId as a side effect, and
            // setTitleIcon later uses callerName when loading the avatar.
            if (mRecipientMap.size() == 1) {
                callerName = MCUtil.formatName(recepientItem.getTitle(), recepientItem.getFirstName(),
                        recepientItem.getLastName());
                callerId = recepientItem.getUserId();
                // formatName can yield null or the literal text "null" when the name parts are
                // missing, so either of those, or an empty string, falls back to the user id.
                recipientName = callerName != null && !callerName.equalsIgnoreCase("null") && !callerName.isEmpty() ?
                        callerName : callerId;
            } else {
                if (!isFirst) {
                    setRecipientName.append("; ");
                } else {
                    isFirst = false;
                }
                // Tablets show the full formatted name of each recipient; phones show
                // MCUtil.getSingleName to save width. Example: with two recipients the result
                // reads "A; B".
                if (MobileCare.sIsTablet)
                    setRecipientName.append(MCUtil.formatName(recepientItem.getTitle(), recepientItem.getFirstName(), recepientItem.getLastName()));
                else
                    setRecipientName.append(MCUtil.getSingleName(recepientItem));
            }
        }
        if (setRecipientName.length() > 0)
            recipientName = setRecipientName.toString();
        return recipientName;
    }

    private Address getRecipientDetails(ArrayList<String> userIds) {
        try {
            // Only the first id is looked up, so this is meaningful only for one-to-one threads. A
            // storage failure is logged and the last value of mRecipientDetails is returned, which
            // can be stale from an earlier call.
            mRecipientDetails = MobileCare.getMCStorage().getUserById(userIds.get(0));
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }
        return mRecipientDetails;
    }

    private void setUserStatus() {
        // Group and broadcast threads have no single peer, so the whole status subtitle is hidden
        // for them.
        if (!(MCUtil.IS_GROUP_THREAD || MCUtil.IS_BROADCAST_THREAD)) {
            if (userIdList == null) {
                userIdList = extractRecipientIdList();
            }
            Address details = getRecipientDetails(userIdList);
            subTitleLayout.setVisibility(View.VISIBLE);
            if (details == null) {
                // An id without "@" is treated as a phone-book contact rather than a registered
                // user: it gets the address-book label, and video calling is hidden because it
                // cannot apply.
                if (!userIdList.get(0).contains("@")) {
                    subTitleStatus.setBackgroundResource(R.drawable.ic_menu_any_doc);
                    subTitleType.setVisibility(View.VISIBLE);
                    subTitleType.setText(actContext.getResources().getString(R.string.lbl_ph_book_contacts));
                    subTitleType.setTextColor(actContext.getResources().getColor(R.color.new_green));
                    if (videoItem != null)
                        videoItem.setVisible(false);
                }
                // With no stored user details there is no status to show, so the method stops here
                // in both the phone-book and unknown-user cases.
                return;
            }
            Address addresssDetails = null;
            try {
                // The record is read again by user id so that the last active time comes from the
                // stored copy; if this read fails, the status is still shown but no last-seen
                // time.
                addresssDetails = MobileCare.getMCStorage().getUserById(details.getUserId());
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
            } //fetch stored details so that time can be get from the cache

            // MC status values: 2 is busy (red), 1 is available (green), 0, 3 and 4 are all shown
            // as offline, and 6 is a phone-book contact. Any other value leaves the previous icon
            // in place.
            switch (details.getMCStatus()) {
                case 2:
                    subTitleStatus.setBackgroundResource(R.drawable.red_busy);
                    subTitleType.setVisibility(View.VISIBLE);
                    MCUtil.setUserClientType(actContext, subTitleType, details.getLoginDeviceType(), actContext.getResources().getColor(R.color.new_red));
                    lastSeenTime.setVisibility(View.VISIBLE);
                    if (addresssDetails != null)
                        MCUtil.setLastSeenTime(actContext, lastSeenTime, addresssDetails.getLastActiveTime(), actContext.getResources().getColor(R.color.busy_red), null);
                    break;
                case 1:
                    subTitleStatus.setBackgroundResource(R.drawable.call_on);
                    subTitleType.setVisibility(View.VISIBLE);
                    MCUtil.setUserClientType(actContext, subTitleType, details.getLoginDeviceType(), actContext.getResources().getColor(R.color.new_green));
                    lastSeenTime.setVisibility(View.VISIBLE);
                    if (addresssDetails != null)
                        MCUtil.setLastSeenTime(actContext, lastSeenTime, addresssDetails.getLastActiveTime(), actContext.getResources().getColor(R.color.online_green), null);
                    break;
                case 0:
                case 3:
                case 4:
                    // show as offline
                    subTitleStatus.setBackgroundResource(R.drawable.away_gray);
                    subTitleType.setVisibility(View.GONE);
                    lastSeenTime.setVisibility(View.GONE);
                    break;
                case 6:
                    if (videoItem != null)
                        videoItem.setVisible(false);
                    subTitleStatus.setBackgroundResource(R.drawable.ic_menu_any_doc);
                    subTitleType.setVisibility(View.VISIBLE);
                    lastSeenTime.setVisibility(View.GONE);
                    subTitleType.setText(actContext.getResources().getString(R.string.lbl_ph_book_contacts));
                    subTitleType.setTextColor(actContext.getResources().getColor(R.color.new_green));
                    break;
            }
            // Only on-call values 0 and 1 are handled; any other value leaves the on-call icon as
            // it was.
            switch (details.getOnCallStatus()) {
                case 0:
                    subTitleOnCall.setVisibility(View.GONE);
                    break;
                case 1:
                    subTitleOnCall.setBackgroundResource(R.drawable.online_icon);
                    subTitleOnCall.setVisibility(View.VISIBLE);
                    break;
            }
            showOfflineUserStatusMessage(details, false);
        } else {
            subTitleLayout.setVisibility(View.GONE);
        }
    }

    private void setUserStatusTablet() {
        // The tablet layout only updates the last-seen text, and only while the fragment is marked
        // visible.
        if (!isVisible) return;
        if (!(MCUtil.IS_GROUP_THREAD || MCUtil.IS_BROADCAST_THREAD)) {
            if (userIdList == null) {
                userIdList = extractRecipientIdList();
            }
            Address details = getRecipientDetails(userIdList);
            // Last-seen is made visible before the null check, so an unknown user keeps an empty
            // but visible last-seen view.
            lastSeenTime.setVisibility(View.VISIBLE);
            if (details == null) {
                if (!userIdList.get(0).contains("@")) {
                    subTitleStatus.setBackgroundResource(R.drawable.ic_menu_any_doc);
                    subTitleType.setVisibility(View.VISIBLE);
                    subTitleType.setText(actContext.getResources().getString(R.string.lbl_ph_book_contacts));
                    subTitleType.setTextColor(actContext.getResources().getColor(R.color.new_green));
                    if (videoItem != null)
                        videoItem.setVisible(false);
                }
                return;
            }

            Address addresssDetails = null;
            try {
                addresssDetails = MobileCare.getMCStorage().getUserById(details.getUserId());
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
            } //fetch stored details so that time can be get from the cache

            switch (details.getMCStatus()) {

                case 2:
                    lastSeenTime.setVisibility(View.VISIBLE);
                    if (addresssDetails != null)
                        MCUtil.setLastSeenTime(actContext, lastSeenTime, addresssDetails.getLastActiveTime(), actContext.getResources().getColor(R.color.busy_red), null);
                    break;
                case 1:
                    lastSeenTime.setVisibility(View.VISIBLE);
                    if (addresssDetails != null)
                        MCUtil.setLastSeenTime(actContext, lastSeenTime, addresssDetails.getLastActiveTime(), actContext.getResources().getColor(R.color.online_green), null);
                    break;
                case 0:
                case 3:
                case 4:
                    lastSeenTime.setVisibility(View.GONE);
                    break;
                case 6:
                    lastSeenTime.setVisibility(View.GONE);
                    break;
            }
        } else {
            lastSeenTime.setVisibility(View.GONE);
        }
    }


    private void setTitleIcon() {
        if (MCUtil.IS_BROADCAST_THREAD) {
            titleIcon.setImageResource(R.drawable.avatar_broadcast);
        } else if (MCUtil.IS_GROUP_THREAD) {
            titleIcon.setImageResource(R.drawable.avatar_group_tmp);
        } else {
            if (userIdList == null) {
                userIdList = extractRecipientIdList();
            }
            // extractRecipientIdList may return null; in that case no avatar is loaded. Ids with
            // "@" use the app's avatar cache, and the rest use the phone-book photo.
            if (userIdList != null) {
                if (userIdList.get(0).contains("@")) {
                    UserAvtarDownloader.getInstance().
                            fetchUserAvtarFromCacheOrDB(userIdList.get(0), titleIcon, callerName);
                } else {
                    MCPBController.getInstance().loadContactPhoto(actContext, userIdList.get(0),
                            titleIcon, callerName);
                }
            }
        }
    }

    public boolean isConversationVisible() {
        return conversationParentLayout != null && conversationParentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Get all recipients of the thread, by name or, where no name is known, by user id.
     *
     * @return all recipients joined by ';'
     */
    public String getConversationRecipients() {
        String recipient = "";
        for (Map.Entry<String, Contact> receiver : mRecipientMap.entrySet()) {
            Contact contact = receiver.getValue();
            String name = MCUtil.formatName(contact.getTitle(), contact.getFirstName(), contact.getLastName());
            if (name == null || name.equalsIgnoreCase("null"))
                name = contact.getUserId();

            // With a single recipient no separator is added; with several, each name ends in ";"
            // and the trailing one is cut below. Example: "A;B;" becomes "A;B".
            if (mRecipientMap.size() == 1)
                recipient += name;
            else
                recipient += name + ";";
        }
        // This removes the last ";" in the string, so if a single recipient's own name contains
        // ";", part of that name is lost.
        int lastIndex = recipient.lastIndexOf(";");
        if (lastIndex != -1)
            recipient = recipient.substring(0, lastIndex);

        return recipient;
    }

    /**
     * Sort the message list by time.
     */
    private synchronized void sortByTime() {
        // The list object itself is the lock, so code that adds messages under the same lock
        // cannot change the list while it is being sorted.
        synchronized (mConversationList) {
            Collections.sort(mConversationList, new TimeComparator());
        }
    }

    private void launchCamera() {
        PermissionHelper.checkCameraPermission(actContext, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The timestamp is kept in a static field so that onActivityResult can find
                    // the captured file even if the fragment was recreated while the camera was
                    // open.
                    mCapturedFileName = "" + System.currentTimeMillis();
                    String mCapturedImageName = mAttachmentController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mCapturedFileName);
                    File f = new File(mCapturedImageName);
                    Uri m_capturedImageURI = null;
                    // From API 23 the file is shared through the FileProvider authority with read
                    // and write grants. A plain file Uri is only used below that level, because
                    // newer releases reject file Uris passed to other apps.
                    if (Build.VERSION.SDK_INT < 23) {
                        m_capturedImageURI = Uri.fromFile(f);
                    } else {
                        m_capturedImageURI = FileProvider.getUriForFile(actContext, "com.fenranex.aconyx.mc.fileprovider", f);
                        actContext.grantUriPermission("com.android.camera", m_capturedImageURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_capturedImageURI);
                } catch (IOException e) {
                    LogAdapter.trace("launchCameraToCaptureImage", e);
                }
                // If preparing the output file fails, the camera is still started but without
                // EXTRA_OUTPUT, and the result is then still treated as a file named
                // mCapturedFileName.
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }

            @Override
            public void onPermissionReject() {

            }
        });
    }

    private void openGallery() {
        PermissionHelper.checkStoragePermission(actContext, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GALLERY_REQUEST);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(actContext, R.string.gallery_not_available, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionReject() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The controller is fetched again here because the fragment may have been recreated before
        // the result arrives, which would leave this field null.
        if (mAttachmentController == null) {
            mAttachmentController = MCAttechmentController.getInstance();
        }
        // Returning from the camera, gallery or record picker counts as app use, so the PIN lock
        // timer is reset.
        PINSecurityAdapter.setAppLastUsedTime();
        if (requestCode == CAMERA_REQUEST) {
            /*
             * Process the captured image and attach it with the message
             */

            /*
             * capture image from camera is success
             */
            if (resultCode == Activity.RESULT_OK) {
                // A null name means no capture was prepared in this process, so there is no file
                // to attach and an error is shown instead.
                if (mCapturedFileName == null) {
                    Toast.makeText(actContext, R.string.err_msg_camera_attachment, Toast.LENGTH_LONG).show();
                } else if (MCUtil.validateFileName(mCapturedFileName)) {
                    try {
                        mImageName = mCapturedFileName;
                        /*set default to empty string, for condition check while capture button click*/
                        mCapturedFileName = "";
                        // The camera app may also save its own copy in DCIM; the last DCIM entry
                        // is deleted so the photo is not left in the user's gallery.
                        MCUtil.deleteLastFromDCIM(actContext);
                        mAttachmentController.RotateAndSaveBitmap(MCConstants.UPLOAD_FILE_PATH, mImageName);
                        mImagePreview.setImageBitmap(mAttachmentController.openAttachment(MCConstants.UPLOAD_FILE_PATH, mImageName));
                        // Only the last path segment is shown as the preview name. Example:
                        // ".../upload/1700000000000.jpg" shows as "1700000000000.jpg".
                        String[] imageNamePath = new File(mAttachmentController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName)).getAbsolutePath().toString().split("/");
                        String imagePath = imageNamePath[imageNamePath.length - 1];
                        mImagePreviewName.setText(imagePath);
                        setImagePreview();
                    } catch (IOException e) {
                        LogAdapter.trace("onActivityResult::CAMERA_REQUEST", e);
                    }
                }
            }
        } else if (requestCode == GALLERY_REQUEST) {
            /*
             * Process the selected image and attach it with message
             */
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                // The "_data" column holds the file path for media-store Uris. Providers that have
                // no local file return null here, and that case is reported with a toast instead
                // of an attachment.
                String[] filePathColumn = {"_data"};
                Cursor cursor = actContext.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = null;
                try {
                    picturePath = cursor.getString(columnIndex);
                } catch (Exception e) {
                    LogAdapter.trace("Could not get picture path.", e);
                } finally {
                    // The cursor is closed in every case, including when reading the column
                    // throws.
                    cursor.close();
                }
                if (picturePath == null) {
                    Toast.makeText(actContext, R.string.err_msg_picasa_upload_avtar, Toast.LENGTH_LONG).show();
                    return;
                }
                String[] imagePath = picturePath.split("/");
                String mGalleryImagePath = imagePath[imagePath.length - 1];
                mImagePreviewName.setText(mGalleryImagePath);
                // The gallery image is copied under a new timestamp name, so the user's original
                // file is never rotated or changed in place.
                mImageName = String.valueOf(System.currentTimeMillis());

                try {
                    mAttachmentController.saveAttachmentImage(picturePath, mImageName);
                    mAttachmentController.RotateAndSaveBitmap(MCConstants.UPLOAD_FILE_PATH, mImageName);
                    mImagePreview.setImageBitmap(mAttachmentController.openAttachment(MCConstants.UPLOAD_FILE_PATH, mImageName));
                    setImagePreview();
                } catch (IOException e) {
                    LogAdapter.trace("onActivityResult::GALLERY_REQUEST", e);
                }
            }
        } else if (requestCode == PATIENT_RECORD_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A result that comes back with no data still shows the record preview, using
                // whatever patient fields were set before.
                if (data != null) {
                    mPatientId = data.getStringExtra("patient_id");
                    mPatientMRN = data.getStringExtra("patient_mrn");
                    mPatientName = data.getStringExtra("patient_name");
                    mReportId = data.getStringExtra("report_id");
                    mReportName = data.getStringExtra("report_name");
                    mLabResultId = data.getStringExtra("lab_result_id");
                    mOrderType = data.getStringExtra("imaging_report_type");
                    mOrderNumber = data.getStringExtra("imaging_report_no");
                    mVisiDeviceType = data.getStringExtra("device_flag");
                }
                setPatientRecordPreview();
            }
        }
    }

    /**
     * Hide the patient/image preview container
     */
    private void hidePreviewLayout() {
        mPreviewLayout.setVisibility(View.GONE);
        mImageAttPreviewLayout.setVisibility(View.GONE);
        mPatReportAttPreviewLayout.setVisibility(View.GONE);
        mAudioAttPreviewLayout.setVisibility(View.GONE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.GONE);
        }
        mImageName = null;
        mPatientId = null;
        mAudioPage = null;

        // The tag bar is brought back when a preview closes, unless the user removed it on
        // purpose.
        if (!isTagRemoved && tagLayout.getVisibility() == View.GONE) {
            displayTagLayout();
        }

        if (!MobileCare.sIsTablet) {
            // On phones the send button is greyed out and disabled only when the text box is empty
            // too, because typed text can still be sent without the attachment.
            if (mMessageBox.getText().toString().trim().isEmpty()) {
                //Remove Message send icon as message will not be sent
                sendMsg.setImageDrawable(getResources().getDrawable(R.drawable.ic_content_send_grey_24dp));
                sendMsg.setClickable(false);
            }
        }
        // This flag is static, so it is shared by all instances and stays set across fragment
        // recreation.
        isPendingMessage = false;
    }

    /**
     * Set the image preview layout
     * Hide other preview layout
     */
    private void setImagePreview() {
        //Show Cancel button at the left side of preview area
        btnCancelPreview.setVisibility(View.VISIBLE);

        mPreviewLayout.setVisibility(View.VISIBLE);
        mImageAttPreviewLayout.setVisibility(View.VISIBLE);
        mPatReportAttPreviewLayout.setVisibility(View.GONE);
        mAudioAttPreviewLayout.setVisibility(View.GONE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.GONE);
        }
        if (!MobileCare.sIsTablet) {
            sendMsg.setClickable(true);
            sendMsg.setImageDrawable(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg));
        }
        // Only one kind of attachment is pending at a time. Clearing the fields of the other kinds
        // means the send path will not pick up an attachment whose preview is no longer shown.
        mPatientId = null;
        mAudioPage = null;
        isPendingMessage = true;
    }

    /**
     * Show Audio File Preview Layout
     */
    private void setAudioPreview() {
        //Show Cancel button at the left side of preview area
        btnCancelPreview.setVisibility(View.VISIBLE);
        mPreviewLayout.setVisibility(View.VISIBLE);
        mImageAttPreviewLayout.setVisibility(View.GONE);
        mPatReportAttPreviewLayout.setVisibility(View.GONE);
        mAudioAttPreviewLayout.setVisibility(View.VISIBLE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.GONE);
        }
        if (!MobileCare.sIsTablet) {
            sendMsg.setClickable(true);
            sendMsg.setImageDrawable(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg));
        }
        mImageName = null;
        mPatientId = null;
        isPendingMessage = true;
    }

    /**
     * Show Audio Recording Layout
     */
    private void setAudioRecordingPreview() {
        //Show Cancel button at the left side of preview area
        btnCancelPreview.setVisibility(View.VISIBLE);
        mPreviewLayout.setVisibility(View.VISIBLE);
        mImageAttPreviewLayout.setVisibility(View.GONE);
        mPatReportAttPreviewLayout.setVisibility(View.GONE);
        mAudioAttPreviewLayout.setVisibility(View.GONE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.VISIBLE);
        }
        if (!MobileCare.sIsTablet) {
            sendMsg.setClickable(true);
            sendMsg.setImageDrawable(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg));
        }
        mImageName = null;
        mAudioPage = null;
        mPatientId = null;
        isPendingMessage = true;
    }

    /**
     * Comparator to sort the message list
     * Compares messages by their server time, in increasing order
     */
    public static class TimeComparator implements Comparator<Message> {
        @Override
        public int compare(Message lValue, Message rValue) {
            // The longs are compared directly instead of subtracted, because subtracting can
            // overflow and return the wrong sign when the times are far apart.
            long x = (lValue).getServerTime();
            long y = (rValue).getServerTime();
            if (y < x) {
                return 1;
            } else if (y > x) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}

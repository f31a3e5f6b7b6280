/*
 * Lets the user collect recipients for a new page or a broadcast, shows each one as a removable
 * chip in a flex layout, and hands the collected recipients to MCConversationScreen when Done is
 * tapped. Recipients can come from dropdown suggestions while typing, from expanding a label, or
 * from local broadcasts sent under "contact_name_from_list" and "group_list". Typing starts a
 * worker thread that runs UserSearch; its results reach the main thread through mHandler, which
 * fills the dropdown. mRecipientMap, addedContactList and addedGroupList are the shared state:
 * every add and every chip removal must keep the map key and the chip tag equal, and the Done
 * item's visibility follows these collections. Both receivers are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.fenranex.aconyx.mc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.custom.view.ContactLabelView;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.custom.view.OnContactRemoveListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.GroupListFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.helper.MCUserAdapter;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressGroup;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.google.android.flexbox.FlexboxLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @brief {This class display Send page}
 * @class MCMessageComposeScreen
 *
 */
public class MCMessageComposeScreen extends BaseActivity implements View.OnClickListener, OnContactRemoveListener {

    /**
     * Read once from the launching intent; in broadcast mode the recipient box is not focusable,
     * the add button opens the group picker instead of the contact picker, and Done composes a
     * broadcast.
     */
    private boolean mIsBroadcastMessage = false;
    private int currentWidth;
    /**
     * Holds "type::VU-" followed by the first and last name of the address's User007 when a chosen
     * address isCovering007; Done passes it to composeNewMessage as the tag.
     */
    private String mTagName = null;
    /**
     * Overwritten by every contact added, so it holds the away status of the most recently added
     * one; composeNewMessage only uses it when there is exactly one recipient.
     */
    private int mRecipientAwayStatus;
    private boolean mPriorityFlag;
    private View mAddRecievers;
    private FlexboxLayout flexLayout;
    /**
     * UI widget for the address auto complete
     */
    private AppCompatAutoCompleteTextView mRecipientBox;
    Toolbar toolbar;
    /**
     * Key to Contact: a user id for server users and label members, the extracted number for a
     * typed number, the raw phone number for type 6 picker entries, and the group id for groups.
     * Each chip is tagged with the same key, so clearing a chip removes its entry.
     */
    private HashMap<String, Contact> mRecipientMap;
    private int screenWidth;
    private String hintString;
    /**
     * Replaced with a new list at the start of every UserSearch on a background thread and read by
     * mHandler on the main thread.
     */
    private ArrayList<Address> serverUserList;
    /**
     * Chosen contacts, passed to the contact picker as its non-editable selection; outside
     * broadcast mode, Done is shown when this list is non-empty and hidden when it becomes empty.
     */
    private ArrayList<Address> addedContactList = new ArrayList<>();
    private ArrayList<AddressGroup> addedGroupList = new ArrayList<>();
    private UserAvtarDownloader userAvtarDownloader;
    /**
     * Only the newest search is kept here; showUserList cancels the previous one before replacing
     * it.
     */
    private AsyncTask<AddressbookSearchFilter, Void, Void> userSearch;

    /**
     * Handler to recive update UI update messages.
     */
    private final Handler mHandler = new Handler() {

        // Built from a field initializer while the activity is created on the main thread, so
        // messages are handled on the main looper, where touching the views is allowed.
        @Override
        public void handleMessage(Message msg) {

            // UserSearch posts message 1 from onPostExecute, and a number search also posts it
            // directly from doInBackground, so the handler can run twice for one search; each run
            // builds a fresh adapter from serverUserList.
            if (msg.what == 1) {
                // Nothing changes when the search found nothing or the user has already left the
                // recipient box.
                if (serverUserList != null && !serverUserList.isEmpty() && mRecipientBox.isFocused()) {

                    MCUserAdapter adapter = new MCUserAdapter(MCMessageComposeScreen.this,
                            android.R.layout.simple_dropdown_item_1line, serverUserList);
                    mRecipientBox.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mRecipientBox.bringToFront();
                    if (!isFinishing()) {
                        mRecipientBox.showDropDown();
                    }
                    // hintString is at least three characters here, because searches only start
                    // from three typed characters. A number-like hint gives a single synthesized
                    // entry rather than server users, so there is no presence to write back.
                    if (!(Character.isDigit(hintString.charAt(0)) || hintString.startsWith("+"))) {
                        refreshDBContacts(serverUserList);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // Both extras default to false, so a plain launch gives a normal, non-priority page
        // screen.
        if (intent.hasExtra("broadcast_message")) {
            mIsBroadcastMessage = intent.getBooleanExtra("broadcast_message", false);
        }
        mPriorityFlag = intent.getBooleanExtra("priority_flag", false);
        mRecipientMap = new HashMap<>();
        // The receivers read toolbar and flexLayout, which are assigned later in this method;
        // local broadcasts are delivered through the main looper, so they cannot arrive before
        // onCreate returns.
        LocalBroadcastManager.getInstance(this).registerReceiver(mContactReceiver,
                new IntentFilter("contact_name_from_list"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mGroupReceiver,
                new IntentFilter("group_list"));

        setContentView(R.layout.message_compose);

        // The downloader is a shared instance; the avatar drawable is decoded and set on it each
        // time this screen is created.
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        final Bitmap placeHolder = BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar);
        userAvtarDownloader.setPlaceholder(placeHolder);
        mRecipientBox = (AppCompatAutoCompleteTextView) findViewById(R.id.recipient_box);

        // In broadcast mode no text watcher or item click listener is attached, so groups can only
        // be added through the group picker.
        if (mIsBroadcastMessage) {
            mRecipientBox.setHint(R.string.add_grp);
            mRecipientBox.setFocusable(false);
        } else {
            mRecipientBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // A single change that inserts more than 50 characters at once, as a paste
                    // can, starts no search.
                    if (count > 50) {
                        return;
                    }
                    final String enteredText = s.toString();
                    // Every change that leaves three or more characters starts a new thread;
                    // typing "smi" and then "smit" starts two, and the second one cancels the
                    // first one's task inside showUserList.
                    if (enteredText.length() >= 3) {
                        // Thread to query server for users
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                showUserList(enteredText);
                            }
                        }).start();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mRecipientBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    MCUtil.performClickVibrate();
                    // Entries come from MCUserAdapter over serverUserList: type 0 is a user, type
                    // 1 is a label entry built in UserSearch, and type 6 is a phone-number entry
                    // built in UserSearch.
                    final Address item = (Address) parent.getAdapter().getItem(position);
                    // Entries whose contact type is "1" are rejected with a toast, and the box is
                    // cleared so the user can keep typing.
                    if (item.getContactType().equals("1")) {
                        // set toast
                        String message = getString(R.string.cannot_add_department);
                        Toast.makeText(MCMessageComposeScreen.this, message, Toast.LENGTH_SHORT).show();
                        mRecipientBox.setText("");
                        mRecipientBox.requestFocus();
                        return;
                    }
                    if (item.getAddressType() == 0) {
                        // The signed-in user is rejected first, then a user id that is already a
                        // key of mRecipientMap; only after both checks is the user added.
                        if (MobileCare.getAppUser().getUserId().equalsIgnoreCase(item.getUserId())) {
                            Toast.makeText(MCMessageComposeScreen.this, R.string.err_msg_message_self,
                                    Toast.LENGTH_SHORT).show();
                        } else if (mRecipientMap.containsKey(item.getUserId())) {
                            Toast.makeText(MCMessageComposeScreen.this, R.string.msg_contact_already_added,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mRecipientAwayStatus = MCUtil.getUserAwayStatus(item.getMCStatus());
                            if (item.isCovering007()) {
                                mTagName = "type::VU-" + item.getUser007().getFirstName() + item.getUser007().getLastName();
                            }
                            // The map entry, the chip tag and the duplicate check all use the user
                            // id, which keeps removal and duplicate detection consistent.
                            mRecipientMap.put(item.getUserId(),
                                    new Contact(item.getUserId(), item.getTitle(), item.getFirstName(),
                                            item.getLastName(),
                                            item.getMCStatus(),
                                            item.getSipStatus()));
                            addContact(item.getUserId(), item);
                            // An address can come back from a later search or broadcast, so it is
                            // only appended when it is not already in the list.
                            if (!addedContactList.contains(item)) {
                                addedContactList.add(item);
                            }
                            if (addedContactList != null && addedContactList.size() > 0) {
                                toolbar.getMenu().findItem(R.id.menu_item_done).setVisible(true);
                            }
                        }
                    } else if (item.getAddressType() == 1) {

                        // A label is not added as one recipient: its members are fetched in the
                        // background by label id and each is added separately in onPostExecute.
                        AddressbookSearchFilter filter = new AddressbookSearchFilter();
                        filter.setLabelIds(new int[]{item.getLabelID()});

                        PopulateLabelContactAsyncTask populateLabelContactAsyncTask = new PopulateLabelContactAsyncTask();
                        populateLabelContactAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filter);
                    } else if (item.getAddressType() == 6) {
                        // For a synthesized entry the last name equals the typed text, so the chip
                        // shows the extracted number instead; for example, typed "555" gives last
                        // name "555", and the display name becomes the value extractPhoneNumber
                        // returns for it.
                        String phonenumber = MCUtil.extractPhoneNumber(item.getPhoneNumber());
                        String displayName = item.getLastName().equals(item.getPhoneNumber()) ? phonenumber : item.getLastName();
                        if (mRecipientMap.containsKey(phonenumber)) {
                            Toast.makeText(MCMessageComposeScreen.this, R.string.msg_contact_already_added,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mRecipientAwayStatus = MCUtil.getUserAwayStatus(item.getMCStatus());
                            mRecipientMap.put(phonenumber,
                                    new Contact(phonenumber, item.getTitle(), item.getFirstName(),
                                            displayName,
                                            item.getMCStatus(),
                                            item.getSipStatus()));
                            // The chip tag is the extracted number, the same key used in
                            // mRecipientMap, so removing that chip drops this entry.
                            addContact(phonenumber, item);
                            if (!addedContactList.contains(item)) {
                                addedContactList.add(item);
                            }
                            if (addedContactList != null && addedContactList.size() > 0) {
                                toolbar.getMenu().findItem(R.id.menu_item_done).setVisible(true);
                            }
                        }
                    }
                    // The box is cleared on every path, duplicates included, so the next
                    // keystrokes start a new search.
                    mRecipientBox.setText("");
                    mRecipientBox.requestFocus();
                }
            });
        }

        mAddRecievers = findViewById(R.id.img_add_contact);
        mAddRecievers.setOnClickListener(this);
        flexLayout = (FlexboxLayout) findViewById(R.id.flex_layout);
        // The toolbar must be assigned before any Done update; the click listener and the
        // receivers that call toolbar.getMenu() only run after onCreate.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mIsBroadcastMessage) {
            toolbar.setTitle(R.string.lbl_broadcast);
        } else
            toolbar.setTitle(R.string.send_page);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationContentDescription(R.string.back);
        toolbar.inflateMenu(R.menu.menu_done);
        // Done stays hidden until the first recipient is added.
        toolbar.getMenu().findItem(R.id.menu_item_done).setVisible(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_item_done) {
                    // The tag stored from the last chosen address is passed on; composeNewMessage
                    // only adds it to the message for a single recipient or a group.
                    composeNewMessage(mTagName);

                }
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mContactReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGroupReceiver);
        // Clears the picker fragments' static selection fields so the selections made for this
        // screen do not carry over to the next one.
        ContactListFragment.selectedNonEditableContactList = null;
        GroupListFragment.selectedNonEditableCGroupList = null;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {

        MCUtil.performClickVibrate();
        int id = v.getId();
        switch (id) {
            // The two title views need no action; only the add button does.
            case R.id.title_left_view:

                break;
            case R.id.title_right_view:

                break;
            case R.id.img_add_contact:
                // The pickers are opened with startActivity, so nothing returns here as a result;
                // new picks reach this screen only through the local broadcast receivers.
                if (mIsBroadcastMessage) {
                    MCContactGroup.actionMCContactGroup(this, addedGroupList);
                } else {
                    final Intent intent = new Intent(this, MCAllContact.class);
                    intent.putExtra("contact_type", 2);
                    // Passes the current selection so the contact picker can show those contacts
                    // as already chosen.
                    intent.putParcelableArrayListExtra("selected_non_editable_contact", addedContactList);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Fetches the members of one label from the server, showing a progress dialog while it runs,
     * then adds each member as a recipient on the main thread.
     */
    public class PopulateLabelContactAsyncTask extends AsyncTask<AddressbookSearchFilter, Void, ArrayList<Address>> {
        private MCCustomProgressDialog labelContactDialog;
        /**
         * errorCode 0 marks a network or host failure and 1 an address book failure; a non-null
         * errorMessage alone means the fetch failed.
         */
        private int errorCode = 0;
        private String errorMessage = null;

        @Override
        protected ArrayList<Address> doInBackground(AddressbookSearchFilter... filter) {
            // On any caught exception the empty list is returned, so onPostExecute shows the error
            // toast and then the no-match toast.
            ArrayList<Address> contactList = new ArrayList<>();
            try {
                contactList = MCController.getInstance().searchServerUsers(filter[0]);
            } catch (NetworkException e) {
                e.printStackTrace();
                errorCode = 0;
                errorMessage = "NetworkException";
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = 0;
                errorMessage = "UnknownHostException";
            } catch (AddressbookException e) {
                e.printStackTrace();
                errorCode = 1;
                errorMessage = "AddressBookException";
            }
            return contactList;
        }

        @Override
        protected void onPostExecute(ArrayList<Address> result) {
            super.onPostExecute(result);
            if (errorMessage != null) {
                // show appropriate message
                if (errorCode > 0) {
                    // For an address book error, for example, the toast shows the fetch error
                    // text, a new line, the error code label, " 1", the reason text and
                    // "AddressBookException".
                    String message = getString(R.string.contact_fetch_error) + "\n"
                            + getString(R.string.errorCode) + " " + errorCode + getString(R.string.reason) + errorMessage;
                    Toast.makeText(MCMessageComposeScreen.this, message, Toast.LENGTH_LONG).show();
                } else {
                    String message = getString(R.string.server_connection_error) + getString(R.string.reason) + errorMessage;
                    Toast.makeText(MCMessageComposeScreen.this, message, Toast.LENGTH_LONG).show();
                }
            }
            if (result != null && result.size() > 0) {
                // A duplicate member only gets a toast and no second chip, yet it is still
                // appended to addedContactList when it is not already there.
                for (Address con : result) {

                    if (mRecipientMap.containsKey(con.getUserId())) {
                        Toast.makeText(MCMessageComposeScreen.this, R.string.msg_contact_already_added,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mRecipientAwayStatus = MCUtil.getUserAwayStatus(con.getMCStatus());
                        mRecipientMap.put(con.getUserId(),
                                new Contact(con.getUserId(), con.getTitle(), con.getFirstName(), con.getLastName(),
                                        con.getMCStatus(),
                                        con.getSipStatus()));
                        addContact(con.getUserId(), con);
                    }
                    if (!addedContactList.contains(con)) {
                        addedContactList.add(con);
                    }
                }
                if (addedContactList != null && addedContactList.size() > 0) {
                    toolbar.getMenu().findItem(R.id.menu_item_done).setVisible(true);
                }
                // The fetched members' presence is written back to storage.
                refreshDBContacts(result);
            } else {
                Toast.makeText(MCMessageComposeScreen.this, R.string.no_matching_contact,
                        Toast.LENGTH_LONG).show();
            }

            // The dialog is dismissed last, on both the success path and the error path.
            if (labelContactDialog != null && labelContactDialog.isShowing()) {
                labelContactDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new task is created for every label click, so the dialog field is always null here
            // and a dialog is always shown.
            if (labelContactDialog != null && labelContactDialog.isShowing()) {
                return;
            } else {
                labelContactDialog = new MCCustomProgressDialog(MCMessageComposeScreen.this, false, R.string.populate_user_address_progress);
                labelContactDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Takes the recipients information
     * and compose a new message.
     */
    private void composeNewMessage(String tagName) {
        // Done can be tapped with no recipients left, since removing a chip does not always hide
        // Done, so this guard is needed.
        if (mRecipientMap == null || mRecipientMap.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_msg_add_recipient), Toast.LENGTH_SHORT).show();
        } else {
            final ParcelableMap<Contact> recipientMap = new ParcelableMap<>(mRecipientMap);
            if (mIsBroadcastMessage) {
                // The static thread flags are set before launching the conversation screen; a
                // broadcast counts as a group thread only when exactly one group was chosen.
                MCUtil.IS_GROUP_THREAD = mRecipientMap.size() == 1;
                MCUtil.IS_BROADCAST_THREAD = true;
                MCConversationScreen.actionComposeBroadcastMessage(this, recipientMap, mPriorityFlag, 1);
                finish();

            } else {
                MCUtil.IS_BROADCAST_THREAD = false;
                // One recipient carries its own away status and the stored tag; with several
                // recipients the status is passed as a fixed 1.
                if (mRecipientMap.size() == 1) {
                    MCUtil.IS_GROUP_THREAD = false;
                    if (tagName == null && mTagName != null)
                        tagName = mTagName;
                    MCConversationScreen.actionComposeMessage(this, recipientMap, mPriorityFlag, mRecipientAwayStatus, tagName);
                } else {
                    MCUtil.IS_GROUP_THREAD = true;
                    MCConversationScreen.actionComposeMessage(this, recipientMap, mPriorityFlag, 1, tagName);
                }
                finish();
            }
        }
    }

    /**
     * Runs on the worker thread started by the text watcher. It records the hint for UserSearch
     * and mHandler, then cancels any running search; cancel(true) interrupts that task's sleep,
     * its isCancelled check then skips the server call, and a cancelled AsyncTask runs onCancelled
     * instead of onPostExecute, so it never posts to mHandler.
     */
    private void showUserList(String hint) {
        AddressbookSearchFilter filter = new AddressbookSearchFilter();
        filter.setSearchString(hint);
        hintString = hint;
        if ((userSearch != null) && (!userSearch.isCancelled())) {
            userSearch.cancel(true);
        }
        userSearch = new UserSearch();
        userSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filter);


    }


    /**
     * Builds serverUserList for the current hint in the background, then signals mHandler to show
     * it.
     */
    private class UserSearch extends AsyncTask<AddressbookSearchFilter, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            mHandler.sendEmptyMessage(1);

        }

        @Override
        protected Void doInBackground(AddressbookSearchFilter... arg0) {

            // The list is reset at once, so mHandler can never show a previous search's results.
            serverUserList = new ArrayList<Address>();
            // When no document license is enabled, or one has expired, only server users and a
            // matching label are searched: no phone book contacts and no typed-number entry.
            if (!MCLicenseManager.isAnyDocEnabled() || (MCLicenseManager.isAnyDocExpired())) {

                try {
                    // The one-second pause lets a quicker keystroke cancel this task before any
                    // server request is made.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                try {
                    if (!isCancelled()) {
                        serverUserList = MCController.getInstance().searchServerUsers(arg0[0]);

                        // A label found for the search string is appended as a type 1 entry, which
                        // the item click listener expands into its members.
                        ContactLabel label = MobileCare.getMCStorage().getLabel(arg0[0].getSearchString());
                        if (label != null) {
                            Address user = new Address();
                            user.setLastName(label.getLabelName());
                            user.setAddressType(1);
                            user.setLabelID(label.getLabelId());
                            serverUserList.add(user);
                        }
                    }
                } catch (NetworkException | IOException | AddressbookException | UnavailableStorageException e) {
                    LogAdapter.trace("Could not search on server", e);
                }


            } else {
                // search addressbook

                if (Character.isDigit(hintString.charAt(0)) || (hintString.startsWith("+"))) {

                    Address user = new Address();
                    user.setFirstName("");
                    user.setTitle("");
                    user.setPhoneNumber(arg0[0].getSearchString());

                    user.setLastName(arg0[0].getSearchString());
                    user.setUserId(arg0[0].getSearchString());
                    user.setPhnBookType(Address.PhoneBookType.PHONE);

                    user.setSipStatus(0);
                    user.setMCStatus(6);
                    user.setAddressType(6);

                    serverUserList.add(user);
                    // Posted at once, without the pause; onPostExecute posts again when the task
                    // finishes.
                    mHandler.sendEmptyMessage(1);


                } else {


                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    try {
                        if (!isCancelled()) {
                            // In this branch the server users are followed by matching phone book
                            // contacts and then by a matching label.
                            serverUserList = MCController.getInstance().searchServerUsers(arg0[0]);
                            serverUserList.addAll(MobileCare.getMCStorage()
                                    .fetchPhoneBookContacts(arg0[0].getSearchString()));
                            ContactLabel label = MobileCare.getMCStorage().getLabel(arg0[0].getSearchString());
                            if (label != null) {
                                Address user = new Address();
                                user.setLastName(label.getLabelName());
                                user.setAddressType(1);
                                user.setLabelID(label.getLabelId());
                                serverUserList.add(user);
                            }
                        }
                    } catch (UnavailableStorageException | NetworkException | IOException |
                            AddressbookException e) {
                        e.printStackTrace();
                    }

                }
            }

            return null;
        }
    }

    /**
     * Writes each address's presence to storage; a storage failure is logged and the loop moves on
     * to the next address.
     */
    private void refreshDBContacts(ArrayList<Address> contactsList) {
        for (Address address : contactsList) {
            try {
                MobileCare.getMCStorage().updateUserPresence(address);
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("refreshDBContacts", e);
            }
        }
    }

    // Here we add contact in flexLayout
    private void addContact(final String tag, final Address address) {

        LayoutInflater inflater = LayoutInflater.from(MCMessageComposeScreen.this);
        final FrameLayout chipView = (FrameLayout) inflater.inflate(R.layout.chip_layout, null);
        final ImageView avatar = (ImageView) chipView.findViewById(R.id.chip_avatar);
        final TextView userName = (TextView) chipView.findViewById(R.id.chip_username);
        final View chipCLear = chipView.findViewById(R.id.chip_clear);

        String displayName = MCUtil.formatName(address.getTitle(), address.getFirstName(), address.getLastName());

        // Server contacts have an '@' in the user id: fetch their avatar, else load the phone book photo
        boolean isServerContact = address.getUserId().contains("@") ? true : false;
        if (isServerContact) {
            userAvtarDownloader.fetchUserAvtar(address.getUserId(), avatar, displayName);
        } else {
            MCPBController.getInstance().loadNativeContactPhoto(MCMessageComposeScreen.this,
                    address.getPhoneNumber(), avatar, displayName);
        }
        chipView.setTag(tag);
        userName.setText(displayName);
        flexLayout.addView(chipView);
        chipCLear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // The clear view sits two levels below the chip's FrameLayout root, so its
                // grandparent is the chip that gets removed.
                FrameLayout parentView = (FrameLayout) v.getParent().getParent();
                flexLayout.removeView(parentView);
                if (addedContactList != null && addedContactList.contains(address)) {
                    addedContactList.remove(address);
                }
                if (mRecipientMap.containsKey(chipView.getTag().toString())) {
                    mRecipientMap.remove(chipView.getTag().toString());
                }
                // Done follows addedContactList here, so it hides only when the last contact is
                // removed.
                if (addedContactList != null && addedContactList.size() == 0) {
                    toolbar.getMenu().findItem(R.id.menu_item_done).setVisible(false);
                }
            }
        });
    }

    // Here we add group in flexLayout
    private void addGroup(final String tag, String groupName) {

        LayoutInflater inflater = LayoutInflater.from(MCMessageComposeScreen.this);
        final FrameLayout chipView = (FrameLayout) inflater.inflate(R.layout.chip_layout, null);
        final ImageView avatar = (ImageView) chipView.findViewById(R.id.chip_avatar);
        final TextView userName = (TextView) chipView.findViewById(R.id.chip_username);
        final View chipCLear = chipView.findViewById(R.id.chip_clear);

        // Server ids have an '@': fetch their avatar, else load the phone book photo
        boolean isServerContact = tag.contains("@") ? true : false;
        if (isServerContact) {
            userAvtarDownloader.fetchUserAvtar(tag, avatar, groupName);
        } else {
            MCPBController.getInstance().loadNativeContactPhoto(MCMessageComposeScreen.this,
                    tag, avatar, groupName);
        }
        chipView.setTag(tag);
        userName.setText(groupName);
        flexLayout.addView(chipView);
        chipCLear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                FrameLayout parentView = (FrameLayout) v.getParent().getParent();
                flexLayout.removeView(parentView);

                if (mRecipientMap.containsKey(chipView.getTag().toString())) {
                    mRecipientMap.remove(chipView.getTag().toString());
                }
                // Unlike contact chips, Done follows mRecipientMap here, because groups are kept
                // in addedGroupList, which this removal does not change.
                if (mRecipientMap != null && mRecipientMap.size() == 0) {
                    toolbar.getMenu().findItem(R.id.menu_item_done).setVisible(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks menu entry 3 as selected in the shared home menu adapter each time this screen
        // comes back into view.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;


    }

    private void appendLabelView(ContactLabelView contactLabelView) {

    }

    private void resetLabelArrangement() {

    }

    @Override
    public void onLabelRemove(View labelView) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives addresses picked in the contact picker, or a request to close this screen.
     */
    private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("FINISH_ACTIVITY")) {
                finish();

            } else {
                final ArrayList<Address> addressList = intent.getParcelableArrayListExtra("addressList");
                for (Address address : addressList) {
                    String key;
                    // A type 6 address is keyed by its raw phone number and every other address by
                    // its user id, matching the keys its chip and map entry use.
                    key = (address.getAddressType() == 6) ? address.getPhoneNumber() : address.getUserId();
                    String abList = null;
                    if (mRecipientMap.containsKey(key)) {
                        Toast.makeText(MCMessageComposeScreen.this, R.string.msg_contact_already_added, Toast.LENGTH_SHORT).show();
                    } else {
                        // A tag is built only when the broadcast holds exactly one address; in
                        // that case a self address that isCovering007 gets an error toast and is
                        // not added.
                        if (addressList.size() == 1) {
                            if (address.isCovering007()) {

                                if (address.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {
                                    Toast.makeText(MCMessageComposeScreen.this, getString(R.string.self_message_error), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                abList = "type::VU-" + address.getUser007().getFirstName() + address.getUser007().getLastName();
                            }
                        }

                        mRecipientMap.put(key, new Contact(key, address.getTitle(), address.getFirstName(), address.getLastName(), address.getUserId(), address.getPhnBookType()));
                        addContact(key, address);
                        // Set for every newly added address, so a broadcast with several new
                        // addresses leaves mTagName null, and a single address leaves either its
                        // tag or null.
                        mTagName = abList;
                    }
                    if (!addedContactList.contains(address)) {
                        addedContactList.add(address);
                    }
                }

                // Done is shown whenever the list is non-empty after the merge, even when every
                // incoming address was a duplicate.
                if (addedContactList != null && addedContactList.size() > 0) {
                    toolbar.getMenu().findItem(R.id.menu_item_done).setVisible(true);
                }
            }

        }
    };

    /**
     * Receives groups picked in the group picker; each new group gets a map entry keyed by its
     * group id, with the group name as the Contact's first name, plus its own chip.
     */
    private final BroadcastReceiver mGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final ArrayList<AddressGroup> groupList = intent.getParcelableArrayListExtra("GroupList");

            for (AddressGroup addressGroup : groupList) {
                if (mRecipientMap.containsKey(addressGroup.getGroupId())) {
                    Toast.makeText(MCMessageComposeScreen.this, R.string.msg_contact_already_added, Toast.LENGTH_SHORT).show();
                } else {
                    mRecipientMap.put(addressGroup.getGroupId(), new Contact(addressGroup.getGroupId(), null, addressGroup.getGroupName(), null, null, null));
                    addGroup(addressGroup.getGroupId(), addressGroup.getGroupName());

                }
                if (!addedGroupList.contains(addressGroup)) {
                    addedGroupList.add(addressGroup);
                }
            }
            // Done is shown for any non-empty group broadcast, duplicates included.
            if (groupList != null && groupList.size() > 0) {
                toolbar.getMenu().findItem(R.id.menu_item_done).setVisible(true);
            }
        }
    };

    /**
     * convenience method for
     * {@link MCMessageComposeScreen} to
     * compose message
     *
     * @param context the context{@link Context}
     */
    public static void actionMCNewMsg(Context context, String tagName, boolean priorityFlag) {
        // Only the priority flag is put in the intent, so the screen opens in page mode with no
        // starting tag.
        Intent intent = new Intent(context, MCMessageComposeScreen.class);
        intent.putExtra("priority_flag", priorityFlag);
        context.startActivity(intent);

    }

    public static void actionMCNewBroadcastMsg(Context context, String tagName) {
        Intent intent = new Intent(context, MCMessageComposeScreen.class);
        // Opens the same screen in broadcast mode with no priority flag, so mPriorityFlag defaults
        // to false.
        intent.putExtra("broadcast_message", true);
        context.startActivity(intent);
    }
}

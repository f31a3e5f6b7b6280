/*
 * Shows the phone-book contacts from app storage in a searchable list and hands a chosen contact
 * or a typed number back to the host activity through OnAnyDocSelectListener. It can run embedded
 * in an activity or as a full-screen dialog. In selectable mode it also shows a dial pad that a
 * tapped contact pre-fills. Search text and lifecycle start both go through fetchContacts, which
 * starts a background task. That task's result sets mContactList and rebuilds the adapter, and row
 * clicks index into that same list. Results go back with the resultCode taken from the fragment
 * arguments.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCAnyDocAdapter;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AnyDocContactList extends DialogFragment implements
        View.OnClickListener, SearchView.OnQueryTextListener,
        View.OnLongClickListener, MenuItem.OnMenuItemClickListener,
        AdapterView.OnItemClickListener, Toolbar.OnMenuItemClickListener {
    private static final String TAG = "AnyDocContactList";
    private OnAnyDocSelectListener mAnyDocSelectCallBack;
    /**
     * Last tapped row, replayed on tablets after each reload; reset to 0 whenever a new query is
     * fetched.
     */
    private int curSelPosition = 0;
    private ListView mAllContactList;
    /**
     * Set only in onPostExecute, so it is the same list object that showContactList sorts and
     * binds; it stays empty when the placeholder row is shown.
     */
    private ArrayList<Address> mContactList;
    private OnHeaderButtonTapListener mHeaderCallback;
    private Activity actContext;
    private Toolbar toolbar;
    private MCAnyDocAdapter mStaffListAdapter;
    /**
     * Null or empty means the task loads every contact; otherwise it is the trimmed search text
     * passed to storage.
     */
    private String mSearchString = null;
    /**
     * At most one load is kept live: fetchContacts cancels this before replacing it.
     */
    private AsyncTask<Void, Void, ArrayList<Address>> mGetContactAsyncTask = null;
    private FloatingActionButton fab;
    private TextView fabWord;
    private EditText dialpadText;
    private LinearLayout dialpadLayout;
    private TextView closeKeyboard;
    private LinearLayout dialPadPhone;
    /**
     * True while the dial pad is open; decides whether the floating button opens the pad or sends
     * the typed number.
     */
    private boolean isDialerShown;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Read from the IS_SELECTABLE argument; switches the back-arrow navigation, the dial pad and
     * the pick-then-confirm flow on or off.
     */
    private boolean isSelectable;
    /**
     * Contact from the last row tap; the floating button compares the typed number against it.
     */
    private Address selContact;
    /**
     * fullscreen dialog
     */
    private Dialog dialog;

    /**
     * Taken from the arguments and passed unchanged to every selection callback.
     */
    private int resultCode;

    public AnyDocContactList() {
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Any non-blank submission searches, even one or two characters, which typing alone would
        // not trigger.
        mSearchString = s.trim();
        if (mSearchString.length() > 0) {
            mAllContactList.setVisibility(View.VISIBLE);
            fetchContacts(false);
        } else {
            Toast.makeText(actContext, R.string.enter_txt_to_search,
                    Toast.LENGTH_SHORT).show();
        }
        // Returning true marks the submit as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The dial pad views exist only in selectable mode, so hideDialer is called only then.
        if (isSelectable) {
            hideDialer();
        }
        mSearchString = s.trim();
        // Typing searches from the third character: "ab" fetches nothing, "abc" fetches.
        if (mSearchString.length() >= 3) {
            curSelPosition = 0;
            fetchContacts(false);
        }
        // Clearing the box resets the query to empty, so the task reloads the full list.
        if (s.trim().length() == 0) {
            curSelPosition = 0;
            mSearchString = "";
            fetchContacts(false);
        } else {
            // Keeps the search field expanded while it holds text.
            if (searchItem != null) {
                MenuItemCompat.expandActionView(searchItem);
            }
        }

        return false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is set only on this path, so a null dialog later means the fragment is
        // embedded and closing must finish the activity instead.
        dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View decorView = window.getDecorView();
        // Full-screen system UI flag is applied only from Jelly Bean upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        return dialog;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-press on zero inserts "+" at the cursor; long-press on backspace clears all input.
        if (v.getId() == R.id.dial_zero) {
            setText("+");
        } else if (v.getId() == R.id.dial_backspace) {
            dialpadText.setText("");
        }
        // Returning true consumes the long press, so the same button's click handler does not also
        // run.
        return true;
    }

    /**
     * Runs once from onStart, after extractData, because the selectable flag chooses the
     * navigation icon and whether the dial pad is wired.
     */
    public void initViews() {
        mAllContactList = getView().findViewById(R.id.anydoc_list);
        mAllContactList.setOnItemClickListener(this);
        mAllContactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (isSelectable) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
            toolbar.setNavigationContentDescription(R.string.back);
            initDialPad();
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_menu_white_black_24dp);
            toolbar.setNavigationContentDescription(R.string.menu);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // In selectable mode the arrow closes the picker; otherwise the host receives the
                // left header button id.
                if (isSelectable) {
                    if (dialog == null) {
                        actContext.finish();
                    } else {
                        dialog.dismiss();
                    }
                } else
                    mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);
            }
        });
    }

    /**
     * Wires every dial pad button to this fragment's click and long-click handlers and caches the
     * pad views that showDialer and hideDialer toggle.
     */
    private void initDialPad() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.dial_one).setOnClickListener(this);
        view.findViewById(R.id.dial_two).setOnClickListener(this);
        view.findViewById(R.id.dial_three).setOnClickListener(this);
        view.findViewById(R.id.dial_four).setOnClickListener(this);
        view.findViewById(R.id.dial_five).setOnClickListener(this);
        view.findViewById(R.id.dial_six).setOnClickListener(this);
        view.findViewById(R.id.dial_seven).setOnClickListener(this);
        view.findViewById(R.id.dial_eight).setOnClickListener(this);
        view.findViewById(R.id.dial_nine).setOnClickListener(this);
        view.findViewById(R.id.dial_hash).setOnClickListener(this);

        view.findViewById(R.id.dial_zero).setOnClickListener(this);
        view.findViewById(R.id.dial_zero).setOnLongClickListener(this);

        view.findViewById(R.id.dial_backspace).setOnClickListener(this);
        view.findViewById(R.id.dial_backspace).setOnLongClickListener(this);

        dialPadPhone = view.findViewById(R.id.dial_pad_phone);
        dialpadLayout = view.findViewById(R.id.dialpad_layout);
        closeKeyboard = view.findViewById(R.id.close_keyboard);
        closeKeyboard.setOnClickListener(this);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        ((View) fab.getParent()).setVisibility(View.VISIBLE);
        fabWord = view.findViewById(R.id.fab_word);
        fabWord.setOnClickListener(this);

        dialpadText = view.findViewById(R.id.dialpad_text);

        // The touch is still passed to the field so the cursor moves, but the soft keyboard is
        // hidden and the event consumed, so digits come only from the pad.
        dialpadText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                MCUtil.hideKeyboard(actContext, v);
                return true;
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        LogAdapter.debug(TAG, "onMenuItemClick: ");
        // Tapping the search item closes the dial pad so the two inputs are not open together.
        if (isSelectable) {
            hideDialer();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The toolbar comes from this layout in both hosting modes.
        View v = inflater.inflate(R.layout.any_doc_contact_list, container,
                false);

        toolbar = v.findViewById(R.id.toolbar);

        // Inside the left-menu activity the toolbar becomes its action bar and the menu arrives
        // through onCreateOptionsMenu; any other host gets the menu inflated straight onto the
        // toolbar.
        if (getActivity() instanceof BaseLeftMenuAppCompatActivity) {
            ((BaseLeftMenuAppCompatActivity) getActivity())
                    .setSupportActionBar(toolbar);
            ((BaseLeftMenuAppCompatActivity) getActivity()).getSupportActionBar()
                    .setDisplayShowTitleEnabled(false);
        } else {
            toolbar.inflateMenu(R.menu.menu_anydoc);
            initSearchItem(toolbar.getMenu());
        }

        // Title text depends on the app-wide unify-mixed mode.
        if (MobileCare.isMCUnifyMixed()) {
            toolbar.setTitle(getResources().getString(
                    R.string.lbl_phone_contacts_unify));
        } else {
            toolbar.setTitle(getResources().getString(
                    R.string.lbl_ph_book_contacts));
        }

        // Needed so onCreateOptionsMenu is called when the toolbar is the activity's action bar.
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Hooks the search item and its SearchView back into this fragment; used by both menu setup
     * paths.
     */
    private void initSearchItem(Menu menu) {
        searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);

        searchItem.setOnMenuItemClickListener(this);
    }

    /**
     * The host may implement either listener; a failed cast is ignored and leaves that callback
     * null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.actContext = activity;
        try {
            mHeaderCallback = (OnHeaderButtonTapListener) actContext;
        } catch (ClassCastException cce) {
        }
        try {
            mAnyDocSelectCallBack = (OnAnyDocSelectListener) actContext;
        } catch (ClassCastException cce) {
        }
    }

    /**
     * Arguments are re-read on every start, and the first start loads with a progress dialog;
     * later searches load without one.
     */
    public void onStart() {
        super.onStart();
        extractData();
        if (mAllContactList == null) {
            initViews();
        }

        fetchContacts(true);
    }

    private void extractData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSelectable = bundle.getBoolean("IS_SELECTABLE", false);
            resultCode = bundle.getInt("resultCode", 0);
        }
    }

    /**
     * Digit and hash buttons insert at the cursor through setText; backspace, the floating button
     * and the close button are handled below.
     */
    public void onClick(View v) {
        MCUtil.performClickVibrate();
        int i = v.getId();
        if (i == R.id.ic_tablet_header_left) {
            mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);
        } else if (i == R.id.dial_one) {
            setText("1");
        } else if (i == R.id.dial_two) {
            setText("2");
        } else if (i == R.id.dial_three) {
            setText("3");
        } else if (i == R.id.dial_four) {
            setText("4");
        } else if (i == R.id.dial_five) {
            setText("5");
        } else if (i == R.id.dial_six) {
            setText("6");
        } else if (i == R.id.dial_seven) {
            setText("7");
        } else if (i == R.id.dial_eight) {
            setText("8");
        } else if (i == R.id.dial_nine) {
            setText("9");
        } else if (i == R.id.dial_zero) {
            setText("0");
        } else if (i == R.id.dial_hash) {
            setText("#");
        } else if (i == R.id.dial_backspace) {
            // Backspace deletes the selection if there is one, else the character before the
            // cursor.
            String str = dialpadText.getText().toString();
            if (str.length() > 0) {
                int startIndex = dialpadText.getSelectionStart();
                int endIndex = dialpadText.getSelectionEnd();
                if (startIndex == endIndex) {
                    // Single character: cleared only when the cursor is after it; with the cursor
                    // at 0 nothing changes.
                    if (str.length() == 1) {
                        if (startIndex != 0) {
                            dialpadText.setCursorVisible(false);
                            dialpadText.setText("");
                        }
                    } else if (startIndex == 0) {
                        dialpadText.setText(str
                                .substring(0, str.length()));
                        dialpadText.setSelection(startIndex);
                    } else if (startIndex == str.length()) {
                        dialpadText.setText(str.substring(0,
                                str.length() - 1));
                        dialpadText.setSelection(dialpadText.getText()
                                .toString().length());
                    } else {
                        // Cursor inside: "12345" with the cursor at 3 becomes "12" + "45" =
                        // "1245", cursor at 2.
                        String tempStr = str.substring(0,
                                startIndex - 1)
                                + str.substring(
                                startIndex, str.length());
                        dialpadText.setText(tempStr);
                        dialpadText.setSelection(startIndex - 1);
                    }
                } else {
                    // A selection covering the whole text clears it; otherwise only the selected
                    // range is cut, e.g. "12345" with 1..3 selected becomes "145", cursor at 1.
                    if (startIndex == 0 && endIndex == str.length()) {
                        dialpadText.setText("");
                    } else {
                        String tempStr = str.substring(0,
                                startIndex)
                                + str.substring(
                                endIndex, str.length());
                        dialpadText.setText(tempStr);
                        dialpadText.setSelection(startIndex);
                    }
                }
            }
        } else if (i == R.id.fab || i == R.id.fab_word) {
            // With the pad open the button sends the typed number; with it closed the button just
            // opens the pad.
            if (isDialerShown) {
                String mphoneNumber = dialpadText.getText().toString().trim();
                // An empty number shows a toast and returns early, leaving the picker open.
                if (mphoneNumber.equals("")) {
                    Toast.makeText(actContext, R.string.please_enter_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // No tapped contact: the number serves as id and name, and the type is the
                    // localized "other" label with a colon.
                    if (selContact == null) {
                        mAnyDocSelectCallBack
                                .onAnyDocSelectCallBack(
                                        null,
                                        mphoneNumber,
                                        mphoneNumber,
                                        false,
                                        mphoneNumber,
                                        actContext
                                                .getString(R.string.other) + ":",
                                        resultCode);
                    } else {
                        String displayName = mphoneNumber;

                        // The contact's formatted name is used only while the typed number still
                        // matches its phone, ignoring case after trimming; an edited number is
                        // sent under the raw number as name.
                        if (mphoneNumber != null) {
                            if (mphoneNumber.trim().equalsIgnoreCase(
                                    selContact.getPhoneNumber())) {
                                displayName = MCUtil.formatName(
                                        selContact.getTitle(),
                                        selContact.getFirstName(),
                                        selContact.getLastName());
                            }
                        }
                        // The SIM flag is true only for contacts whose phone book type is SIM.
                        if (selContact.getPhnBookType().compareTo(
                                Address.PhoneBookType.SIM) == 0) {
                            mAnyDocSelectCallBack.onAnyDocSelectCallBack(null,
                                    selContact.getUserId(), displayName, true,
                                    mphoneNumber, selContact.getPhoneNumberType(), resultCode);
                        } else {
                            mAnyDocSelectCallBack.onAnyDocSelectCallBack(null,
                                    selContact.getUserId(), displayName, false,
                                    mphoneNumber, selContact.getPhoneNumberType(), resultCode);
                        }
                    }
                }

                // After a send, an embedded picker finishes its activity and a dialog picker
                // dismisses itself.
                if (dialog == null) {
                    actContext.finish();
                } else {
                    dialog.dismiss();
                }

            } else {
                showDialer();
            }
        } else if (i == R.id.close_keyboard) {
            hideDialer();
        }
    }

    /**
     * Collapses the search view and hides the soft keyboard before showing the pad, then turns the
     * floating button into a call button.
     */
    private void showDialer() {
        if (searchItem != null)
            MenuItemCompat.collapseActionView(searchItem);
        MCUtil.hideKeyboard(actContext, dialpadLayout);
        dialpadLayout.setBackgroundColor(actContext.getResources().getColor(R.color.white));
        dialpadText.setVisibility(View.VISIBLE);
        dialPadPhone.setVisibility(View.VISIBLE);
        closeKeyboard.setVisibility(View.VISIBLE);
        fab.setImageResource(R.drawable.ic_call_white_24dp);
        fabWord.setText(R.string.call);
        isDialerShown = true;
    }

    /**
     * Reverses showDialer: hides the pad views and turns the button back into the dial pad opener.
     */
    private void hideDialer() {
        dialpadLayout.setBackgroundColor(actContext.getResources().getColor(R.color.transparent));
        dialpadText.setVisibility(View.GONE);
        dialPadPhone.setVisibility(View.GONE);
        closeKeyboard.setVisibility(View.GONE);
        fab.setImageResource(R.drawable.ic_dialpad_white_36dp);
        fabWord.setText(R.string.dial_pad);
        isDialerShown = false;
    }

    private synchronized void showContactList(ArrayList<Address> contacts) {
        // Sorts in place by last name, ignoring case; this list is the one held in mContactList,
        // so row positions match onItemClick's index.
        Collections.sort(contacts, new Comparator<Address>() {
            public int compare(Address phone, Address phone2) {
                return phone.getLastName().compareToIgnoreCase(
                        phone2.getLastName());
            }
        });

        mStaffListAdapter = new MCAnyDocAdapter(actContext,
                contacts, isSelectable);
        mAllContactList.setAdapter(mStaffListAdapter);
        mStaffListAdapter.notifyDataSetChanged();

        // On tablets, when embedded, the saved row is re-checked, scrolled to and clicked again,
        // so the host gets that contact after each reload.
        if (MobileCare.sIsTablet && dialog == null) {
            mAllContactList.setItemChecked(curSelPosition, true);
            mAllContactList.smoothScrollToPosition(curSelPosition);
            onItemClick(mAllContactList, null, curSelPosition, 0);
        }
    }

    /**
     * Inserts at the cursor when it sits before the end of the trimmed text, else appends: "123"
     * with the cursor at 1 and "9" gives "1923", cursor at 2.
     */
    private void setText(String s) {
        int index = dialpadText.getSelectionStart();
        dialpadText.setCursorVisible(true);

        if (index < dialpadText.getText().toString().trim().length()) {
            dialpadText.getText().insert(index, s);
            dialpadText.setSelection(index + 1);
        } else {
            dialpadText.append(s);
        }
    }

    /**
     * Runs on the thread pool executor, so a new load need not wait behind a cancelled one on the
     * serial executor.
     */
    private void fetchContacts(boolean showProgress) {
        if (mGetContactAsyncTask != null) {

            if (!mGetContactAsyncTask.isCancelled()) {
                mGetContactAsyncTask.cancel(true);
            }
        }

        mGetContactAsyncTask = new PopulateAllContactAsyncTask(showProgress);

        mGetContactAsyncTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MCUtil.performClickVibrate();
        LogAdapter.debug(TAG, "onItemClick: ");
        curSelPosition = position;
        // The size check makes the placeholder row a no-op, since mContactList stays empty when
        // that row is shown.
        if (mContactList != null && mContactList.size() > 0) {
            selContact = mContactList.get(position);

            // Selectable mode only picks the row and pre-fills the pad with its number; the
            // floating button later confirms. Otherwise the host is called at once.
            if (isSelectable) {
                mStaffListAdapter.notifyDataSetChanged(); // ticks the row
                if (mAnyDocSelectCallBack != null) {
                    showDialer();
                    dialpadText.setText(selContact.getPhoneNumber());
                }
            } else {
                if (mAnyDocSelectCallBack != null) {

                    String name = MCUtil.formatName(selContact.getTitle(), selContact.getFirstName(), selContact.getLastName());

                    boolean isSim = selContact.getPhnBookType().compareTo(
                            Address.PhoneBookType.SIM) == 0;

                    mAnyDocSelectCallBack.onAnyDocSelectCallBack(null, selContact.getUserId(), name, isSim, selContact.getPhoneNumber(), selContact.getPhoneNumberType(), resultCode);
                }
            }
        }
    }

    /**
     * Every call in this class passes null as address; contactType carries the contact's phone
     * number type or the "other" label.
     */
    public interface OnAnyDocSelectListener {
        void onAnyDocSelectCallBack(Address address, String userId, String name,
                                    boolean isSimContact, String phoneNo, String contactType, int resultCode);
    }

    /**
     * Both call sites pass R.id.ic_tablet_header_left.
     */
    public interface OnHeaderButtonTapListener {
        void OnHeaderButtonTapped(int buttonID);
    }

    /**
     * Called only when the toolbar is the activity's action bar, because setHasOptionsMenu is on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_anydoc, menu);
        initSearchItem(menu);
    }

    /**
     * Loads contacts off the UI thread for one query, after a one-second pause. It then sets
     * mContactList and fills the list, or a placeholder row when nothing is found. A progress
     * dialog is shown only when the task is built with showProgress.
     */
    public class PopulateAllContactAsyncTask extends
            AsyncTask<Void, Void, ArrayList<Address>> {
        private MCCustomProgressDialog mPopulateContactDialog;
        private boolean showProgress;

        public PopulateAllContactAsyncTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        public ArrayList<Address> doInBackground(Void... params) {
            try {

                // A task cancelled with interruption during this pause wakes early, sees
                // isCancelled and skips the storage query, so quick typing reaches storage only
                // for the latest text.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // The result is built in a local list and is handed to mContactList on the UI thread in
            // onPostExecute, so onItemClick always reads the list bound to the adapter.
            ArrayList<Address> contacts = new ArrayList<Address>();
            // A cancelled task returns an empty list; AsyncTask then calls onCancelled, not
            // onPostExecute.
            if (!isCancelled()) {
                if (mSearchString != null
                        && !mSearchString.equalsIgnoreCase("")) {
                    // A storage failure is logged and leaves the list empty, which shows the
                    // placeholder row.
                    try {
                        contacts = MobileCare.getMCStorage()
                                .fetchPhoneBookContacts(mSearchString);
                    } catch (UnavailableStorageException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        contacts = MobileCare.getMCStorage()
                                .fetchPhoneBookContacts(null);
                    } catch (UnavailableStorageException e) {
                        e.printStackTrace();
                    }
                }
            }

            return contacts;
        }

        @Override
        public void onPostExecute(ArrayList<Address> userAddresses) {
            super.onPostExecute(userAddresses);
            // Assigned before the attachment check, so a detached fragment still keeps the latest
            // result.
            mContactList = userAddresses;

            // Once the fragment is detached the list views and resources can no longer be used.
            if (AnyDocContactList.this.getActivity() == null) {
                return;
            }

            if (userAddresses != null && userAddresses.size() > 0) {
                showContactList(userAddresses);
            } else {
                // The placeholder is an Address whose last name holds the "no user found" text, so
                // it sorts and renders like a contact.
                ArrayList<Address> dummyuserAddressesList = new ArrayList<Address>();
                Address dummyuserAddresses = new Address();
                dummyuserAddresses
                        .setLastName(actContext.getString(R.string.no_user_found));
                dummyuserAddressesList.add(dummyuserAddresses);
                showContactList(dummyuserAddressesList);
            }

            // Only a task built with showProgress ever created a dialog to dismiss.
            if (showProgress) {
                if (mPopulateContactDialog != null) {
                    if (mPopulateContactDialog.isShowing()) {
                        mPopulateContactDialog.dismiss();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
                mPopulateContactDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Does not open a second progress dialog while one is already showing.
            if (mPopulateContactDialog != null) {
                if (mPopulateContactDialog.isShowing()) {
                    return;
                }
            }

            if (showProgress) {
                mPopulateContactDialog = new MCCustomProgressDialog(
                        actContext, false,
                        R.string.populate_user_address_progress);

                mPopulateContactDialog.show();
            }

        }
    }

}

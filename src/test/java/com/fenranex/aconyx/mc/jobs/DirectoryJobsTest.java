package com.fenranex.aconyx.mc.jobs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCContactDetail;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.MCLocateDoctors;
import com.fenranex.aconyx.mc.view.fragments.AnyDocContactList;
import com.fenranex.aconyx.mc.view.fragments.ContactDetailsFragment;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTAnyDocContact;
import com.fenranex.aconyx.mc.view.tablet.MCTContactContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTLocateDoctorsContainer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J25-J29: clinician directory, filter and labels, contact details, locate doctors, phone book. */
public class DirectoryJobsTest extends AppTestBase {

    protected static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) sb.append(visibleText(a.getView(i, null, list))).append('|');
        return sb.toString();
    }

    /** Taps the row of the list that shows the text, as a user does. */
    static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (!visibleText(row).contains(text)) continue;
            list.performItemClick(row, i, i);
            idle();
            return;
        }
        fail("no row " + text + " in " + rows(list));
    }

    /** Touches, as a finger does, the row of the list that shows the text, once it is on screen (scrolled into view). */
    static void touchShown(final ListView list, final String text) throws Exception {
        until("row " + text + " on screen", () -> visibleText(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(text)) {
                if (list.getChildAt(i).getBottom() > list.getHeight()) { // the list cuts it off: it is scrolled up first
                    list.setSelectionFromTop(list.getFirstVisiblePosition() + i, 0);
                    idleFor(100);
                }
                break;
            }
        touchRow(list, text);
    }

    /** Whether, of the rows on screen, only those showing the text have their check box ticked. */
    static boolean onlyTicked(ListView list, String text, int box) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(text) != ((android.widget.CheckBox) list.getChildAt(i).findViewById(box)).isChecked()) return false;
        return list.getChildCount() > 0;
    }

    /** The app's latest popup window, once it shows. */
    View popup() throws Exception {
        until("popup", () -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Picks the row showing the text in the popup's selection list. */
    void pick(final String text) throws Exception {
        final ListView l = popup().findViewById(R.id.filter_list);
        until("row " + text, () -> rows(l).contains(text));
        tap(l, text);
    }

    Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    <T extends Activity> T open(Class<T> cls) {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent() == null ? cls.getName() : i.getComponent().getClassName());
        return start(cls, i);
    }

    /** Logs in as dr.adams and opens the directory from the menu starter. */
    Activity directory() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        MCAllContact.actionMCAllContact(host(), null, 0);
        return open(MCAllContact.class);
    }

    /** Opens the toolbar's search box and types the text, submitting it when asked. */
    static void query(Activity a, String q, boolean submit) {
        android.view.MenuItem item = ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((android.support.v7.widget.SearchView) item.getActionView()).setQuery(q, submit);
        idle();
    }

    /** Taps the picker's Done where a user finds it: on the toolbar, not in its overflow, the menu's only Done. */
    static void tapDone(android.support.v4.app.Fragment picker) {
        android.support.v7.widget.Toolbar bar = picker.getView().findViewById(R.id.toolbar);
        int done = 0;
        for (int i = 0; i < bar.getMenu().size(); i++)
            if (bar.getMenu().getItem(i).isVisible() && "Done".contentEquals(bar.getMenu().getItem(i).getTitle())) done++;
        assertEquals(1, done);
        View shown = bar.findViewById(R.id.done);
        assertTrue("Done is not on the toolbar", shown != null && shown.isShown());
        shown.performClick();
        idle();
    }

    /** Submits a search in the directory's search box; returns the contact list. */
    static ListView search(Activity a, String q) {
        query(a, q, true);
        return a.findViewById(R.id.all_contact_list);
    }

    /** The presence icon drawn on the row showing the text. */
    static int statusIcon(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (visibleText(row).contains(text))
                return shadowOf(((android.widget.ImageView) row.findViewById(R.id.msg_status_icon)).getDrawable()).getCreatedFromResId();
        }
        return 0;
    }

    /** The server's members of my label with that name ("" when none). */
    static String label(String name) throws Exception {
        for (com.google.gson.JsonElement e : new JsonParser().parse(state("labels")).getAsJsonArray())
            if (name.equals(e.getAsJsonObject().get("label-name").getAsString())) return e.getAsJsonObject().get("users").toString();
        return "";
    }

    static JsonObject user(String id) throws Exception {
        return new JsonParser().parse(state("users/" + id)).getAsJsonObject();
    }

    // J25
    @Test
    public void directorySearches() throws Exception {
        final Activity a = directory();
        final ListView l = search(a, "cardio");
        until("cardiology", () -> rows(l).contains("Baker") && rows(l).contains("Chen") && !rows(l).contains("Diaz"));
        assertEquals(R.drawable.away_gray, statusIcon(l, "Baker"));
        // live presence: rn.baker signs in on another device; a pull-to-refresh shows him available
        onPhone("rn.baker", "Baker#2024");
        ((ContactListFragment) frag(a, R.id.frag_contact_list)).onRefresh();
        until("available", () -> statusIcon(l, "Baker") == R.drawable.call_on && statusIcon(l, "Chen") == R.drawable.away_gray);
        search(a, "neuro");
        until("neurology", () -> rows(l).contains("Diaz") && !rows(l).contains("Baker"));
        search(a, "nobody");
        until("none", () -> rows(l).contains(a.getString(R.string.no_user_found)));
    }

    // J25: in my last-name order, colleagues without a last name are listed by their first name among the others
    @Test
    public void blankLastNamesSortByFirstName() throws Exception {
        server("put", "users/dr.adams", "display-order", "1");
        for (String id : new String[]{"rn.baker", "sl.chen"}) server("put", "users/" + id, "last-name", "\"\"");
        final ListView l = search(directory(), "nurse");
        until("found", () -> rows(l).contains("Tom") && rows(l).contains("Lily"));
        assertTrue(rows(l), rows(l).indexOf("Lily") < rows(l).indexOf("Tom"));
    }

    // J25/J26: on the All tab with no filter saved, closing the search goes back to the empty-filter screen
    @Test
    public void closingSearchOnAllTabShowsEmptyFilterScreen() throws Exception {
        Activity a = directory();
        a.findViewById(R.id.all_contacts).performClick();
        final ListView l = search(a, "cardio");
        until("found", () -> rows(l).contains("Baker"));
        ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).collapseActionView();
        idle();
        assertTrue(a.findViewById(R.id.empty_filter).isShown());
        assertFalse(l.isShown());
    }

    // J25/J26: All tapped while the favourites are still on their way stays on All when they come in
    @Test
    public void allTabStaysWhenFavouritesArriveLater() throws Exception {
        Activity a = directory();
        final ListView l = a.findViewById(R.id.all_contact_list);
        until("favourites", () -> rows(l).contains("Chen"));
        a.findViewById(R.id.all_contacts).performClick();
        a.findViewById(R.id.my_favorite).performClick(); // fetches the favourites again
        a.findViewById(R.id.all_contacts).performClick();
        final java.lang.reflect.Field task = ContactListFragment.class.getDeclaredField("mGetContactAsyncTask");
        task.setAccessible(true);
        final ContactListFragment f = (ContactListFragment) frag(a, R.id.frag_contact_list);
        until("favourites reply", () -> ((android.os.AsyncTask<?, ?, ?>) task.get(f)).getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue(a.findViewById(R.id.empty_filter).isShown());
        assertFalse(l.isShown());
    }

    // J26
    @Test
    public void filterByDepartmentAndLabel() throws Exception {
        Activity a = directory();
        final ListView l = a.findViewById(R.id.all_contact_list);
        // the directory opens on my favourites (label 1 on the server)
        until("favourites", () -> rows(l).contains("Baker") && rows(l).contains("Chen") && !rows(l).contains("Diaz"));
        a.findViewById(R.id.all_contacts).performClick(); // the All tab offers the toolbar's Filter, which slides the filter in
        ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.filter, 0);
        idle();
        a.findViewById(R.id.select_department).performClick();
        pick("Neurology");
        a.findViewById(R.id.select_level).performClick();
        pick("Consults");
        a.findViewById(R.id.contact_filter_done).performClick();
        until("saved", () -> user("dr.adams").has("filters"));
        JsonObject f = user("dr.adams").getAsJsonObject("filters");
        assertTrue(f.toString(), f.toString().contains("\"dept-filter\":[2]") && f.toString().contains("\"label-filter\":[2]"));
        until("filtered", () -> rows(l).contains("Diaz") && !rows(l).contains("Baker"));
        // the label's chip over the list: its Remove word takes the label off the filter
        touch(((View) find(l, "Consults").getParent()).findViewById(R.id.label_remove_word));
        until("label off", () -> !user("dr.adams").getAsJsonObject("filters").toString().contains("\"label-filter\":[2]"));
    }

    // J27
    @Test
    public void contactDetailActionsAndLabels() throws Exception {
        final ListView l = search(directory(), "baker");
        until("found", () -> rows(l).contains("Baker"));
        touchShown(l, "Baker");
        final Activity d = open(MCContactDetail.class);
        until("detail", () -> visibleText(d.findViewById(R.id.contact_detail_full_name)).contains("Baker")
                && visibleText(d.getWindow().getDecorView()).contains("Cardiology"));
        View back = d.findViewById(R.id.title_left_view); // the Back shows its arrow and word
        assertTrue(back.getWidth() > 0 && visibleText((View) back.getParent()).equals(d.getString(R.string.back) + "\n"));
        d.findViewById(R.id.contact_call).performClick();
        Intent call = nextStarted();
        assertEquals(MCCallScreen.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getExtras().toString(), call.getExtras().toString().contains("rn.baker"));
        d.findViewById(R.id.contact_message).performClick();
        Intent msg = nextStarted();
        assertEquals(MCConversationScreen.class.getName(), msg.getComponent().getClassName());
        // tag: pick an existing label; then a new one (blank, existing or colourless is refused)
        d.findViewById(R.id.contact_tag).performClick();
        pick("Consults");
        until("labelled", () -> label("Consults").contains("rn.baker") && label("Consults").contains("dr.diaz"));
        until("shown", () -> visibleText(d.getWindow().getDecorView()).contains("Consults"));
        d.findViewById(R.id.contact_tag).performClick(); // all my labels are on him now: the tag asks for a new one
        idle();
        View n = popup();
        String[] tries = {"", "Consults", "Oncology"};
        int[] toasts = {R.string.enter_label_name, R.string.msg_label_already_created, R.string.msg_select_label_color};
        for (int i = 0; i < 3; i++) {
            ((EditText) n.findViewById(R.id.new_label_name)).setText(tries[i]);
            n.findViewById(R.id.new_label_ok).performClick();
            idle();
            assertEquals(d.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        n.findViewById(R.id.red_button).performClick();
        n.findViewById(R.id.new_label_ok).performClick();
        until("created and set", () -> label("Oncology").contains("rn.baker"));
        until("shown", () -> visibleText(d.getWindow().getDecorView()).contains("Oncology"));
        touch(d.findViewById(R.id.title_left_view_word));
        assertTrue(d.isFinishing());
    }

    // J26: a user other than the seeded owner tags a contact with a new label from the details
    @Test
    public void newLabelIsSetByAnotherUser() throws Exception {
        loggedInAs("rn.baker", "Baker#2024");
        MCAllContact.actionMCAllContact(host(), null, 0);
        final ListView l = search(open(MCAllContact.class), "neuro");
        until("found", () -> rows(l).contains("Diaz"));
        touchShown(l, "Diaz");
        final Activity d = open(MCContactDetail.class);
        until("detail", () -> visibleText(d.findViewById(R.id.contact_detail_full_name)).contains("Diaz"));
        d.findViewById(R.id.contact_tag).performClick();
        popup().findViewById(R.id.filter_selection_new).performClick();
        idle();
        View n = popup();
        ((EditText) n.findViewById(R.id.new_label_name)).setText("Stroke");
        n.findViewById(R.id.red_button).performClick();
        n.findViewById(R.id.new_label_ok).performClick();
        until("created and set", () -> label("Stroke").contains("dr.diaz"));
        until("shown", () -> visibleText(d.getWindow().getDecorView()).contains("Stroke"));
    }

    // J27: a user covering a 007 (virtual) user is listed and detailed under it; messaging tags the message with it
    @Test
    public void tagMessageToUserCovering007() throws Exception {
        Activity a = directory();
        onPhone("rn.gray", "Gray#2024"); // messages go to users who are signed in
        final ListView l = search(a, "gray");
        until("found", () -> rows(l).contains("Stroke Team"));
        touchShown(l, "Stroke Team");
        final Activity d = open(MCContactDetail.class);
        until("detail", () -> visibleText(d.findViewById(R.id.name_007)).contains("Stroke Team"));
        d.findViewById(R.id.contact_message).performClick();
        Activity c = open(MCConversationScreen.class);
        ((EditText) c.findViewById(R.id.message_box)).setText("Code stroke bed 9");
        c.findViewById(R.id.btn_send).performClick();
        until("sent", () -> state("messages").contains("Code stroke bed 9"));
        for (com.google.gson.JsonElement e : new JsonParser().parse(state("messages")).getAsJsonArray())
            if (e.toString().contains("Code stroke bed 9")) assertTrue(e.toString(), e.toString().contains("type::VU-StrokeTeam") && e.toString().contains("rn.gray"));
    }

    /** The colour the star draws at its centre. */
    static int drawn(LottieAnimationView star) {
        Bitmap b = Bitmap.createBitmap(star.getDrawable().getIntrinsicWidth(), star.getDrawable().getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        star.getDrawable().draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    // J26/J27: the star on a favourite's details differs from a non-favourite's; tapping it takes him off, then puts him back
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouriteStarShowsAndTogglesTheState() throws Exception {
        final ListView l = search(directory(), "baker");
        until("found", () -> rows(l).contains("Baker"));
        touchShown(l, "Baker");
        final LottieAnimationView star = open(MCContactDetail.class).findViewById(R.id.fav_animation_view);
        until("starred", () -> star.getComposition() != null && star.getProgress() > 0.9f); // progress 1 lands on the last whole frame
        int favourite = drawn(star);
        star.performClick();
        // the removal's task and the refetch it starts are both in before the next tap, which reads what they set
        until("unstarred", () -> { idle(); return !label("Favorite").contains("rn.baker") && star.getProgress() == 0f && MeetingJobsTest.fetchesDone(); });
        until("redrawn", () -> { idle(); return MeetingJobsTest.fetchesDone(); });
        assertNotEquals(favourite, drawn(star));
        star.performClick(); // the star fills as it animates
        until("starred again", () -> { idleFor(100); return label("Favorite").contains("rn.baker") && !star.isAnimating() && star.getProgress() > 0.9f; });
        assertEquals(favourite, drawn(star));
    }

    // J26: the colleagues a user stars are listed on his Favorites tab (his Favorite label is id 1 on the server)
    @Test
    public void favoritesTabListsStarredColleagues() throws Exception {
        loggedInAs("rn.baker", "Baker#2024");
        MCAllContact.actionMCAllContact(host(), null, 0);
        Activity a = open(MCAllContact.class);
        final ListView l = search(a, "neuro");
        for (String name : new String[]{"Diaz", "New"}) {
            until("found", () -> rows(l).contains(name));
            touchShown(l, name);
            final Activity d = open(MCContactDetail.class);
            until("detail", () -> visibleText(d.findViewById(R.id.contact_detail_full_name)).contains(name));
            d.findViewById(R.id.fav_animation_view).performClick();
            until("starred", () -> state("labels/1/users").contains(name.equals("New") ? "rn.new" : "dr.diaz")); // his label 1, made last
        }
        ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).collapseActionView();
        a.findViewById(R.id.my_favorite).performClick();
        until("favourites", () -> rows(l).contains("Diaz") && rows(l).contains("New") && !rows(l).contains("Gray"));
        ShiftAlertJobsTest.settle(); // and they stay once the server's label 1 is in
        assertTrue(rows(l), rows(l).contains("Diaz") && rows(l).contains("New"));
    }

    // J25 picker modes: the message picker (2) returns the checked contacts (a second tap unchecks),
    // the call picker (7) returns the tapped one
    @Test
    public void pickerModesReturnTheChosenContacts() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        final java.util.List<Intent> got = new java.util.ArrayList<>();
        android.content.IntentFilter f = new android.content.IntentFilter("contact_name_from_list");
        f.addAction("call_contact_name_from_list");
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                got.add(i);
            }
        }, f);
        for (int type : new int[]{2, 7}) {
            MCAllContact.actionMCAllContact(host(), null, type);
            Activity a = open(MCAllContact.class);
            final ListView l = search(a, "cardio");
            until("found", () -> rows(l).contains("Baker") && rows(l).contains("Chen"));
            for (String name : type == 2 ? new String[]{"Baker", "Chen", "Chen"} : new String[]{"Chen"}) touchShown(l, name);
            if (type == 2) tapDone(frag(a, R.id.frag_contact_list));
            idle();
            assertTrue(a.isFinishing());
        }
        assertEquals(2, got.size());
        java.util.ArrayList<com.fenranex.aconyx.mcf.addressbook.Address> picked = got.get(0).getParcelableArrayListExtra("addressList");
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getUserId().startsWith("rn.baker"));
        assertEquals("call_contact_name_from_list", got.get(1).getAction());
        assertTrue(got.get(1).getStringExtra("recipient_id").startsWith("sl.chen"));
    }

    // J26/J27: tapping a label on the contact's details asks, then takes the label off the contact
    @Test
    public void labelTappedOnDetailsIsRemovedAfterConfirm() throws Exception {
        final ListView l = search(directory(), "neuro");
        until("found", () -> rows(l).contains("Diaz"));
        touchShown(l, "Diaz");
        final Activity d = open(MCContactDetail.class);
        until("label", () -> visibleText(d.getWindow().getDecorView()).contains("Consults"));
        find(d.getWindow().getDecorView(), "Consults").performClick();
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_confirm).performClick();
        until("removed", () -> !label("Consults").contains("dr.diaz"));
        until("gone", () -> !visibleText(d.getWindow().getDecorView()).contains("Consults"));
    }

    static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View r = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    // J25-J29 on a tablet: the containers open with their panes
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletContainersOpenWithPanes() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        MCAllContact.actionMCAllContact(host(), null, 0);
        Activity c = open(MCTContactContainer.class);
        assertTrue(frag(c, R.id.frag_contact_list) instanceof ContactListFragment);
        assertTrue(frag(c, R.id.frag_contact_details) instanceof ContactDetailsFragment);
        MCLocateDoctors.actionMCLocate(c, 0);
        final ListView l = open(MCTLocateDoctorsContainer.class).findViewById(android.R.id.list);
        until("departments", () -> rows(l).contains("Neurology"));
        MCAnyDocContact.actionMCAnyDocContact(c, null, 0);
        Activity a = open(MCTAnyDocContact.class);
        assertTrue(frag(a, R.id.frag_contact_list) instanceof AnyDocContactList);
        assertTrue(frag(a, R.id.frag_contact_details) instanceof ContactDetailsFragment);
    }

    // J28
    @Test
    public void locateDoctorsByDepartment() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        MCLocateDoctors.actionMCLocate(host(), 0);
        Activity a = open(MCLocateDoctors.class);
        ListView l = a.findViewById(android.R.id.list);
        until("departments", () -> rows(l).contains("Neurology") && rows(l).contains("Cardiology"));
        tap(l, "Neurology");
        until("filter set", () -> user("dr.adams").has("filters"));
        String f = user("dr.adams").get("filters").toString();
        assertTrue(f, f.contains("\"dept-filter\":[2]") && f.contains("\"available-filter\":1"));
        // the directory opens on that filter, once its reply is in: no neurologist is signed in, so none is available
        until("directory opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity c = open(MCAllContact.class);
        final ListView cl = c.findViewById(R.id.all_contact_list);
        c.findViewById(R.id.all_contacts).performClick();
        until("available neurologists", () -> rows(cl).contains(c.getString(R.string.no_user_found)));
    }

    /** Device contacts the test adds, served as the contacts provider serves them. */
    public static class Contacts extends ContentProvider {
        static final String[][] ROWS = {{"1", "Zed Walker", "+15559001"}, {"2", "Amy Stone", "+15559002"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            boolean phones = uri.getPath().contains("phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (String[] r : ROWS) {
                if (!phones) c.addRow(new Object[]{r[0], r[1], "1"});
                else if (r[0].equals(args[0])) c.addRow(new Object[]{r[0], Phone.TYPE_MOBILE, r[2]});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    // J29
    @Test
    public void phoneBookContactsListSearchAndCall() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        loggedInAs("dr.adams", "Adams#2024");
        licence("anyDocEnabled", "ipbxEnabled");
        MCAnyDocContact.actionMCAnyDocContact(host(), null, 0);
        Activity a = open(MCAnyDocContact.class);
        final ListView l = a.findViewById(R.id.anydoc_list);
        until("phone book", () -> rows(l).contains("Amy Stone") && rows(l).contains("Zed Walker"));
        assertTrue(rows(l).indexOf("Amy") < rows(l).indexOf("Zed"));
        query(a, "stone", false);
        until("searched", () -> rows(l).contains("Amy Stone") && !rows(l).contains("Zed"));
        query(a, "nobody", false);
        until("no match", () -> !rows(l).contains("Amy"));
        query(a, "", false);
        until("all again", () -> rows(l).contains("Amy Stone") && rows(l).contains("Zed Walker"));
        touchShown(l, "Zed Walker");
        final Activity d = open(MCContactDetail.class);
        until("detail", () -> visibleText(d.getWindow().getDecorView()).contains("Zed Walker"));
        d.findViewById(R.id.contact_call).performClick();
        Intent call = nextStarted();
        assertEquals(MCCallScreen.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getExtras().toString(), call.getExtras().toString().contains("+15559001"));
        // in picker mode (the call's transfer picker) a touch ticks the row and puts its number in the dialer
        Activity p = start(MCAnyDocContact.class, new Intent(app, MCAnyDocContact.class).putExtra("IS_SELECTABLE", true));
        final ListView pl = p.findViewById(R.id.anydoc_list);
        touchShown(pl, "Amy Stone");
        assertTrue(onlyTicked(pl, "Amy Stone", R.id.contact_list_check_box));
        assertEquals("+15559002", ((EditText) p.findViewById(R.id.dialpad_text)).getText().toString());
        MessagingJobsTest.showsRows(pl); // the keypad leaves the list room for both rows
    }
}

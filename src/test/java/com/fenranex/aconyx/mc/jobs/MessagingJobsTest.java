package com.fenranex.aconyx.mc.jobs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.vbyantisip.AmsipService;
import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.AutoRefreshReceiver;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCChatScreen;
import com.fenranex.aconyx.mc.view.MCContactGroup;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCMessageComposeScreen;
import com.fenranex.aconyx.mc.view.MCMessageReportScreen;
import com.fenranex.aconyx.mc.view.MCMessageSearchScreen;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCSearchConversationScreen;
import com.fenranex.aconyx.mc.view.MCTagConversationScreen;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.ConversationFragment;
import com.fenranex.aconyx.mc.view.fragments.MessageComposeFragment;
import com.fenranex.aconyx.mc.view.fragments.MessageListFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.authentication.AuthenticationAdapter;
import com.fenranex.aconyx.mcf.pager.MessageAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J16-J24: messaging and chat, against the replacement server. */
public class MessagingJobsTest extends AppTestBase {

    /** Opens the conversation screen the app opens for a thread, as a tap on the thread row does. */
    <T extends Activity> T open(Class<T> cls, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return start(cls, started);
    }

    void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.message_box)).setText(text);
        idle();
        a.findViewById(R.id.btn_send).performClick();
        idle();
    }

    /** Logs in as dr.adams and opens the inbox as the menu does; waits for the synced threads. */
    Activity inbox() throws Exception {
        MCUtil.threadMap.clear(); // the threads a fresh app process has loaded
        loggedInAs("dr.adams", "Adams#2024");
        MCPagerListScreen.actionMCMessage(app, null);
        Activity a = start(MCPagerListScreen.class, nextStarted());
        final ListView list = a.findViewById(android.R.id.list);
        until("threads listed", () -> rows(list).contains("Coming now"));
        return a;
    }

    /** Taps the inbox row of thread TH1 and opens the conversation screen it starts; Baker is signed in on his phone. */
    Activity thread() throws Exception {
        configure();
        onPhone("rn.baker", "Baker#2024"); // messages go only to a recipient who is not logged out
        ListView list = inbox().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity a = open(MCConversationScreen.class, nextStarted());
        final ListView cl = a.findViewById(R.id.conversation_list);
        until("thread shown", () -> rows(cl).contains("chest pain"));
        return a;
    }

    /**
     * The user signs in on this device after the one signed in signs out, and opens Messages, Call history and Alerts;
     * gives their rows once each list shows the part given (null: at once).
     */
    String signInAndList(String user, String password, String message, String call, String alert) throws Exception {
        if (MCController.getInstance().getAuthenticationStatus()) MCController.getInstance().logoutUser(MobileCare.getAppUser().getUserId(), true);
        MCUtil.threadMap.clear(); // as the login screen does
        loggedInAs(user, password);
        licence("ipbxEnabled");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MCPagerListScreen.actionMCMessage(host, null);
        String rows = listed(MCPagerListScreen.class, message);
        MCCallLogScreen.actionMCCallLog(host, null);
        rows += listed(MCCallLogScreen.class, call);
        MCAlertListScreen.actionMCAlert(host, "test");
        return rows + listed(MCAlertListScreen.class, alert);
    }

    /** Opens the screen of that class the app started last; gives its list's rows once they show the part given (null: at once). */
    String listed(Class<? extends Activity> cls, final String part) throws Exception {
        Intent i = null;
        for (Intent n; (n = nextStarted()) != null; ) if (n.getComponent() != null && n.getComponent().getClassName().equals(cls.getName())) i = n;
        final ListView list = start(cls, i).findViewById(android.R.id.list);
        if (part != null) until(part, () -> rows(list).contains(part));
        return rows(list) + "|";
    }

    // J16/J33/J57: the device's store is the signed-in user's own
    @Test
    public void nextUserOnTheDeviceSeesNoneOfTheLastUsersLists() throws Exception {
        signInAndList("dr.adams", "Adams#2024", "Coming now", "Lily Chen", "Potassium");
        signInAndList("dr.adams", "Adams#2024", "Coming now", "Lily Chen", "Potassium"); // signing in again keeps his alert, fetched once
        String chen = signInAndList("sl.chen", "Chen#2024", null, "Grace Adams", "SpO2");
        for (String his : new String[]{"Coming now", "Tom Baker", "Carlos Diaz", "Potassium"}) assertFalse(chen, chen.contains(his));
    }

    // J16
    @Test
    public void inboxListsThreadsAndArchivesOne() throws Exception {
        Activity a = inbox();
        final ListView list = a.findViewById(android.R.id.list);
        assertTrue(rows(list).contains("Baker")); // the thread is named for the other party
        MessageListFragment f = (MessageListFragment) frag(a, R.id.frag_message_list);
        final View row = list.getAdapter().getView(0, null, list);
        f.onContextItemSelected(new RoboMenuItem(R.id.archive_message) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
        until("archived on server", () -> state("users/dr.adams/archived-threads").contains("TH1"));
        until("row removed", () -> !rows(list).contains("Coming now"));
    }

    // J12/J18: a reply in the one-to-one thread opened from the home notification is drawn in the
    // list, which shows neither the broadcast notice nor the recorder
    @Test
    public void replyInThreadOpenedFromHomeNotification() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        sendAs("PB1", "Bed 7 needs review");
        push("receive-pager", "PB1", MobileCare.getAppUser().getUserId());
        MCHomeScreen.actionMCHomeScreen(Robolectric.buildActivity(Activity.class).setup().get(), "", false);
        Activity h = start(MCHomeScreen.class, nextStarted());
        final ListView notes = h.findViewById(R.id.notification_list);
        until("unread thread", () -> rows(notes).contains("Baker"));
        for (int i = 0; i < notes.getAdapter().getCount(); i++) {
            View row = notes.getAdapter().getView(i, null, notes);
            if (visibleText(row).contains("Baker")) row.findViewById(R.id.notification_content).performClick();
        }
        Activity a = open(MCConversationScreen.class, nextStarted());
        final ListView list = a.findViewById(R.id.conversation_list);
        until("thread drawn", () -> visibleText(list).contains("Bed 7 needs review"));
        assertFalse(a.findViewById(R.id.reply_hint).isShown());
        assertFalse(a.findViewById(R.id.rc_msg_record).isShown());
        type(a, "On my way up");
        until("reply drawn", () -> visibleText(list).contains("On my way up"));
        showsRows(list);
        // the selection redraws the list; Retry is not offered on a received message
        assertFalse(select(a, list, "Bed 7 needs review").findItem(R.id.msg_retry).isVisible());
        assertTrue(visibleText(list).contains("On my way up"));
    }

    // J12: the thread opened from the status-bar notification is the sender's; a reply there reaches him. So it does when
    // the notification, for another thread, is tapped while a thread is open (the screen gets onPause, onNewIntent, onResume)
    @Test
    public void replyInThreadOpenedFromStatusBarReachesSender() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        onPhone("rn.baker", "Baker#2024");
        sendAs("PB1", "Bed 7 needs review");
        push("receive-pager", "PB1", MobileCare.getAppUser().getUserId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("notified", () -> shadowOf(nm).getNotification(1) != null);
        shadowOf(nm).getNotification(1).contentIntent.send();
        Intent started = nextStarted();
        assertEquals(MCConversationScreen.class.getName(), started.getComponent().getClassName());
        ActivityController<MCConversationScreen> c = Robolectric.buildActivity(MCConversationScreen.class, started).setup();
        Activity a = c.get();
        until("thread drawn", () -> visibleText(a.findViewById(R.id.conversation_list)).contains("Bed 7 needs review"));
        assertTrue(visibleText(a.findViewById(R.id.conversation_parent_layout)).contains("Baker")); // the toolbar names him
        assertFalse(visibleText(a.findViewById(R.id.conversation_parent_layout)).contains(a.getString(R.string.mc_app_name))); // and not the app
        View bar = a.findViewById(R.id.conversation_parent_layout); // the thread's toolbar shows his name and its Back
        assertTrue(bar.findViewById(R.id.title).getWidth() > 0 && bar.findViewById(R.id.layout_back).getWidth() > 0);
        type(a, "On my way up");
        until("sent", () -> sent("On my way up") != null);
        assertTrue(sent("On my way up").get("to").toString().contains("rn.baker"));
        showsRows((ListView) a.findViewById(R.id.conversation_list)); // the thread's list has room on the phone
        // sl.chen writes in a new thread while Baker's is open; her notification is tapped
        android.app.Notification first = shadowOf(nm).getNotification(1);
        phoneOf("sl.chen", "Chen#2024").sendMessage("PC1", null, new String[]{"dr.adams"}, "Bed 9 fell", "NORMAL", null, null, false,
                null, new ArrayList<String>(), null, false, false);
        push("receive-pager", "PC1", MobileCare.getAppUser().getUserId());
        until("notified", () -> shadowOf(nm).getNotification(1) != first);
        shadowOf(nm).getNotification(1).contentIntent.send();
        c.pause().newIntent(nextStarted()).resume();
        until("her thread drawn", () -> visibleText(a.findViewById(R.id.conversation_list)).contains("Bed 9 fell"));
        assertTrue(visibleText(a.findViewById(R.id.conversation_parent_layout)).contains("Chen"));
        type(a, "Coming to bed 9");
        until("sent", () -> sent("Coming to bed 9") != null);
        assertEquals("[\"sl.chen\"]", sent("Coming to bed 9").get("to").toString());
    }

    // J12: a message that comes without optional values (no attachment) is notified
    @Test
    public void messageWithoutOptionalValuesIsNotified() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        sendAs("PB1", "Bed 7 needs review");
        server("put", "messages/PB1", "optional-value", "null"); // none, as a message without attachments is sent
        push("receive-pager", "PB1", MobileCare.getAppUser().getUserId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("notified", () -> shadowOf(nm).getNotification(1) != null);
    }

    // J16/J18: messages that come without optional values leave the other threads listed and the rest of their thread shown
    @Test
    public void messagesWithoutOptionalValuesLeaveTheRestShown() throws Exception {
        configure();
        sendAs("PB1", "Bed 7 needs review"); // a thread of its own, listed before TH1
        for (String id : new String[]{"PB1", "M1"}) server("put", "messages/" + id, "optional-value", "null");
        ListView threads = inbox().findViewById(android.R.id.list); // TH1 is listed
        DirectoryJobsTest.tap(threads, "Coming now");
        final ListView cl = open(MCConversationScreen.class, nextStarted()).findViewById(R.id.conversation_list);
        until("thread shown", () -> rows(cl).contains("chest pain"));
    }

    // J18 (reply in a thread: blank text and a second tag are refused) and J22 (the thread's tag view)
    @Test
    public void replyInThreadAndBrowseTag() throws Exception {
        Activity a = thread();
        assertEquals(1, java.util.Collections.frequency(java.util.Arrays.asList(visibleText(a.getWindow().getDecorView()).split("\n")), "Back"));
        final ListView list = a.findViewById(R.id.conversation_list);
        int before = count();
        type(a, "   ");
        assertEquals(a.getString(R.string.msg_no_text), ShadowToast.getTextOfLatestToast());
        type(a, "Results ok #cardio");
        assertEquals(a.getString(R.string.msg_only_one_tag_allowed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, count());
        ((EditText) a.findViewById(R.id.message_box)).setText("ECG done");
        idle();
        a.findViewById(R.id.btn_send).performClick(); // J17: the row being sent shows when it was written, not time 0
        assertFalse(rows(list), rows(list).contains(MCFHelper.getInstance(app).formatConversationDateTime(0)));
        until("sent", () -> sent("ECG done") != null);
        JsonObject m = sent("ECG done");
        assertEquals("TH1", m.get("thread-id").getAsString());
        assertTrue(m.toString(), m.get("to").toString().contains("rn.baker") && m.toString().contains("mrn::MRN1001"));
        until("shown", () -> rows(list).contains("ECG done"));
        // J22: the tag's conversation lists both messages carrying the thread's patient tag
        MCTagConversationScreen.actionViewTagConversations(a, "mrn::MRN1001");
        Activity t = open(MCTagConversationScreen.class, nextStarted());
        final ListView tl = t.findViewById(R.id.conversation_list);
        until("tag view", () -> rows(tl).contains("ECG done") && rows(tl).contains("chest pain"));
        assertEquals(1, shown(t.getWindow().getDecorView(), Toolbar.class)); // the screen's toolbar, not the thread's too
        // its one Back is the toolbar's Up (the fragment's Back is hidden), which closes it
        assertFalse(java.util.Arrays.asList(visibleText(t.getWindow().getDecorView()).split("\n")).contains("Back"));
        ArrayList<View> up = new ArrayList<View>();
        t.getWindow().getDecorView().findViewsWithText(up, ((Toolbar) t.findViewById(R.id.toolbar)).getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, up.size());
        up.get(0).performClick();
        assertTrue(t.isFinishing());
    }

    // J18: the template popup offers the user's saved templates; the one picked is sent
    @Test
    public void savedTemplateIsOfferedAndSent() throws Exception {
        Activity a = thread();
        ((ConversationFragment) frag(a, R.id.frag_message)).onAttachmentSelected(R.id.menu_item_template);
        idle();
        ListView tl = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.template_list);
        for (int i = 0; i < tl.getAdapter().getCount(); i++)
            if ("On my way.".equals(tl.getAdapter().getItem(i))) tl.performItemClick(tl.getAdapter().getView(i, null, tl), i, i);
        a.findViewById(R.id.btn_send).performClick();
        until("sent", () -> sent("On my way.") != null);
    }

    // J18: two escalated messages show whole in their thread; a finger on one's word Accept accepts it; its row then says
    // Accepted, with no Accept/Decline word left
    @Test
    public void escalatedMessageIsAcceptedInItsThread() throws Exception {
        configure();
        for (String[] m : new String[][]{{"PE0", "Bed 4 SpO2 88"}, {"PE1", "Bed 4 BP falling"}}) // escalated, in one thread
            phoneOf("rn.baker", "Baker#2024").sendMessage(m[0], "THE", new String[]{"dr.adams"}, m[1], "NORMAL", null, null,
                    true, null, new ArrayList<String>(), null, false, false);
        final ListView threads = inbox().findViewById(android.R.id.list);
        licence("escalationEnabled");
        until("escalated thread", () -> rows(threads).contains("BP falling"));
        DirectoryJobsTest.tap(threads, "BP falling");
        final Activity a = open(MCConversationScreen.class, nextStarted());
        final ListView cl = a.findViewById(R.id.conversation_list);
        until("accept offered", () -> row(cl, "BP falling") != null && row(cl, "BP falling").findViewById(R.id.accept).isShown());
        for (String m : new String[]{"SpO2 88", "BP falling"}) { // both escalated messages show whole, with their Accept
            View r = row(cl, m);
            assertTrue(m, r != null && r.getTop() >= 0 && r.getBottom() <= cl.getHeight() && r.findViewById(R.id.accept).isShown());
        }
        touch(PatientChartJobsTest.find(row(cl, "BP falling"), a.getString(R.string.accept))); // a finger on the word
        until("accepted", () -> state("messages/PE1").contains("\"status\":\"ACCEPTED\""));
        // the row says Accepted, and the Accept and Decline words go with their pictures
        until("Accepted alone", () -> {
            java.util.List<String> words = java.util.Arrays.asList(visibleText(row(cl, "BP falling")).split("\n"));
            return words.contains(a.getString(R.string.accepted)) && !words.contains(a.getString(R.string.accept))
                    && !words.contains(a.getString(R.string.decline));
        });
    }

    /** How many views of the type the tree shows. */
    static int shown(View v, Class<?> type) {
        int n = type.isInstance(v) && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += shown(((ViewGroup) v).getChildAt(i), type);
        return n;
    }

    /** The list has room: at least two of its rows lie whole within it. */
    static void showsRows(ListView list) {
        idle();
        int whole = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) whole++;
        }
        assertTrue(whole + " whole rows in " + list.getHeight() + " px", whole >= 2);
    }

    /** The list's row on screen that shows the text given, or null. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    // J21: a read-report push marks the sent row read; the report lists who read it
    @Test
    public void reportShowsRecipientsReadStatus() throws Exception {
        final Activity a = thread();
        push("pager-read-report", "M2", MobileCare.getAppUser().getUserId());
        final ListView cl = a.findViewById(R.id.conversation_list);
        until("read shown", () -> rows(cl).contains(a.getString(R.string.read)));
        ArrayList<String> ids = new ArrayList<>();
        ids.add("rn.baker@" + DOMAIN);
        MCMessageReportScreen.actionMessageReport(a, "M2", ids);
        Activity r = open(MCMessageReportScreen.class, nextStarted());
        final ListView list = r.findViewById(R.id.group_users_list_view);
        until("report", () -> rows(list).contains("Baker"));
        long read = new JsonParser().parse(state("messages/M2/status/rn.baker")).getAsJsonObject().get("time").getAsLong();
        TextView shown = list.getAdapter().getView(0, null, list).findViewById(R.id.report_read_time);
        assertEquals(MCFHelper.getInstance(app).formatDateTime(read), shown.getText().toString());
    }

    // J21: Info right after a send lists the recipient; once his phone took it and he read it, his row shows both times
    @Test
    public void reportListsRecipientThenDeliveredAndReadTimes() throws Exception {
        Activity a = thread();
        ListView cl = a.findViewById(R.id.conversation_list);
        type(a, "Troponin is back");
        until("sent", () -> sent("Troponin is back") != null);
        final String id = sent("Troponin is back").get("pager-id").getAsString(), me = MobileCare.getAppUser().getUserId();
        select(a, cl, "Troponin is back").performIdentifierAction(R.id.msg_info, 0);
        final ListView list = open(MCMessageReportScreen.class, nextStarted()).findViewById(R.id.group_users_list_view);
        until("recipient listed", () -> rows(list).contains("Baker"));
        MessageAdapter baker = phoneOf("rn.baker", "Baker#2024");
        baker.fetchPendingMessages();
        long took = System.currentTimeMillis() - 3600000; // his phone took it an hour ago
        server("put", "messages/" + id + "/status/rn.baker", "time", String.valueOf(took));
        final String delivered = MCFHelper.getInstance(app).formatDateTime(took);
        push("pager-status-report", id, me);
        until("delivered", () -> rows(list).contains(delivered));
        baker.acknowledgeMessageRead(id);
        push("pager-read-report", id, me);
        long readAt = new JsonParser().parse(state("messages/" + id + "/status/rn.baker")).getAsJsonObject().get("time").getAsLong();
        final String read = MCFHelper.getInstance(app).formatDateTime(readAt);
        until("read", () -> read.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.report_read_time)).getText().toString()));
        assertEquals(delivered, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.report_time)).getText().toString());
    }

    /** Taps the compose screen's Done, types the text in the conversation it opens and gives the recipients the server got. */
    String sendFromCompose(Activity compose, final String text) throws Exception {
        ((Toolbar) compose.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_done, 0);
        Activity conv = open(MCConversationScreen.class, nextStarted());
        type(conv, text);
        until("sent", () -> sent(text) != null);
        return sent(text).get("to").toString();
    }

    static JsonObject sent(String text) throws Exception {
        for (JsonElement e : new JsonParser().parse(state("messages")).getAsJsonArray())
            if (text.equals(e.getAsJsonObject().get("message").getAsString())) return e.getAsJsonObject();
        return null;
    }

    static int count() throws Exception {
        return new JsonParser().parse(state("messages")).getAsJsonArray().size();
    }

    /** Types into the compose screen's recipient box and picks the suggestion for the user id. */
    void pick(Activity c, String query, final String id) throws Exception {
        final AutoCompleteTextView box = c.findViewById(R.id.recipient_box);
        box.requestFocus();
        box.setText(query);
        until("suggestion " + id, () -> indexOf(box.getAdapter(), id) >= 0);
        ListView lv = new ListView(c);
        lv.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(lv, null, indexOf(box.getAdapter(), id), 0);
        idle();
    }

    static int indexOf(ListAdapter a, String id) {
        for (int i = 0; a != null && i < a.getCount(); i++) if (id.equals(((Address) a.getItem(i)).getUserId())) return i;
        return -1;
    }

    // J17
    @Test
    public void composeToTwoContactsSendsOneMessage() throws Exception {
        MCMessageComposeScreen.actionMCNewMsg(inbox(), null, false);
        Activity c = open(MCMessageComposeScreen.class, nextStarted());
        pick(c, "baker", "rn.baker@" + DOMAIN);
        pick(c, "baker", "rn.baker@" + DOMAIN);
        assertEquals(c.getString(R.string.msg_contact_already_added), ShadowToast.getTextOfLatestToast());
        pick(c, "chen", "sl.chen@" + DOMAIN);
        String to = sendFromCompose(c, "Team huddle at 3");
        assertTrue(to, to.contains("rn.baker") && to.contains("sl.chen"));
    }

    // J17: a typed number added as a recipient and taken off again by its chip's cross gets nothing
    @Test
    public void numberTakenOffBeforeSendGetsNothing() throws Exception {
        MCMessageComposeScreen.actionMCNewMsg(inbox(), null, false);
        licence("anyDocEnabled"); // typed numbers are offered as recipients
        Activity c = open(MCMessageComposeScreen.class, nextStarted());
        pick(c, "555-0123", "555-0123");
        ViewGroup chips = c.findViewById(R.id.flex_layout);
        assertEquals(1, chips.getChildCount());
        chips.getChildAt(0).findViewById(R.id.chip_clear).performClick();
        idle();
        assertEquals(0, chips.getChildCount());
        pick(c, "baker", "rn.baker@" + DOMAIN);
        pick(c, "chen", "sl.chen@" + DOMAIN);
        String to = sendFromCompose(c, "Bed 4 needs you");
        assertTrue(to, to.contains("rn.baker") && to.contains("sl.chen") && !to.contains("5550123"));
    }

    // J17: the inbox's broadcast compose takes a group from the group picker; its members get the message
    @Test
    public void broadcastToGroupReachesItsMembers() throws Exception {
        Activity in = inbox();
        ((Toolbar) frag(in, R.id.frag_message_list).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.compose_broadcast, 0);
        Activity c = open(MCMessageComposeScreen.class, nextStarted());
        c.findViewById(R.id.img_add_contact).performClick();
        Activity g = open(MCContactGroup.class, nextStarted());
        final ListView gl = g.findViewById(android.R.id.list);
        until("groups", () -> rows(gl).contains("Night Shift"));
        DirectoryJobsTest.touchShown(gl, "Night Shift");
        assertTrue(DirectoryJobsTest.onlyTicked(gl, "Night Shift", R.id.group_Checkbox));
        ((Toolbar) g.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_done, 0);
        idle();
        String to = sendFromCompose(c, "Shift change at 7");
        assertTrue(to, to.contains("rn.baker") && to.contains("dr.diaz") && !to.contains("sl.chen"));
    }

    // J22: once a tagged thread was read, one tap on the inbox's by-tag item lists it by its tag
    @Test
    public void byTagListsTaggedThreadsInOneTap() throws Exception {
        Activity in = inbox();
        final ListView list = in.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final ListView cl = open(MCConversationScreen.class, nextStarted()).findViewById(R.id.conversation_list);
        until("thread shown", () -> rows(cl).contains("chest pain"));
        Toolbar bar = frag(in, R.id.frag_message_list).getView().findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.tag_recipient, 0);
        until("tag list", () -> rows(list).contains("chest pain") && !rows(list).contains("Coming now"));
        assertEquals(in.getString(R.string.by_recipient), bar.getMenu().findItem(R.id.tag_recipient).getTitle().toString());
    }

    // J20
    @Test
    public void recallOwnMessageAndDeleteAnother() throws Exception {
        Activity a = thread();
        final ListView list = a.findViewById(R.id.conversation_list);
        act(a, list, "Coming now", R.id.msg_recall);
        until("recalled", () -> state("messages/M2/status/rn.baker").contains("RECALLED"));
        act(a, list, "chest pain", R.id.msg_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        until("deleted", () -> state("messages/M1/deleted").contains("dr.adams"));
    }

    // J20: a send the server never took shows failed, at the time it was sent; Retry on it while the recipient is
    // signed out shows the app's notice and sends nothing; once he is back, Retry sends it
    @Test
    public void failedSendIsRetriedAndDelivered() throws Exception {
        final Activity a = thread();
        final ListView list = a.findViewById(R.id.conversation_list);
        HashMap<String, String> conf = ConfigurationAdapter.getInstance(app, null).getConfigurations();
        String url = conf.put("server-url", "http://mcf.invalid/mcf"); // the network drops
        type(a, "Potassium recheck");
        until("failed shown", () -> rows(list).contains("Potassium recheck") && rows(list).contains(a.getString(R.string.lbl_failed)));
        assertFalse(rows(list), rows(list).contains(MCFHelper.getInstance(app).formatConversationDateTime(0)));
        conf.put("server-url", url);
        AuthenticationAdapter phone = onPhone("rn.baker", "Baker#2024");
        phone.logout(phone.getAuthUser().getSessionId()); // Baker signs out of his phone
        new AutoRefreshReceiver().onReceive(app, new Intent()); // the periodic status refresh shows the notice
        final View notice = a.findViewById(R.id.error_layout);
        until("notice", () -> notice.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.close).performClick();
        select(a, list, "Potassium recheck").performIdentifierAction(R.id.msg_retry, 0);
        idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(a.getString(R.string.user_unavailable_err_msg), ((TextView) a.findViewById(R.id.error)).getText().toString());
        assertNull(sent("Potassium recheck"));
        onPhone("rn.baker", "Baker#2024");
        new AutoRefreshReceiver().onReceive(app, new Intent());
        until("notice gone", () -> notice.getVisibility() == View.GONE);
        Menu m = select(a, list, "Potassium recheck");
        assertTrue(m.findItem(R.id.msg_retry).isVisible());
        m.performIdentifierAction(R.id.msg_retry, 0);
        until("resent", () -> sent("Potassium recheck") != null);
        assertTrue(sent("Potassium recheck").get("to").toString().contains("rn.baker"));
        until("failed cleared", () -> !rows(list).contains(a.getString(R.string.lbl_failed)));
    }

    /** Long-presses the row showing text, as its long-click listener does; returns the contextual menu. */
    Menu select(Activity a, ListView list, String text) throws Exception {
        ConversationFragment f = (ConversationFragment) frag(a, R.id.frag_message);
        ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View row = ad.getView(i, null, list);
            if (visibleText(row).contains(text)) {
                f.onLongClick(i, row);
                break;
            }
        }
        idle();
        Field m = ConversationFragment.class.getDeclaredField("actionMode");
        m.setAccessible(true);
        return ((ActionMode) m.get(f)).getMenu();
    }

    void act(Activity a, ListView list, String text, int action) throws Exception {
        select(a, list, text).performIdentifierAction(action, 0);
        idle();
    }

    /** Ticks the contact picker's row showing name by a finger's touch, and confirms with done. */
    static void pickContact(ContactListFragment picker, final ListView l, String name) throws Exception {
        DirectoryJobsTest.touchShown(l, name);
        DirectoryJobsTest.tapDone(picker);
    }

    // J20: forward a received message to another contact through the contact picker
    @Test
    public void forwardMessageToAnotherContact() throws Exception {
        Activity a = thread();
        ListView list = a.findViewById(R.id.conversation_list);
        final String text = ((JsonObject) new JsonParser().parse(state("messages/M1"))).get("message").getAsString();
        int before = new JsonParser().parse(state("messages")).getAsJsonArray().size();
        onPhone("sl.chen", "Chen#2024");
        act(a, list, "chest pain", R.id.msg_forward);
        Activity p = open(MCAllContact.class, nextStarted());
        ContactListFragment cf = (ContactListFragment) frag(p, R.id.frag_contact_list);
        pickContact(cf, (ListView) p.findViewById(R.id.all_contact_list), "Chen");
        idle();
        Activity fwd = open(MCConversationScreen.class, nextStarted());
        assertEquals(text, ((EditText) fwd.findViewById(R.id.message_box)).getText().toString());
        fwd.findViewById(R.id.btn_send).performClick();
        until("forwarded", () -> new JsonParser().parse(state("messages")).getAsJsonArray().size() > before);
        JsonElement last = new JsonParser().parse(state("messages")).getAsJsonArray().get(before);
        String to = last.getAsJsonObject().get("to").toString();
        assertTrue(last.toString(), text.equals(last.getAsJsonObject().get("message").getAsString()) && to.contains("sl.chen") && !to.contains("rn.baker"));
    }

    // J23
    @Test
    public void serverSearchFindsThreadAndOpensIt() throws Exception {
        configure();
        onPhone("rn.baker", "Baker#2024"); // the thread's messages go to him
        Activity in = inbox();
        licence("messageTextSearchEnabled");
        MCMessageSearchScreen.actionMCServerMessage(in, "ECG");
        Activity s = open(MCMessageSearchScreen.class, nextStarted());
        final ListView list = s.findViewById(android.R.id.list);
        until("results", () -> rows(list).contains("ECG"));
        assertFalse(rows(list).contains("Bed 4"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity conv = open(MCSearchConversationScreen.class, nextStarted());
        final ListView cl = conv.findViewById(R.id.conversation_list);
        until("conversation", () -> rows(cl).contains("ECG"));
        // J19 from the result's thread: Attach, in the title bar beside Back, opens the attachment list beside the thread moved aside
        assertTrue(conv.findViewById(R.id.title_left_view).isShown() && conv.findViewById(R.id.title_right_view).isShown());
        conv.findViewById(R.id.title_right_view).performClick();
        idle();
        View photo = PatientChartJobsTest.find(conv.getWindow().getDecorView(), app.getString(R.string.take_photo));
        assertTrue(photo != null);
        int[] item = new int[2], thread = new int[2];
        photo.getLocationOnScreen(item);
        cl.getLocationOnScreen(thread);
        assertTrue(item[0] + " " + thread[0], item[0] >= thread[0] + cl.getWidth());
        // the choice is made in the thread: Choose from gallery opens it and its gallery picker (J23); the photo picked
        // there waits in that thread's preview and goes with its next message
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        touchRow((ListView) conv.findViewById(R.id.message_menu_listview), app.getString(R.string.choose_from_gallery));
        Activity t = open(MCConversationScreen.class, nextStarted());
        Intent pick = shadowOf(t).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        final File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() { // the gallery's media store
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
                MatrixCursor m = new MatrixCursor(new String[]{"_data"});
                m.addRow(new Object[]{picked.getPath()});
                return m;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(t).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));
        idle();
        assertEquals(View.VISIBLE, t.findViewById(R.id.preview_layout).getVisibility());
        type(t, "see picture");
        until("sent", () -> sent("see picture") != null);
        assertEquals("TH1", sent("see picture").get("thread-id").getAsString());
        assertTrue(sent("see picture").get("optional-value").toString().contains("attachmentFile"));
    }

    // J19
    @Test
    public void cameraPhotoIsUploadedAndSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = thread();
        ConversationFragment f = (ConversationFragment) frag(a, R.id.frag_message);
        // Record audio: the recorder's controls show with room, and the thread keeps two rows whole above them
        f.onAttachmentSelected(R.id.menu_item_rec_audio);
        idle();
        for (int id : new int[]{R.id.rc_msg_done, R.id.rec_on_progress, R.id.rc_msg_stop, R.id.rc_msg_time, R.id.rc_msg_progress, R.id.rc_speaker_icon})
            assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).isShown() && a.findViewById(id).getWidth() > 0 && a.findViewById(id).getHeight() > 0);
        showsRows((ListView) a.findViewById(R.id.conversation_list));
        touch(a.findViewById(R.id.rc_msg_stop));
        touch(a.findViewById(R.id.btn_cancel)); // its word, beside its picture
        assertEquals(View.GONE, a.findViewById(R.id.preview_layout).getVisibility());
        f.onAttachmentSelected(R.id.menu_item_take_photo);
        idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        Field n = ConversationFragment.class.getDeclaredField("mCapturedFileName");
        n.setAccessible(true);
        File photo = new File(MCAttechmentController.getInstance().sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, (String) n.get(f)));
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        f.onActivityResult(1001, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.preview_layout).getVisibility());
        type(a, "see photo");
        until("sent", () -> sent("see photo") != null);
        String att = sent("see photo").get("optional-value").toString();
        assertTrue(att, att.contains("attachmentFile"));
    }

    /** Logs in as dr.adams with the SIP service started and registered, as after the app's login. */
    void registered() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        Robolectric.buildService(AmsipService.class).create();
        MCController.getInstance().refreshRegister();
        idleFor(500);
    }

    /** Opens the chat home as the menu does. */
    Activity chatHome() {
        MCChatHomeScreen.actionMCChat(app, null);
        return start(MCChatHomeScreen.class, nextStarted().setClass(app, MCChatHomeScreen.class));
    }

    // J24
    @Test
    public void chatSendsImAndListsIncomingSession() throws Exception {
        registered();
        MCChatScreen.actionViewChat(app, new Contact("rn.baker@" + DOMAIN, "", "Rachel", "Baker"), "rn.baker@" + DOMAIN);
        Intent i = nextStarted();
        assertEquals(MCChatScreen.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        Activity c = start(MCChatScreen.class, i.setClass(app, MCChatScreen.class));
        final ListView list = c.findViewById(R.id.conversation_list);
        until("stored history", () -> rows(list).contains("ECG done"));
        final int before = AmsipTask.getAmsipTask().getSentMessages().size(); // the engine lives on from earlier tests
        type(c, "  ");
        assertEquals(before, AmsipTask.getAmsipTask().getSentMessages().size());
        type(c, "Are you free?");
        until("IM sent", () -> AmsipTask.getAmsipTask().getSentMessages().size() > before);
        String[] im = AmsipTask.getAmsipTask().getSentMessages().get(before);
        assertTrue(im[1], im[1].contains("rn.baker"));
        assertEquals("Are you free?", im[2]);
        until("shown", () -> rows(list).contains("Are you free?"));
        // his IM refreshes the chat from its history, which keeps both live lines
        AmsipTask.getAmsipTask().simulateIncomingIm("<sip:rn.baker@localhost>", "On my way");
        until("refreshed", () -> rows(list).contains("On my way") && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        String lines = rows(list);
        assertTrue(lines, lines.contains("ECG done") && lines.contains("Are you free?") && lines.contains("On my way"));
        AmsipTask.getAmsipTask().simulateIncomingIm("<sip:sl.chen@" + DOMAIN + ">", "Need a hand?");
        until("received", () -> MCController.getInstance().getRecievedUnreadMsgsMap().size() == 2);
        final MCChatHomeScreen home = (MCChatHomeScreen) chatHome();
        final ListView sl = home.findViewById(R.id.message_list_view);
        String sessions = rows(sl);
        assertTrue(sessions, sessions.contains("Baker") && sessions.contains("Need a hand?"));
        // his IMs come from the engine's own thread, each as soon as the home draws the one before, while the home and his
        // chat (still open behind) are open: the chat fetches its history on each, and the fetches overlap. The home's rows
        // are drawn after each piece of the main thread's work, as a frame may come between any two: they never read an
        // earlier IM again, and once the fetches end his chat lists each IM once, and nothing was raised
        final String[] ims = {"At the desk", "Bed 4 is free", "ECG unchanged", "Repeating it now", "Labs are back", "Coming up"};
        final ArrayList<Integer> read = new ArrayList<>(); // the latest of his IMs the home's rows read, each time it changed
        final View[] cells = new View[8]; // the rows' views, bound again on each draw as the list does
        final java.util.concurrent.Callable<Integer> drawn = () -> {
            String shown = "";
            for (int r = 0; r < sl.getAdapter().getCount(); r++) shown += visibleText(cells[r] = sl.getAdapter().getView(r, cells[r], sl));
            int at = -1;
            for (int k = 0; k < ims.length; k++) if (shown.contains(ims[k])) at = k;
            if (read.isEmpty() || read.get(read.size() - 1) != at) read.add(at);
            return at;
        };
        final org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        raisesNothing(() -> {
            for (int k = 0; k < ims.length; k++) {
                final String line = ims[k];
                final int n = k;
                new Thread(() -> AmsipTask.getAmsipTask().simulateIncomingIm("<sip:rn.baker@localhost>", line)).start();
                for (long end = System.currentTimeMillis() + 20000; drawn.call() != n; main.runOneTask()) assertTrue("listed", System.currentTimeMillis() < end);
            }
            // the last fetch has drawn his chat (a task just handed to the pool is not yet counted active)
            for (long end = System.currentTimeMillis() + 20000; pool.getActiveCount() > 0 || !main.isIdle() || !rows(list).contains(ims[5]); main.runOneTask()) {
                assertTrue("fetched", System.currentTimeMillis() < end);
                drawn.call();
            }
        });
        drawn.call();
        assertEquals("[-1, 0, 1, 2, 3, 4, 5]", read.toString());
        lines = rows(list);
        for (String line : ims) assertEquals(lines, 1, lines.split(java.util.regex.Pattern.quote(line), -1).length - 1);
    }

    // J24: the chat home's new-chat button picks a contact; the chat opened with them sends the IM
    @Test
    public void newChatPickedFromChatHomeIsSent() throws Exception {
        registered();
        TextView compose = chatHome().findViewById(R.id.title_right_view);
        assertEquals(app.getString(R.string.new_chat), compose.getText().toString());
        compose.performClick();
        Activity p = open(MCAllContact.class, nextStarted());
        ListView pl = p.findViewById(R.id.all_contact_list);
        DirectoryJobsTest.touchShown(pl, "Chen");
        assertFalse(row(pl, "Chen").findViewById(R.id.contact_list_check_box).isShown()); // picked by its colour: no unticked box
        DirectoryJobsTest.touchShown(pl, "Baker"); // a chat is with one person: a second tick is refused with a word
        assertEquals(app.getString(R.string.msg_chat_single_user), ShadowToast.getTextOfLatestToast());
        DirectoryJobsTest.tapDone(frag(p, R.id.frag_contact_list));
        idle();
        Activity c = start(MCChatScreen.class, nextStarted().setClass(app, MCChatScreen.class));
        int before = AmsipTask.getAmsipTask().getSentMessages().size();
        type(c, "Can you cover bed 4?");
        until("IM sent", () -> AmsipTask.getAmsipTask().getSentMessages().size() > before);
        String[] im = AmsipTask.getAmsipTask().getSentMessages().get(before);
        assertTrue(im[1], im[1].contains("sl.chen"));
        assertEquals("Can you cover bed 4?", im[2]);
    }

    // J24: the chat home, left once for another screen and back, opens the chat picked with its new-chat button once
    @Test
    public void chatPickedAfterReturningToChatHomeOpensOnce() throws Exception {
        registered();
        MCChatHomeScreen.actionMCChat(app, null);
        ActivityController<MCChatHomeScreen> home = Robolectric.buildActivity(MCChatHomeScreen.class,
                nextStarted().setClass(app, MCChatHomeScreen.class)).setup();
        idle();
        home.pause().stop(); // another screen comes over it, and is left again
        home.restart().resume();
        idle();
        home.get().findViewById(R.id.title_right_view).performClick();
        home.pause();
        Activity p = open(MCAllContact.class, nextStarted());
        DirectoryJobsTest.touchShown((ListView) p.findViewById(R.id.all_contact_list), "Chen");
        DirectoryJobsTest.tapDone(frag(p, R.id.frag_contact_list));
        idle();
        int chats = 0;
        for (Intent i; (i = nextStarted()) != null; ) if ("android.activity.for.MC_CHAT_CONVERSATION".equals(i.getAction())) chats++;
        assertEquals(1, chats);
    }

    // J24: a chat line forwarded after the chat was left for another screen and back opens one chat with the picked contact
    @Test
    public void chatLineForwardedAfterReturningOpensOnce() throws Exception {
        registered();
        MCChatScreen.actionViewChat(app, new Contact("rn.baker@" + DOMAIN, "", "Rachel", "Baker"), "rn.baker@" + DOMAIN);
        ActivityController<MCChatScreen> chat = Robolectric.buildActivity(MCChatScreen.class,
                nextStarted().setClass(app, MCChatScreen.class)).setup();
        final ListView list = chat.get().findViewById(R.id.conversation_list);
        until("stored history", () -> rows(list).contains("ECG done"));
        chat.pause().stop(); // another screen comes over it, and is left again
        chat.restart().resume();
        idle();
        final View row = list.getAdapter().getView(0, null, list);
        chat.get().onContextItemSelected(new RoboMenuItem(R.id.msg_forward) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
        chat.pause();
        Activity p = open(MCAllContact.class, nextStarted());
        DirectoryJobsTest.touchShown((ListView) p.findViewById(R.id.all_contact_list), "Chen");
        idle();
        int chats = 0;
        for (Intent i; (i = nextStarted()) != null; ) if ("android.activity.for.MC_CHAT_CONVERSATION".equals(i.getAction())) chats++;
        assertEquals(1, chats);
    }

    // J24: an IM from a colleague is listed under his name; his chat shows it and the reply goes to his SIP address
    @Test
    public void incomingImOpensSendersChatAndReplyReachesHim() throws Exception {
        registered();
        String from = "<sip:dr.diaz@localhost>"; // his phone's address on the SIP server
        AmsipTask.getAmsipTask().simulateIncomingIm(from, "Scan is done");
        until("received", () -> MCController.getInstance().getRecievedUnreadMsgsMap().size() == 1);
        final ListView sessions = chatHome().findViewById(R.id.message_list_view);
        until("named", () -> rows(sessions).contains("Diaz"));
        assertEquals(1, sessions.getAdapter().getCount());
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        Activity c = start(MCChatScreen.class, nextStarted().setClass(app, MCChatScreen.class));
        assertTrue(rows((ListView) c.findViewById(R.id.conversation_list)).contains("Scan is done"));
        assertTrue(((TextView) c.findViewById(R.id.title_centre_view)).getText().toString().contains("Diaz"));
        final int before = AmsipTask.getAmsipTask().getSentMessages().size();
        type(c, "Thanks");
        until("replied", () -> AmsipTask.getAmsipTask().getSentMessages().size() > before);
        assertEquals(from, AmsipTask.getAmsipTask().getSentMessages().get(before)[1]);
    }

    // J23: a local inbox search with no hits says so
    @Test
    public void localSearchWithoutHitsSaysNotFound() throws Exception {
        Activity in = inbox();
        Toolbar bar = frag(in, R.id.frag_message_list).getView().findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("zzqx", false);
        until("not found", () -> in.getString(R.string.lbl_no_msg_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    // J17 (tablet): the fab opens the compose pane; a contact added there gets the message
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletComposeSendsToAddedContact() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        onPhone("rn.baker", "Baker#2024");
        MCPagerListScreen.actionMCMessage(app, null);
        Activity a = start(MCTMessageContainer.class, nextStarted());
        frag(a, R.id.frag_message_list).getView().findViewById(R.id.group_message_fab).performClick();
        idle();
        Fragment c = frag(a, R.id.frag_message);
        assertTrue(String.valueOf(c), c instanceof MessageComposeFragment && c.getView().isShown());
        c.getView().findViewById(R.id.menu_item_add_people).performClick();
        idle();
        ContactListFragment p = (ContactListFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("TAG_CONTACT_LIST");
        pickContact(p, (ListView) p.getView().findViewById(R.id.all_contact_list), "Baker");
        idle();
        Fragment conv = frag(a, R.id.frag_message);
        assertEquals(ConversationFragment.class, conv.getClass());
        assertFalse(conv.getView().findViewById(R.id.layout_back).isShown()); // the pane has no Back that does nothing
        ((EditText) conv.getView().findViewById(R.id.message_box)).setText("Tablet hello");
        conv.getView().findViewById(R.id.btn_send).performClick();
        until("sent", () -> sent("Tablet hello") != null);
        String to = sent("Tablet hello").get("to").toString();
        assertTrue(to, to.contains("rn.baker"));
        // the message pane beside the list has room for the thread: it shows its rows
        final ListView thread = conv.getView().findViewById(R.id.conversation_list);
        until("drawn in the pane", () -> visibleText(thread).contains("Tablet hello"));
        showsRows(thread);
    }
}

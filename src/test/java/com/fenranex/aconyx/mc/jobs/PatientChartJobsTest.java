/*
 * Drives the patient list, the patient chart and the chart's report screens end to end under
 * Robolectric. Each test opens a screen, takes the intent that screen starts next with follow(),
 * and waits until the expected text appears or the app's state string changes. signIn runs before
 * every test: it reports storage as mounted, calls configure, grants licence flags in shared
 * preferences and requires login to return 1. The static helpers share one approach: they lay out
 * the decor view, search its tree by text or by type, and poll with short sleeps until a condition
 * holds or a deadline passes. On timeout they fail with the rendered text and the latest toast.
 */
package com.fenranex.aconyx.mc.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.MCPatientLabResultHistory;
import com.fenranex.aconyx.mc.view.tablet.MCTPatientContainer;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.fragments.PatientListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J43-J52: the patient list and the e-chart screens against the replacement MCF server. */
public class PatientChartJobsTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        // External storage is reported as mounted before anything else runs, so any storage-state
        // check in the code under test finds it usable.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        configure();
        // Features are granted before login so the screens reached later see them enabled;
        // chartFeaturesFollowTheLicence clears this set and grants only echart.
        lic("echart", "alert", "favoritePatient", "patientVitals", "patientLabresults", "patientMedication",
                "patientClinicalNotes", "imagingReport", "monitor", "coldfeed");
        // login must return 1 for these credentials, otherwise the test stops before it touches
        // any screen.
        assertEquals(1, login("dr.adams", "Adams#2024"));
    }

    /**
     * Writes licence flags into the FenranexMC.License preferences: androidSupported, plus one
     * "<feature>Enabled" key set to true for each argument. Flags are only added here and never
     * removed, so a caller that needs fewer features must clear the file first. A repeated feature
     * just rewrites the same key.
     */
    static void lic(String... features) {
        android.content.SharedPreferences.Editor e = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("FenranexMC.License", 0).edit();
        e.putBoolean("androidSupported", true);
        for (String f : features) e.putBoolean(f + "Enabled", true);
        // commit writes synchronously, so the flags are in place before the next step reads them.
        e.commit();
    }

    /** Opens the screen the app last started. */
    @SuppressWarnings("unchecked")
    Activity follow() throws Exception {
        // A null intent means the preceding step opened no screen, and the test fails here with
        // that message.
        Intent i = nextStarted();
        assertNotNull("no screen started", i);
        // An explicit intent names its class directly; an implicit one is resolved through the
        // package manager to the activity that would handle it. The class is then loaded by name
        // and handed to start together with the same intent, so it receives the same extras.
        String cls = i.getComponent() != null ? i.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(i, 0).activityInfo.name;
        return start((Class<Activity>) Class.forName(cls), i);
    }

    /**
     * Measures and lays out on a fixed 1080 by 4000 pixel page before reading, so views below the
     * fold of a real screen are still laid out and counted by visibleText. Because the page is
     * this tall, the result says nothing about what fits on the device; laidOut and
     * scrollsOnScreen check that instead.
     */
    static String text(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 4000);
        return visibleText(d);
    }

    /** Lays the screen out at the device's size, as its window does (text() lays it out on a tall page). */
    static void laidOut(Activity a) {
        // Uses the resource display metrics, so the size follows the configured qualifiers, for
        // example the tablet size under the tablet test's sw800dp configuration.
        android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, m.widthPixels, m.heightPixels);
    }

    /** Scrolls the screen's view into sight, as a finger does: it comes on screen whole. */
    static void scrollsOnScreen(Activity a, int id) {
        // The screen is laid out at device size first. After text() the views still carry the
        // tall-page geometry, which would make almost any view look fully visible.
        laidOut(a);
        View v = a.findViewById(id);
        // Asks the view's parents to bring its whole rectangle into view immediately (true means
        // without animation), as a scrolling parent does.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        android.graphics.Rect shown = new android.graphics.Rect();
        // Passes only if the view is shown and has height, and its visible rectangle in the window
        // is exactly as tall as the view, so nothing of it is clipped at the top or bottom. Width
        // is not compared.
        assertTrue(a.getResources().getResourceEntryName(id) + " comes on screen", v.isShown() && v.getHeight() > 0 && v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight());
    }

    /**
     * Polls for up to 8 seconds. Each round calls idleFor(20), renders the whole text again and
     * checks that every part is present in that same render. On timeout the failure names the
     * screen class, the latest toast and the full text.
     */
    static void waitFor(Activity a, String... parts) throws Exception {
        // The sleep sits in the loop's update clause, so the first check runs without any delay.
        for (long end = System.currentTimeMillis() + 8000; ; Thread.sleep(50)) {
            idleFor(20);
            String t = text(a);
            boolean all = true;
            for (String p : parts) all &= t.contains(p);
            if (all) return;
            if (System.currentTimeMillis() > end) fail("missing " + java.util.Arrays.toString(parts) + " in " + a.getClass().getSimpleName() + " (toast " + toast() + "):\n" + t);
        }
    }

    /**
     * Same polling as waitFor, but on the state string for a path such as users/dr.adams or
     * patients/P1001. It loops while the part is absent and checks the 8-second deadline after
     * each idle.
     */
    static void waitState(String path, String part) throws Exception {
        for (long end = System.currentTimeMillis() + 8000; !state(path).contains(part); Thread.sleep(50)) {
            idleFor(20);
            if (System.currentTimeMillis() > end) fail(path + " lacks " + part + " (toast " + toast() + ")");
        }
        // One more idle round after the match, before control returns to the caller.
        idleFor(20);
    }

    /** Taps the view showing exactly this text, or its nearest clickable parent. */
    static void tap(Activity a, String label) {
        // text(a) is called to lay the window out first. A ListView creates its row views only
        // during layout, so without this pass labels inside rows would not be found.
        text(a);
        View v = find(a.getWindow().getDecorView(), label);
        assertNotNull("no " + label + " in:\n" + text(a), v);
        tap(v);
    }

    /**
     * Walks up from the view to the first clickable ancestor, so tapping a label inside a row
     * clicks the row. If nothing on the way is clickable, the walk stops at the top view, and
     * performClick is called on that view anyway.
     */
    static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals the label
     * exactly; Buttons match too, since they are TextViews. contentEquals compares characters, so
     * styled text matches by its plain content. Children are visited in index order, so when
     * several views match, the earliest in the tree wins.
     */
    public static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** A screen to start others from, as the app's own screens do. */
    static Activity host() {
        // A bare Activity, taken through create, start and resume by setup, serves as the context
        // handed to the screens' static launch methods.
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    static android.support.v7.app.AlertDialog dialog() {
        // Casts the latest dialog to the support AlertDialog. With no dialog it yields null, and a
        // dialog of another class throws ClassCastException here.
        return (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the list dialog on screen. */
    static void pick(int i) {
        // Builds a fresh row view for position i and passes it to performItemClick with i as both
        // position and id, which fires the list's item-click listener as a tap on that row would.
        ListView l = dialog().getListView();
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        idle();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the callers' messages and
        // startsWith checks never receive null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Waits until no progress dialog shows: each favourite or flag reply reloads the whole list behind one. */
    static void reloaded() throws Exception {
        // Only MCCustomProgressDialog instances still showing hold up the wait; other dialogs are
        // ignored.
        until("list reloaded", () -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d instanceof com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    // J43
    @Test
    public void patientListBrowseSearchFavouriteFlag() throws Exception {
        // Before self_group is chosen, only Miller is expected; choosing that menu item brings
        // Lopez into the list.
        MCPatientListScreen.actionPatientList(host(), null);
        Activity a = follow();
        assertTrue(a instanceof MCPatientListScreen);
        waitFor(a, "Miller");
        assertFalse(text(a).contains("Lopez"));
        // The fragment's static instance holds adapterList, which gives the patient ids in row
        // order.
        PatientListFragment f = PatientListFragment.getInsance();
        shadowOf(a).clickMenuItem(R.id.self_group);
        waitFor(a, "Miller", "Lopez");
        ListView lv = (ListView) a.findViewById(R.id.listview);
        laidOut(a);
        // After layout at device size, the list must have at least two rows, and the second row
        // must end within the list's height, so both fit without scrolling.
        assertTrue("the list shows both patients", lv.getChildCount() >= 2 && lv.getChildAt(1).getBottom() <= lv.getHeight());
        // Each star tap favourites one patient. The test waits until that id appears in the user's
        // state, then until the reload finishes, so the next row view comes from the reloaded
        // adapter.
        for (int i = 0; i < 2; i++) {
            String id = f.adapterList.get(i).getPatientId();
            lv.getAdapter().getView(i, null, lv).findViewById(R.id.patient_list_fav_icon).performClick();
            waitState("users/dr.adams", id);
            reloaded();
        }
        // taking a favourite away asks first; its star's word says so
        String other = f.adapterList.get(1).getPatientId();
        assertEquals(a.getString(R.string.remove_from_favorites), ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.patient_list_fav_icon_word)).getText().toString());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.patient_list_fav_icon).performClick();
        idle();
        // The Yes label is found in the latest dialog's window and tapped. The favourites array
        // must then hold only the second patient's id, which shows the first was removed and the
        // second kept.
        tap(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.yes)));
        waitState("users/dr.adams", "\"favorites\":[\"" + other + "\"]");
        reloaded();
        laidOut(a);
        touch(lv.getChildAt(0).findViewById(R.id.flagged_patient_word)); // the flag's word takes the flag's tap
        // The flag is expected for the patient now at adapter position 0, and the state must
        // contain a flagged array that starts with that id.
        waitState("users/dr.adams", "flagged\":[\"" + f.adapterList.get(0).getPatientId());
        reloaded(); // a reload still running would refill the list after the search
        f.onQueryTextSubmit("lop");
        // Waits up to 20 seconds, idling each round, for Miller to drop out of the searched list
        // before checking that Lopez remains.
        for (long end = System.currentTimeMillis() + 20000; text(a).contains("Miller") && System.currentTimeMillis() < end; Thread.sleep(50)) idle();
        waitFor(a, "Lopez");
        assertFalse(text(a).contains("Miller"));
        // A query made only of spaces is rejected with the enter_text_msg toast.
        f.onQueryTextSubmit("  ");
        assertEquals(a.getString(R.string.enter_text_msg), toast());
    }

    // J44
    @Test
    public void patientHomeDetailsAndPhoto() throws Exception {
        MCPatientHomeScreen.actionMCPatientHomeScreen(app, "P1001", "MRN1001", false);
        Activity a = follow();
        // The vital signs and monitor tiles are expected here because signIn licensed them; with
        // echart alone they are absent, as chartFeaturesFollowTheLicence shows.
        waitFor(a, "John", "MRN1001", a.getString(R.string.vital_signs), a.getString(R.string.monitor));
        tap(a, a.getString(R.string.patient_detail));
        Activity d = follow();
        waitFor(d, "Pat Miller", "Spouse", "22 Elm St, Springfield");
        // the demographics scroll: the last of them comes on screen
        scrollsOnScreen(d, R.id.nk_phone_value);
        // change the photo: the camera writes a picture, the crop screen squares it, then it uploads
        android.content.pm.ResolveInfo crop = new android.content.pm.ResolveInfo();
        crop.activityInfo = new android.content.pm.ActivityInfo();
        crop.activityInfo.packageName = "com.android.camera";
        crop.activityInfo.name = "Crop";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
        a.findViewById(R.id.img_capture_patient_avtar).performClick();
        idle();
        // shoot answers the camera with RESULT_OK after writing a PNG where the app asked for it.
        // The next intent started for a result is then expected to be the crop request.
        shoot(a, Activity.RESULT_OK);
        Intent ci = shadowOf(a).getNextStartedActivityForResult().intent;
        File cropped = new File(app.getCacheDir(), "cropped.png");
        png(cropped);
        // The crop result carries the cropped file's Uri under CROP_IMAGE_EXTRA_URI. The upload
        // counts as done once the patient's state records an avatar filename that begins with
        // P1001.
        shadowOf(a).receiveResult(ci, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_URI", android.net.Uri.fromFile(cropped)));
        waitState("patients/P1001", "patient-avatar-filename\":\"P1001");
        // remove it again after confirming
        a.findViewById(R.id.img_remove_patient_avtar).performClick();
        idle();
        // The positive button confirms removal, after which the avatar filename must be empty in
        // the patient's state.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitState("patients/P1001", "patient-avatar-filename\":\"\"");
    }

    // J43-J49: a list row opens the chart, whose tiles open the reports; a bedside-device patient's row opens the vital signs
    @Test
    public void listRowOpensChartOrDeviceVitals() throws Exception {
        MCPatientListScreen.actionPatientList(host(), null);
        Activity a = follow();
        waitFor(a, "Miller");
        ListView lv = (ListView) a.findViewById(R.id.listview);
        // The parent_view of the first visible row is clicked, which must open MCPatientHomeScreen
        // for Miller.
        lv.getChildAt(0).findViewById(R.id.parent_view).performClick();
        idle();
        Activity h = follow();
        assertTrue(h instanceof MCPatientHomeScreen);
        waitFor(h, "John", "MRN1001");
        laidOut(h);
        assertTrue("the chart's tiles have room", h.findViewById(R.id.recycler_view).getHeight() > 0);
        // Each pair holds a tile's label resource and a text the opened report must show. Every
        // tap starts from the same chart h, and follow takes the report screen it opened.
        Object[][] tiles = {{R.string.lbl_lab_results, "Basic metabolic panel"}, {R.string.lbl_medications, "Metoprolol"},
                {R.string.clinical_notes, "Pain improved overnight."}, {R.string.radiology, "Chest X-ray"}, {R.string.patient_detail, "Pat Miller"}};
        for (Object[] t : tiles) {
            tap(h, h.getString((Integer) t[0]));
            waitFor(follow(), (String) t[1]);
        }
        shadowOf(a).clickMenuItem(R.id.self_group);
        waitFor(a, "Lopez");
        // Every visible row containing Lopez is clicked; the single idle afterwards lets the start
        // go through. That row must open MCPatientVitalSigns showing 142/88 rather than the chart.
        for (int i = 0; i < lv.getChildCount(); i++)
            if (visibleText(lv.getChildAt(i)).contains("Lopez")) lv.getChildAt(i).findViewById(R.id.parent_view).performClick();
        idle();
        Activity v = follow();
        assertTrue(v instanceof com.fenranex.aconyx.mc.view.MCPatientVitalSigns);
        waitFor(v, "142/88");
    }

    // J44, J46: a chart left open under another patient's vital signs is brought forward by their header (REORDER_TO_FRONT:
    // onNewIntent, onRestart); it then shows that other patient
    @Test
    public void chartBroughtForwardShowsTheOtherPatient() throws Exception {
        MCPatientHomeScreen.actionMCPatientHomeScreen(host(), "P1001", "MRN1001", false);
        // The chart is built through an ActivityController so the test can step its lifecycle
        // itself; pause and stop then leave it in the background.
        org.robolectric.android.controller.ActivityController<MCPatientHomeScreen> h = org.robolectric.Robolectric.buildActivity(MCPatientHomeScreen.class, nextStarted()).setup();
        waitFor(h.get(), "John", "MRN1001");
        h.pause().stop();
        com.fenranex.aconyx.mc.view.MCPatientVitalSigns.actionMCPatientVitalSigns(host(), null, "P1002", "MRN1002", false, "0");
        Activity v = follow();
        waitFor(v, "142/88");
        // Touching the vital screen's header must start the chart again with
        // FLAG_ACTIVITY_REORDER_TO_FRONT. That intent is then delivered to the stopped chart,
        // which must afterwards show Maria and MRN1002 instead of its first patient.
        touch(v.findViewById(R.id.patient_header));
        Intent again = nextStarted();
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        h.newIntent(again).restart().resume();
        waitFor(h.get(), "Maria", "MRN1002");
    }

    /**
     * Opens the chart for a patient and returns once its MRN shows on screen.
     */
    Activity home(String id, String mrn) throws Exception {
        MCPatientHomeScreen.actionMCPatientHomeScreen(host(), id, mrn, false);
        Activity a = follow();
        waitFor(a, mrn);
        return a;
    }

    /**
     * Opens the chart, taps the tile whose label is the given string resource, and returns the
     * screen that tap started.
     */
    Activity tile(String id, String mrn, int label) throws Exception {
        Activity h = home(id, mrn);
        tap(h, h.getString(label));
        return follow();
    }

    /**
     * Waits until the adapter exists and holds more than pos items, then clicks a freshly built
     * row view for pos, passing the adapter's own id for that position.
     */
    static void clickRow(Activity a, int listId, int pos) throws Exception {
        final ListView lv = (ListView) a.findViewById(listId);
        until("row " + pos, () -> lv.getAdapter() != null && lv.getAdapter().getCount() > pos); // the list is filled by its reply
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        idle();
    }

    // J45
    @Test
    public void labResultsListDetailHistory() throws Exception {
        Activity a = tile("P1001", "MRN1001", R.string.lbl_lab_results);
        waitFor(a, "Basic metabolic panel", "Complete blood count");
        // Row 1's detail must show a potassium value of 6.1; tapping that detail's header title
        // opens the history, which must show 4.8.
        clickRow(a, android.R.id.list, 1);
        Activity d = follow();
        waitFor(d, "Potassium", "6.1");
        tap(d.findViewById(R.id.headerTitle));
        Activity h = follow();
        waitFor(h, "Potassium", "4.8");
        touch(find(h.getWindow().getDecorView(), h.getString(R.string.patient_home))); // the list's header opens the patient's home
        assertTrue(follow() instanceof MCPatientHomeScreen);
    }

    // J46
    @Test
    public void vitalSignsValuesGraphTable() throws Exception {
        Activity a = tile("P1001", "MRN1001", R.string.vital_signs);
        waitFor(a, "92", "142/88", "37.2");
        // the values and the patient card scroll: the MRN and Add notes come on screen
        scrollsOnScreen(a, R.id.patient_mr);
        scrollsOnScreen(a, R.id.addNotes);
        // The graph and table buttons both sit on the vital signs screen a; each start is followed
        // separately, so g and t are the screens those buttons opened.
        a.findViewById(R.id.vital_signs_graph_next).performClick();
        Activity g = follow();
        waitFor(g, "HR", "O2");
        // The graph screen must contain an achartengine GraphicalView somewhere in its tree.
        assertNotNull(find(g, org.achartengine.GraphicalView.class));
        a.findViewById(R.id.vital_tabular_next).performClick();
        Activity t = follow();
        waitFor(t, "82", "88", "96");
    }

    // J44: a finger on a point of the graph tells the reading as it was recorded, decimals and all
    @Test
    public void graphPointTellsTheReadingAsRecorded() throws Exception {
        // Sets the value at vital-history/0/vital-history/1 to the string 88.5 before the chart
        // opens. The assertion below checks that it becomes the y value of point 1 in the first
        // series.
        server("put", "patients/P1001/vital-history/0/vital-history/1", "vital-value", "\"88.5\"");
        Activity a = tile("P1001", "MRN1001", R.string.vital_signs);
        waitFor(a, "92");
        a.findViewById(R.id.vital_signs_graph_next).performClick();
        Activity g = follow();
        waitFor(g, "HR", "O2");
        laidOut(g);
        // the first graph is the heart rate's; the finger goes on its 88.5 point
        View v = find(g, org.achartengine.GraphicalView.class);
        // The dataset field and the computeRange, toX and toY methods are reached by reflection on
        // the view's class. computeRange runs first, so the later conversions use a computed axis
        // range.
        java.lang.reflect.Field f = v.getClass().getDeclaredField("dataset");
        f.setAccessible(true);
        org.achartengine.model.TimeSeries ts = ((org.achartengine.model.XYMultipleSeriesDataset) f.get(v)).getSeriesAt(0);
        assertEquals(88.5, ts.getY(1), 0);
        java.lang.reflect.Method r = v.getClass().getDeclaredMethod("computeRange"), x = v.getClass().getDeclaredMethod("toX", double.class), y = v.getClass().getDeclaredMethod("toY", double.class);
        r.setAccessible(true);
        x.setAccessible(true);
        y.setAccessible(true);
        r.invoke(v);
        // The point's data coordinates are converted and rounded to pixels, and touch gets a 2 by
        // 2 pixel rectangle centred on them. The toast must end with " : 88.5", decimal included.
        int px = Math.round((Float) x.invoke(v, ts.getX(1))), py = Math.round((Float) y.invoke(v, ts.getY(1)));
        touch(v, new android.graphics.Rect(px - 1, py - 1, px + 1, py + 1));
        assertTrue(toast(), toast().endsWith(" : 88.5"));
    }

    // J47: the allergy reads as plain words
    @Test
    public void medicationsAndAllergies() throws Exception {
        Activity a = tile("P1001", "MRN1001", R.string.lbl_medications);
        waitFor(a, "Metoprolol", "Aspirin", "Penicillin");
        // No brace may appear in the rendered text, so a structured value printed raw would fail
        // this check.
        assertFalse(text(a), text(a).contains("{"));
    }

    // J48
    @Test
    public void clinicalNotes() throws Exception {
        Activity a = tile("P1002", "MRN1002", R.string.clinical_notes);
        waitFor(a, "Admitted with chest pain; troponin pending.", "Pain improved overnight.");
        // The more link expands the note, after which the same screen must show the less link.
        tap(a, a.getString(R.string.more_ellipsize)); // the note's row opens it
        waitFor(a, a.getString(R.string.less_ellipsize));
    }

    // J49: the detail's "View attachment" shows the image; its "View report" hands the downloaded PDF to a PDF viewer
    @Test
    public void imagingReportGroupDetailAttachment() throws Exception {
        Activity a = tile("P1001", "MRN1001", R.string.radiology);
        waitFor(a, "Chest X-ray");
        // Two levels of lists: row 1 of the report list opens a group screen, and row 1 of that
        // group opens the detail.
        clickRow(a, android.R.id.list, 1);
        Activity g = follow();
        waitFor(g, "Chest X-ray");
        clickRow(g, android.R.id.list, 1);
        Activity d = follow();
        waitFor(d, "No acute findings.", "Dr. Ray Quinn");
        tap(d, d.getString(R.string.lbl_view_attachment));
        // The viewer's MCCustomImageViewer is polled until it holds a drawable, with an 8-second
        // limit whose failure message is the latest toast.
        android.widget.ImageView v = (android.widget.ImageView) find(follow(), com.fenranex.aconyx.mc.view.helper.MCCustomImageViewer.class);
        for (long end = System.currentTimeMillis() + 8000; v.getDrawable() == null; Thread.sleep(50)) {
            idle();
            assertTrue(toast(), System.currentTimeMillis() < end);
        }
        // View report on the detail d starts a screen, which follow takes. The PDF viewer intent
        // is then awaited, and the file behind its Uri is read whole (the \A delimiter makes
        // Scanner return everything). It must begin with %PDF and contain the report text.
        tap(d, d.getString(R.string.lbl_view_report));
        follow();
        final Intent[] viewer = new Intent[1];
        until("PDF viewer started", () -> (viewer[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        String pdf = new java.util.Scanner(app.getContentResolver().openInputStream(viewer[0].getData())).useDelimiter("\\A").next();
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Chest X-ray: no acute cardiopulmonary process."));
    }

    // J51
    @Test
    public void monitorVitalsGraphTableNotes() throws Exception {
        Activity h = home("P1001", "MRN1001");
        tap(h, h.getString(R.string.monitor));
        Activity m = follow();
        // The monitor screen's graph and table buttons are pressed in turn, and each screen they
        // start is followed and checked.
        waitFor(m, "92", "142/88");
        m.findViewById(R.id.monitor_signs_graph_next).performClick();
        waitFor(follow(), "HR", "O2");
        m.findViewById(R.id.monitor_tabular_next).performClick();
        waitFor(follow(), "82", "96");
        // The add-notes button sits on the chart h. The first press of add comes with the note
        // field untouched, and nothing is awaited. After that, each note is typed and sent, and
        // the test waits until it appears in the patient's state and on screen.
        h.findViewById(R.id.fab_add_notes).performClick();
        Activity n = follow();
        Button add = (Button) n.findViewById(R.id.btn_add_notes);
        add.performClick();
        idle();
        for (String note : new String[]{"BP rechecked 138/85", "Asleep, stable"}) {
            ((EditText) n.findViewById(R.id.edit_notes)).setText(note);
            add.performClick();
            waitState("patients/P1001", note);
            waitFor(n, note);
        }
        // split yields one more piece than the number of separators inside the text, so the state
        // must contain exactly two notes created by dr.adams.
        assertEquals(2, state("patients/P1001").split("\"created-by\":\"dr.adams\"").length - 1);
    }

    // J52
    @Test
    public void coldFeedTakeAndView() throws Exception {
        Activity h = home("P1002", "MRN1002");
        // The view-cold button opens the list screen c. Its toolbar's add_cold_feed action shows a
        // list dialog, and item 0 must start an image capture.
        h.findViewById(R.id.fab_view_cold).performClick();
        android.support.v4.app.FragmentActivity c = (android.support.v4.app.FragmentActivity) follow();
        waitFor(c, "Lopez", "Others");
        ((android.support.v7.widget.Toolbar) c.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_cold_feed, 0);
        pick(0);
        // A cancelled capture must produce the something_went_wrong toast within 5 seconds.
        shoot(c, Activity.RESULT_CANCELED);
        for (long end = System.currentTimeMillis() + 5000; !toast().equals(c.getString(R.string.something_went_wrong)) && System.currentTimeMillis() < end; Thread.sleep(50)) idle();
        assertEquals(c.getString(R.string.something_went_wrong), toast());
        // Two captures are taken from the chart's own add button. Round n waits until splitting
        // the coldfeed state on P1002 gives more than n pieces; for example, round 2 needs 3
        // pieces, which is two occurrences unless the text ends with the id.
        for (int n = 1; n <= 2; n++) {
            h.findViewById(R.id.fab_add_coldfeed).performClick();
            idle();
            pick(0);
            shoot(h, Activity.RESULT_OK);
            for (long end = System.currentTimeMillis() + 8000; state("coldfeed").split("P1002").length <= n; Thread.sleep(50)) {
                idle();
                assertTrue(toast(), System.currentTimeMillis() < end);
            }
        }
        // The latest toast after both uploads must be the success message.
        assertEquals(c.getString(R.string.cold_feed_successful), toast());
        // The list is opened again and polled until its RecyclerView exists and has at least two
        // items.
        h.findViewById(R.id.fab_view_cold).performClick();
        Activity c2 = follow();
        for (long end = System.currentTimeMillis() + 8000; ((RecyclerView) find(c2, RecyclerView.class)) == null
                || ((RecyclerView) find(c2, RecyclerView.class)).getAdapter().getItemCount() < 2; Thread.sleep(50)) {
            idleFor(20);
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    /** Answers the camera the screen opened: writes a picture where it asked for one, then returns. */
    static void shoot(Activity a, int result) throws Exception {
        // Takes the intent this screen started for a result and requires an image capture. For
        // RESULT_OK, a PNG is written at the path sanitizeImagePath builds from UPLOAD_FILE_PATH
        // and the output Uri's last segment. The result carries no data intent, so the picture
        // reaches the app only through that file.
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        android.net.Uri u = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (result == Activity.RESULT_OK) png(new File(MCAttechmentController.getInstance()
                .sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, u.getLastPathSegment())));
        shadowOf(a).receiveResult(cam, result, null);
        idle();
    }

    static View find(Activity a, Class<?> type) {
        return find(a.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first search that returns the view itself when it is an instance of the type,
     * otherwise the first match among its children in index order. Unlike the text search, it
     * ignores whether the view is shown.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    // J50
    @Test
    public void shareReportWithClinicianAndOpenShared() throws Exception {
        onPhone("rn.baker", "Baker#2024"); // messages go to a clinician who is signed in
        Activity l = tile("P1001", "MRN1001", R.string.lbl_lab_results);
        waitFor(l, "Basic metabolic panel");
        tap(l, l.getString(R.string.clinicians));
        Activity c = follow();
        assertTrue(c instanceof MCAllContact);
        // The search is sent straight to onQueryTextSubmit of every ContactListFragment the
        // support fragment manager holds.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) c).getSupportFragmentManager().getFragments())
            if (f instanceof com.fenranex.aconyx.mc.view.fragments.ContactListFragment) ((com.fenranex.aconyx.mc.view.fragments.ContactListFragment) f).onQueryTextSubmit("baker");
        waitFor(c, "Tom Baker");
        ListView cl = (ListView) c.findViewById(R.id.all_contact_list);
        // Rows are built fresh from the adapter, so a row is reached even if it is not laid out.
        // Every row whose name contains Baker has its parent layout clicked.
        for (int i = 0; i < cl.getAdapter().getCount(); i++) {
            View row = cl.getAdapter().getView(i, null, cl);
            TextView name = (TextView) row.findViewById(R.id.contact_full_name);
            if (name != null && name.getText().toString().contains("Baker")) row.findViewById(R.id.contact_row_parent_layout).performClick();
        }
        idle();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView(); // its call and message pictures carry their words
        // The popup's text must start with the call word on its own line and must also contain the
        // message word followed by a line break.
        assertTrue(visibleText(pop), visibleText(pop).startsWith(c.getString(R.string.call) + "\n") && visibleText(pop).contains(c.getString(R.string.message) + "\n"));
        pop.findViewById(R.id.ic_message).performClick();
        Activity m = follow();
        waitFor(m, "Baker");
        ((EditText) m.findViewById(R.id.message_box)).setText("Please review the potassium");
        m.findViewById(R.id.btn_send).performClick();
        // Sending is confirmed through the messages state, which must also carry P1001. The thread
        // must then show the message together with "Lab results".
        waitState("messages", "Please review the potassium");
        assertTrue(state("messages"), state("messages").contains("P1001"));
        waitFor(m, "Please review the potassium", "Lab results");
        // received: a shared report opens the patient's chart in attachment mode
        MCController.getInstance().handleEchartScreen(new EChartReportAttachment("P1002", "MRN1002", "Maria Lopez", "1", "", "", "", "", "0"));
        Activity r = follow();
        waitFor(r, "Lopez", "MRN1002");
        assertEquals(View.GONE, r.findViewById(R.id.patient_avtar_action_layout).getVisibility());
    }

    // J43-J51 tablet panes
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletPatientContainerPanes() throws Exception {
        MCPatientListScreen.actionPatientList(host(), null);
        Activity t = follow();
        // Under the sw800dp qualifier, the same list action must open MCTPatientContainer.
        assertTrue(t instanceof MCTPatientContainer);
        waitFor(t, "Miller", "MRN1001", t.getString(R.string.vital_signs));
        laidOut(t); // the list and the chart stand side by side, each as tall as the screen
        View list = t.findViewById(R.id.frag_patient_list), chart = t.findViewById(R.id.frag_patient_info);
        // The list pane must end where the chart pane starts, and both panes must be as tall as
        // the decor view.
        assertTrue("panes side by side", list.getRight() <= chart.getLeft() && list.getHeight() == chart.getHeight() && chart.getHeight() == t.getWindow().getDecorView().getHeight());
        // Each pair holds the attachment's fourth constructor argument and a text the container
        // must show after being opened with it through actionPatientAttachment.
        String[][] panes = {{"3", "142/88"}, {"5", "Complete blood count"}, {"8", "Metoprolol"}, {"9", "Pain improved overnight."},
                {"10", "Chest X-ray"}, {"15", "142/88"}, {"2", "Pat Miller"}};
        for (String[] p : panes) {
            MCTPatientContainer.actionPatientAttachment(host(), new EChartReportAttachment("P1001", "MRN1001", "John Miller", p[0], "", "", "", "", "0"));
            waitFor(follow(), "Miller", p[1]);
        }
    }

    // J43-J52 rules: the licence gates the chart tiles, the list icons and the monitor/cold feed actions
    @Test
    public void chartFeaturesFollowTheLicence() throws Exception {
        // Clears every licence flag signIn set and grants echart alone. The chart must still offer
        // patient details but none of the six other tiles, and its communication layout must be
        // gone.
        app.getSharedPreferences("FenranexMC.License", 0).edit().clear().commit();
        lic("echart");
        Activity h = home("P1001", "MRN1001");
        String t = text(h);
        assertTrue(t.contains(h.getString(R.string.patient_detail)));
        for (int tileLabel : new int[]{R.string.vital_signs, R.string.lbl_lab_results, R.string.lbl_medications, R.string.clinical_notes,
                R.string.radiology, R.string.monitor}) assertFalse(t.contains(h.getString(tileLabel)));
        assertEquals(View.GONE, h.findViewById(R.id.patientCommunicationlayout).getVisibility());
        MCPatientListScreen.actionPatientList(host(), null);
        Activity a = follow();
        waitFor(a, "Miller");
        ListView lv = (ListView) a.findViewById(R.id.listview);
        // The first row, built from the adapter, must hide its flag and must not offer a favourite
        // star that is both shown and clickable.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.GONE, row.findViewById(R.id.flagged_patient).getVisibility());
        assertFalse(row.findViewById(R.id.patient_list_fav_icon).isShown() && row.findViewById(R.id.patient_list_fav_icon).hasOnClickListeners());
    }

    // J44-J49 error paths: an unknown patient closes the chart with a message; an unknown lab result shows the server's reason
    @Test
    public void unknownPatientOrLabResult() throws Exception {
        MCPatientHomeScreen.actionMCPatientHomeScreen(host(), "P9999", "MRN9999", false);
        Activity a = follow();
        // Opening the chart for P9999 must make it finish within 5 seconds, with a toast that
        // starts with no_patient_detail.
        for (long end = System.currentTimeMillis() + 5000; !a.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) idle();
        assertTrue(a.isFinishing());
        assertTrue(toast().startsWith(a.getString(R.string.no_patient_detail)));
        // The lab history is opened for a panel name the server lacks. The toast is checked with
        // startsWith, so text after msg_no_lab_result_history_found is allowed.
        MCPatientLabResultHistory.actionMCLabResultDetails(host(), "P1001", "MRN1001", "No such panel", false);
        Activity h = follow();
        String none = h.getString(R.string.msg_no_lab_result_history_found);
        for (long end = System.currentTimeMillis() + 5000; !toast().startsWith(none) && System.currentTimeMillis() < end; Thread.sleep(50)) idle();
        assertTrue(toast(), toast().startsWith(none));
    }

    /**
     * Creates any missing parent directories and writes a 4 by 4 ARGB PNG, overwriting an existing
     * file. Try-with-resources closes the stream even if compress throws.
     */
    static void png(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}

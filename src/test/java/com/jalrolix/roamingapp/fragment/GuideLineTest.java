/*
 * Checks the guideline screen that HomeActivity item 9 opens: a RecyclerView of topics, each
 * opening an ExpandableListView of questions, filled from built-in rows until the update button
 * fetches them from TestBackend's server. The list is measured and laid out by hand on each read
 * so its rows exist as child views. Saved content is checked through keys in the "dbmanagers"
 * preferences, and Volley's NetworkDispatcher threads are counted to show that requests reuse a
 * queue rather than starting a new one.
 */
package com.jalrolix.roamingapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.fragment.dummy.ExpandableListDataPump;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The guideline list: categories from GetCategoryManual, a category's questions (GetDetailManual), the built-in rows offline. */
@RunWith(RobolectricTestRunner.class)
public class GuideLineTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /**
     * Kept so a test can recreate the activity as the system would.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void openGuideline() {
        TestBackend.SERVER.getPort();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.selectItem(9);
        // Idling lets the guideline screen attach its views before setUp returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        RecyclerView list = home.findViewById(R.id.list);
        // Robolectric does not lay views out on its own; this exact 1080 × 4000 pass makes the
        // RecyclerView bind rows for its current data, and only rows that fit become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private String titles() {
        // Appends each row's title followed by '|', so rows A and B give "A|B|"; the tests compare
        // these strings whole.
        StringBuilder all = new StringBuilder();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            all.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append('|');
        return all.toString();
    }

    /** Clicks the row with this title and returns the question list it opens. */
    private ExpandableListView open(String title) {
        // Clicks every row whose title matches exactly, then idles so the question screen is shown
        // before the list is looked up.
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()))
                list.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.expandableListView);
    }

    private static void confirm(int message) {
        Dialog popup = ShadowDialog.getLatestDialog();
        // Checks that the popup says the given string before pressing its first button, so an
        // unexpected popup fails here.
        assertEquals(popup.getContext().getString(message),
                ((TextView) popup.findViewById(R.id.popup_confirm_text)).getText().toString());
        popup.findViewById(R.id.popup_confirm_button1).performClick();
    }

    /** Presses update (not on Wi-Fi: confirms first); with wait, until the questions of the last leaf topics are saved. */
    private void update(boolean wait) throws Exception {
        home.findViewById(R.id.btnUpdate).performClick();
        confirm(R.string.comfi_update_guiline);
        // The update counts as saved once gui_detailvi131 and gui_detailvi21 are both in
        // "dbmanagers".
        if (wait)
            TestBackend.await(() -> home.getSharedPreferences("dbmanagers", 0).contains("gui_detailvi131")
                    && home.getSharedPreferences("dbmanagers", 0).contains("gui_detailvi21"));
    }

    private static long volleyThreads() {
        // Counts live Volley dispatcher threads; each started RequestQueue adds its own, so an
        // unchanged count means no new queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private String topics(String... titles) {
        // Expected titles end with the contact-us row upper-cased: topics("A") gives "A|", that
        // title and "|".
        return String.join("|", titles) + "|" + home.getString(R.string.guide_contact_us).toUpperCase() + "|";
    }

    @Test
    public void updateListThenOpenCategoryShowsItsQuestions() throws Exception {
        home.findViewById(R.id.btnUpdate).performClick(); // not on Wi-Fi: asks first
        confirm(R.string.comfi_update_guiline);
        // The wait needs both the new category in the list and its saved questions under
        // gui_detailvi12.
        TestBackend.await(() -> titles().contains("Cước phí|")
                && home.getSharedPreferences("dbmanagers", 0).contains("gui_detailvi12"));

        ExpandableListView questions = open("Cước phí");
        // "Cước phí" has two questions, and the first answer must contain "block 1 phút".
        assertEquals(2, questions.getExpandableListAdapter().getGroupCount());
        assertEquals("Cước gọi tính thế nào?", questions.getExpandableListAdapter().getGroup(0));
        assertTrue(questions.getExpandableListAdapter().getChild(0, 0).toString().contains("block 1 phút"));
    }

    @Test
    public void offlineRowOpensBuiltInContentAndItsUpdateButtonAsksTheServer() throws Exception {
        // Before any update the list holds five built-in rows.
        assertEquals(5, list().getAdapter().getItemCount());
        ExpandableListView questions = open(home.getString(R.string.guide_functions));
        // The question count must equal the built-in data for index 1.
        int builtIn = ExpandableListDataPump.getData(1, home).size();
        assertTrue(builtIn > 0);
        assertEquals(builtIn, questions.getExpandableListAdapter().getGroupCount());

        View update = home.findViewById(R.id.btnUpdate);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        confirm(R.string.comfi_update_guiline);
        // After confirming, the latest dialog is the progress popup; it must show and then close.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestBackend.await(() -> !progress.isShowing()); // the server has no questions for a built-in topic
        // The server gives no questions for this topic, so the built-in rows stay as they were.
        assertEquals(builtIn, questions.getExpandableListAdapter().getGroupCount());
    }

    /** "Sóng và mạng" has a sub-topic: the list keeps each topic once, and the sub-topic screen reads its part of the update. */
    @Test
    public void topicWithSubTopicsIsListedOnceAndOpensItsSubTopicsThroughTheScreensOneQueue() throws Exception {
        // Taken before the update, so every request of the update, each leaf topic included, is
        // measured against it.
        long threads = volleyThreads();
        update(true);
        assertEquals(topics("Đăng ký và hủy", "Cước phí", "Sóng và mạng", "Mua gói cước"), titles());
        assertEquals(threads, volleyThreads()); // the questions of every leaf topic come through the screen's queue

        open("Sóng và mạng");
        // Opening the topic lists its one sub-topic plus the contact-us row.
        assertEquals(topics("Không có sóng"), titles());
        threads = volleyThreads();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(topics("Đăng ký và hủy", "Cước phí", "Sóng và mạng", "Mua gói cước"), titles());
        assertEquals(threads, volleyThreads()); // the list's view, made again, keeps its queue
    }

    @Test
    public void subTopicScreenRecreatedByTheSystemShowsTheSameSubTopics() throws Exception {
        update(true);
        open("Sóng và mạng");
        // recreate destroys the activity and builds a new one from its saved state, so home must
        // point at the new instance.
        home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed(); // the new activity opens its home screen over the restored sub-topic screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(topics("Không có sóng"), titles());
    }

    @Test
    public void leavingTheScreenWhileTheUpdateRunsStillSavesTheGuideline() throws Exception {
        update(false);
        home.onBackPressed(); // the guideline screen closes before the reply lands
        // The update time key is saved along with the content even though the screen closed before
        // the reply.
        TestBackend.await(() -> home.getSharedPreferences("dbmanagers", 0).contains("gui_detailvi21"));
        assertTrue(home.getSharedPreferences("dbmanagers", 0).contains("gui_update_timevi"));
    }
}

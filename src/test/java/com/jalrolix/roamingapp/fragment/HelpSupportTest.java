/*
 * Covers the help screen at menu item 8 and the report form in GuideActivity. The first test
 * clicks each support row and checks the Intent it starts. The FAQ and handbook activities are
 * built from those intents and must have filled layouts. The network row must fall back to
 * ACTION_SETTINGS when only the general settings screen resolves, and the hotline row must start
 * ACTION_CALL after its confirm popup. reportForm and send fill the two topic spinners and the two
 * text fields. One test waits for the report to reach TestBackend.SERVER with its fields, and the
 * other checks three validation toasts and that no report is added.
 */
package com.jalrolix.roamingapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.CommonQuestionActivity;
import com.jalrolix.roamingapp.activity.GuideActivity;
import com.jalrolix.roamingapp.activity.HeadBookUseActivity;
import com.jalrolix.roamingapp.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Help and support: the support rows (FAQ, handbook, hotline) and a report sent to customer care. */
@RunWith(RobolectricTestRunner.class)
public class HelpSupportTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void supportRowsOpenFaqHandbookAndCallTheHotline() {
        TestBackend.SERVER.getPort();
        // CALL_PHONE is granted before HomeActivity is built, so the hotline step runs with the
        // permission present.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectItem(8);
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.rl_question).performClick();
        // getNextStartedActivity returns queued intents in order, so each row click is read right
        // after it is made.
        Intent faq = shadowOf(home).getNextStartedActivity();
        // Building the activity from the captured intent gives it the same extras the row click
        // supplied.
        CommonQuestionActivity questions = Robolectric.buildActivity(CommonQuestionActivity.class, faq).setup().get();
        assertTrue(((LinearLayout) questions.findViewById(R.id.linear_question_one)).getChildCount() > 0);

        home.findViewById(R.id.rl_HandBook).performClick();
        Intent book = shadowOf(home).getNextStartedActivity();
        HeadBookUseActivity handbook = Robolectric.buildActivity(HeadBookUseActivity.class, book).setup().get();
        assertTrue(((LinearLayout) handbook.findViewById(R.id.linear_guide)).getChildCount() > 0);

        // a phone app without the network settings screen: the general settings open instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric starts only intents that resolve. Registering a
        // resolver for ACTION_SETTINGS alone means only the general settings intent can start.
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.Settings.ACTION_SETTINGS), settings);
        home.findViewById(R.id.rl_questionnetwork).performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // Turned off again so the hotline call intent later in the test is not checked against
        // resolvers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        home.findViewById(R.id.rl_cskh).performClick();
        // Confirms the hotline popup; the call intent is expected only after the main looper
        // idles.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+84000000001", call.getDataString());
    }

    /**
     * Sets the topic spinner before the sub-topic spinner. It idles after each selection so their
     * selection listeners run before the next step.
     */
    private static GuideActivity reportForm(int topic, int subTopic) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((Spinner) guide.findViewById(R.id.spinnerTopic1)).setSelection(topic);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) guide.findViewById(R.id.spinnerTopic2)).setSelection(subTopic);
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    private static void send(GuideActivity guide, String email, String content) {
        ((EditText) guide.findViewById(R.id.edtGuideEmail)).setText(email);
        ((EditText) guide.findViewById(R.id.edtGuideContent)).setText(content);
        guide.findViewById(R.id.btnSendMail).performClick();
    }

    @Test
    public void reportOnATopicReachesCustomerCare() throws Exception {
        // The server is shared across tests, so the count before sending is the baseline, and the
        // new report sits at index before.
        int before = TestBackend.SERVER.reports().size();
        GuideActivity guide = reportForm(1, 1);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.llSendMail).getVisibility());
        String topic = ((Spinner) guide.findViewById(R.id.spinnerTopic1)).getSelectedItem().toString();
        send(guide, "traveller@example.com", "No signal in Bangkok");
        // Waits until exactly one report is added and the content field has been emptied.
        TestBackend.await(() -> TestBackend.SERVER.reports().size() == before + 1
                && ((EditText) guide.findViewById(R.id.edtGuideContent)).length() == 0);
        Map<String, String> report = TestBackend.SERVER.reports().get(before);
        // The key is spelled "topic_leve1" as the server stores it. It must hold the topic text
        // shown in the first spinner.
        assertEquals(topic, report.get("topic_leve1"));
        assertEquals("traveller@example.com", report.get("email_customer"));
        assertEquals("No signal in Bangkok", report.get("content_report"));
    }

    @Test
    public void invalidReportIsNotSent() {
        TestBackend.SERVER.getPort();
        int before = TestBackend.SERVER.reports().size();
        GuideActivity guide = reportForm(2, 1);
        // Three invalid forms are sent in turn, and each is judged by the newest toast: an empty
        // email, an email without '@', and content made only of spaces.
        send(guide, "", "text");
        assertEquals(guide.getString(R.string.roaming_guide_error_empty_email), ShadowToast.getTextOfLatestToast());
        send(guide, "traveller.example.com", "text");
        assertEquals(guide.getString(R.string.roaming_guide_error_email), ShadowToast.getTextOfLatestToast());
        send(guide, "traveller@example.com", "  ");
        assertEquals(guide.getString(R.string.roaming_guide_error_empty_content), ShadowToast.getTextOfLatestToast());
        // None of the three attempts reached the server.
        assertEquals(before, TestBackend.SERVER.reports().size());
    }
}

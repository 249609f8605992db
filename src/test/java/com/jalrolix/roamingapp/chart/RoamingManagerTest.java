/*
 * Exercises the roaming charge screens of HomeActivity against TestBackend's server. Each test
 * gets a new account whose token, is_login flag and phone are written to the login preferences
 * before HomeActivity is built, so it opens signed in. Usage rows are added on the server with
 * addUsage; the manager screen is then opened and its text views, its pie chart and, for the
 * monthly detail, ChargeDetailActivity's WebView are read. Replies land off the main thread, so
 * checks wait with TestBackend.await, and the confirmation popup shown before charges are fetched
 * is accepted by askCharges.
 */
package com.jalrolix.roamingapp.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.evlalio.android.view.HorzListView;
import com.jalrolix.roamingapp.activity.ChargeDetailActivity;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.LoginActivity;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.utils.Utils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

@RunWith(RobolectricTestRunner.class)
public class RoamingManagerTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /**
     * Shared by every test of the class, so each setUp makes a different phone: the first gives
     * 0914500001, the next 0914500002, and usage added for one test's phone is not counted under
     * another's on the shared SERVER.
     */
    private static int next = 1;
    private Application app;
    private String phone;
    private HomeActivity home;

    @Before
    public void setUp() {
        TestBackend.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
        phone = "09145" + String.format("%05d", next++);
        String token = TestBackend.SERVER.addAccount(phone, "secret1", false);
        // commit writes synchronously, so the signed-in state is in place when HomeActivity is
        // built on the next line.
        app.getSharedPreferences(app.getString(R.string.login_share_private), Context.MODE_PRIVATE).edit()
                .putString("token", token).putBoolean("is_login", true).putString("phone", phone).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private void openManager() throws Exception {
        // Selects item 4, then waits until its charge total is filled.
        home.selectItem(4);
        showCharges();
    }

    /** Lets the roaming manager fetch the period's charges (after the mobile-data warning). */
    private void showCharges() throws Exception {
        askCharges();
        // Only a non-empty total counts as loaded.
        TestBackend.await(() -> !text(R.id.txtSumPrice).isEmpty());
    }

    private void askCharges() {
        // Idling lets the screen show its popup first; only a PopupConfirm is answered, and with
        // any other latest dialog nothing is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() instanceof PopupConfirm) {
            ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button1).performClick();
        }
    }

    private String text(int id) {
        TextView v = home.findViewById(id);
        // A missing view reads as "" instead of throwing, so waits can start polling before the
        // screen exists.
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void periodChargesShownInFiguresAndPie() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // The total adds every usage row: 10000 + 30000 + 4000 + 1000 + 50000 = 95000.
        TestBackend.SERVER.addUsage(phone, now, "callOut", "+66 81", 125, 10000);
        TestBackend.SERVER.addUsage(phone, now, "data", "AIS", 12.5, 30000);
        TestBackend.SERVER.addUsage(phone, now, "sms", "+84 91", 2, 4000);
        TestBackend.SERVER.addUsage(phone, now, "smsTrip", "0912", 1, 1000);
        TestBackend.SERVER.addUsage(phone, now, "other", "daily data", 0, 50000);
        openManager();

        assertEquals(Utils.formatMoney("95000"), text(R.id.txtSumPrice));
        // 125 seconds of calls show as minutes and seconds, 2:05.
        assertEquals("2:05", text(R.id.txtCallOutVol));
        assertEquals(Utils.formatMoney("10000"), text(R.id.txtCallOutPrice));
        // 12.5 of data is shown through formatMoney with two decimals and a " (MB)" suffix.
        assertEquals(Utils.formatMoney("12.50") + " (MB)", text(R.id.txtDataVol));
        assertEquals(Utils.formatMoney("1000"), text(R.id.txtSMSTripPrice));
        PieDataSet pie = ((PieChart) home.findViewById(R.id.pieChartDataManager)).getData().getDataSet();
        // The pie has three slices, from the data, callOut and sms rows in that order; the smsTrip
        // and other rows count only in the total.
        assertEquals(3, pie.getEntryCount());
        assertEquals(30000f, pie.getEntryForIndex(0).getY(), 0f);
        assertEquals(10000f, pie.getEntryForIndex(1).getY(), 0f);
        assertEquals(4000f, pie.getEntryForIndex(2).getY(), 0f);
    }

    @Test
    public void totalTabFilledAgainOnReentry() throws Exception {
        TestBackend.SERVER.addUsage(phone, LocalDateTime.now(), "callIn", "+66 81", 60, 7000);
        openManager();
        // Item 7 is opened and left with back; after the popup is accepted again, the total must
        // read 7000 once more.
        home.selectItem(7);
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed();
        showCharges();
        assertEquals(Utils.formatMoney("7000"), text(R.id.txtSumPrice));
    }

    @Test
    public void monthWithoutTripSmsShowsItsTotal() throws Exception {
        TestBackend.SERVER.addUsage(phone, LocalDateTime.now(), "callOut", "+66 81", 60, 5000);
        TestBackend.SERVER.addUsage(phone, LocalDateTime.now(), "other", "daily data", 0, 20000);
        openManager(); // the reply has no trip SMS fields
        // 5000 + 20000 = 25000; with no trip SMS fields in the reply, txtSMSTripPrice shows a
        // plain "0", not a formatMoney value.
        assertEquals(Utils.formatMoney("25000"), text(R.id.txtSumPrice));
        assertEquals("0", text(R.id.txtSMSTripPrice));

        TestBackend.SERVER.addUsage(phone, LocalDateTime.now(), "sms", "+84 91", 1, 2000);
        // The update button asks for confirmation before fetching; the new 2000 sms row brings the
        // total to 27000.
        home.findViewById(R.id.btnUpdateCharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button1).performClick();
        TestBackend.await(() -> text(R.id.txtSumPrice).equals(Utils.formatMoney("27000")));
    }

    @Test
    public void chargesArrivingAfterLeavingAreStoredAndAnnounced() throws Exception {
        home.selectItem(4);
        askCharges();
        home.onBackPressed(); // gone before the reply lands
        // Clears earlier toasts so the wait below only ends on a toast shown after leaving the
        // screen.
        ShadowToast.reset();
        TestBackend.await(() -> ShadowToast.shownToastCount() > 0);
        // Even with the screen gone, the reply still brings the success toast and the
        // UPDATED_CURRENT_USAGE_CHART broadcast.
        assertEquals(app.getString(R.string.common_msg_updated_data_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalrolix.roaming.UPDATED_CURRENT_USAGE_CHART".equals(i.getAction())));
    }

    /** Opens the charge detail tab, picks a month in its dialog (0 = this month) and searches. */
    private Intent searchMonth(int monthsBack) throws Exception {
        openManager();
        ((ViewPager) home.findViewById(R.id.pagerHomeContact)).setCurrentItem(1);
        // Page 1 of pagerHomeContact was just selected; idling lets it build its views before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ll_select_month).performClick();
        Dialog months = ShadowDialog.getLatestDialog();
        ((NumberPicker) months.findViewById(R.id.numberPicker1)).setValue(monthsBack);
        // numberPicker1 takes the number of months back, and button1 accepts the picker value.
        months.findViewById(R.id.button1).performClick();
        home.findViewById(R.id.btn_search_charge_detail).performClick();
        // The search only records the start of ChargeDetailActivity; the caller builds it from
        // this intent, which carries MONTH and YEAR.
        return shadowOf(home).getNextStartedActivity();
    }

    private String page(ChargeDetailActivity detail) {
        // Returns the HTML last loaded with loadDataWithBaseURL, which holds the page of rows on
        // display.
        return shadowOf((WebView) detail.findViewById(R.id.wv_content_roaming_detail)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void monthItemisedChargesByPage() throws Exception {
        // Twelve calls an hour apart from the first of last month, costing 1000 × i: 1000 + 2000 +
        // … + 12000 = 78000.
        LocalDateTime month = LocalDateTime.now().minusMonths(1).withDayOfMonth(1);
        for (int i = 1; i <= 12; i++) {
            TestBackend.SERVER.addUsage(phone, month.plusHours(i), "callOut", "call-" + i, 60, 1000 * i);
        }
        Intent search = searchMonth(1);
        // The month goes as two digits, "03" for March, and the year in full.
        assertEquals(String.format("%02d", month.getMonthValue()), search.getStringExtra(ChargeDetailFragment.MONTH));
        assertEquals(String.valueOf(month.getYear()), search.getStringExtra(ChargeDetailFragment.YEAR));

        ChargeDetailActivity detail = Robolectric.buildActivity(ChargeDetailActivity.class, search).setup().get();
        // llIndex becomes visible once the first page has loaded.
        TestBackend.await(() -> detail.findViewById(R.id.llIndex).getVisibility() == View.VISIBLE);
        String total = ((TextView) detail.findViewById(R.id.txtTotalCharge)).getText().toString();
        assertTrue(total, total.contains(String.format("%02d/%d", month.getMonthValue(), month.getYear())));
        assertTrue(total, total.contains(Utils.formatMoney("78000")));
        // Twelve rows make two pages: the first ends at call-10 and the second holds call-11 and
        // call-12.
        assertEquals(2, ((HorzListView) detail.findViewById(R.id.horizontal_lv)).getAdapter().getCount());
        // The "<" after each name keeps "call-1" from matching "call-10" to "call-12" in the HTML.
        assertTrue(page(detail).contains("call-10<") && !page(detail).contains("call-11<"));

        detail.findViewById(R.id.btnNextIndex).performClick();
        TestBackend.await(() -> page(detail).contains("call-11<"));
        // On the last page the next button is hidden; going back to page one shows it again.
        assertEquals(View.GONE, detail.findViewById(R.id.btnNextIndex).getVisibility());
        detail.findViewById(R.id.btnPreIndex).performClick();
        TestBackend.await(() -> page(detail).contains("call-1<"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnNextIndex).getVisibility());
    }

    @Test
    public void monthWithoutChargesOrExpiredSession() throws Exception {
        // Nothing was added two months back, so the detail screen shows the no_data text in
        // txtError.
        Intent search = searchMonth(2);
        ChargeDetailActivity detail = Robolectric.buildActivity(ChargeDetailActivity.class, search).setup().get();
        TextView error = detail.findViewById(R.id.txtError);
        TestBackend.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_data), error.getText().toString());

        // A token the server does not know makes the same search fail as unauthenticated, and
        // clicking the message opens LoginActivity.
        app.getSharedPreferences(app.getString(R.string.login_share_private), Context.MODE_PRIVATE).edit()
                .putString("token", "stale").commit();
        ChargeDetailActivity expired = Robolectric.buildActivity(ChargeDetailActivity.class, search).setup().get();
        TextView retry = expired.findViewById(R.id.txtError);
        TestBackend.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.un_authenticated_has_retry), retry.getText().toString());
        retry.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the roaming price screens of HomeActivity under Robolectric against the shared
 * TestBackend server. Every test begins in openPrices, which opens menu item 6 and waits until the
 * country button is visible and the network spinner holds entries. pickCountry and search then
 * carry a query through ListCountryActivity and SearchRoamingPriceActivity by building those
 * activities from the intents the home screen started and handing their results back. The update
 * tests first wait for the two automatic popups, so that ShadowDialog.getLatestDialog afterwards
 * returns the manual confirm dialog. The my-network tests instead set the phone's operator code
 * and read MyNetworkFragment on the second pager page.
 */
package com.jalrolix.roamingapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.ListCountryActivity;
import com.jalrolix.roamingapp.activity.SearchRoamingPrefRatesActivity;
import com.jalrolix.roamingapp.activity.SearchRoamingPriceActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Roaming prices: search by country and network, preferential rates, update of the table from the server. */
@RunWith(RobolectricTestRunner.class)
public class RoamingPricesTest {

    /**
     * TestBackend.settle runs after every test, however the test ended.
     */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    private HomeActivity home;

    @Before
    public void openPrices() throws Exception {
        // The returned port is discarded; the call is made only for its effect on SERVER before
        // HomeActivity is built.
        TestBackend.SERVER.getPort();
        // setup() takes the activity through create, start and resume, so its views exist when
        // selectItem is called.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectItem(6);
        // The tab is filled after selectItem returns, so the test polls rather than checking once.
        TestBackend.await(this::searchTabShown);
    }

    private boolean searchTabShown() {
        View pick = home.findViewById(R.id.btnListCountry);
        // True only when the button exists, is on screen and the spinner has at least one network;
        // search relies on that count being above zero.
        return pick != null && pick.isShown() && ((Spinner) home.findViewById(R.id.spinnerNetwork)).getCount() > 0;
    }

    /** Picks a country in ListCountryActivity and hands its result back to the home screen. */
    private void pickCountry(String name) throws Exception {
        // The click starts the country list for a result; the recorded intent is kept so
        // receiveResult can answer that same request.
        home.findViewById(R.id.btnListCountry).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        ListCountryActivity list = Robolectric.buildActivity(ListCountryActivity.class, pick).setup().get();
        ListView countries = list.findViewById(R.id.list_view);
        // The list fills asynchronously; getItemAtPosition below needs at least one row.
        TestBackend.await(() -> countries.getCount() > 0);
        // The scan stops at the first row whose text contains the name, so the name must be
        // present in the list.
        int at = 0;
        while (!countries.getItemAtPosition(at).toString().contains(name)) at++;
        // The item click with a null view is what makes ListCountryActivity set its result intent,
        // which is read on the next line.
        countries.performItemClick(null, at, at);
        // Replays ListCountryActivity's result into the home screen's onActivityResult as
        // RESULT_OK, the same path a real back-navigation would take.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    /** Starts the search and returns the result screen once its rows are loaded. */
    private SearchRoamingPriceActivity search(String network) throws Exception {
        Spinner networks = home.findViewById(R.id.spinnerNetwork);
        int at = 0;
        while (!networks.getItemAtPosition(at).toString().equals(network)) at++;
        networks.setSelection(at);
        home.findViewById(R.id.btnSearch).performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue, so each search
        // consumes exactly one start.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchRoamingPriceActivity.class.getName(), next.getComponent().getClassName());
        SearchRoamingPriceActivity result = Robolectric.buildActivity(SearchRoamingPriceActivity.class, next).setup().get();
        ListView rows = result.findViewById(R.id.lvResult);
        // The adapter count includes the footer row, so more than one means at least one result:
        // one result plus one footer gives 2.
        TestBackend.await(() -> rows.getAdapter().getCount() > 1);
        return result;
    }

    private static String cell(SearchRoamingPriceActivity result, int row, int id) {
        ListView rows = result.findViewById(R.id.lvResult);
        // getView with a null convertView builds a fresh row for that position, so the text read
        // is what the adapter binds now.
        View view = rows.getAdapter().getView(row, null, rows);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void searchByCountryAndNetworkShowsItsPricesAndPreferentialRates() throws Exception {
        TestBackend.await(() -> ShadowDialog.getShownDialogs().size() >= 2); // the automatic update offers
        // roaming in Japan, as the home screen saved it: the search tab, filled again on re-entry, welcomes the traveller
        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        // The value under "first_roaming" is what the welcome text asserted below must reflect
        // after re-entry.
        home.getSharedPreferences(home.getString(R.string.login_share_private), Context.MODE_PRIVATE).edit()
                .putString("first_roaming", "440").commit();
        RoamingCallbackTest.leaveAndComeBack(home);
        // Re-entry shows one more popup, so three dialogs in all must have been shown before the
        // welcome is read.
        TestBackend.await(() -> searchTabShown() && ShadowDialog.getShownDialogs().size() >= 3);
        String welcome = ((TextView) home.findViewById(R.id.txtWelcome)).getText().toString();
        assertTrue(welcome, welcome.startsWith(home.getString(R.string.welcome_search, "Japan")));
        pickCountry("Japan");
        assertEquals("Japan", ((Button) home.findViewById(R.id.btnListCountry)).getText().toString());
        SearchRoamingPriceActivity result = search("NTT DOCOMO");

        ListView rows = result.findViewById(R.id.lvResult);
        // Footer views are subtracted so exactly one data row, the chosen network, is required.
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        assertTrue(cell(result, 0, R.id.txtNetwork).endsWith("NTT DOCOMO"));
        // Stripping every non-digit makes the check independent of currency text and grouping:
        // "12.000" and "12,000" both become "12000".
        assertTrue(cell(result, 0, R.id.txtVoiceToVietNam).replaceAll("\\D", "").startsWith("12000"));

        // this network has a preferential rate: the popup offers it and opens the rates screen
        Dialog offer = ShadowDialog.getLatestDialog();
        // Confirming the popup must start the rates screen from the result activity, not from
        // home.
        offer.findViewById(R.id.popup_confirm_button1).performClick();
        Intent prefs = shadowOf(result).getNextStartedActivity();
        SearchRoamingPrefRatesActivity rates = Robolectric.buildActivity(SearchRoamingPrefRatesActivity.class, prefs).setup().get();
        // The shadow WebView keeps the data passed to loadDataWithBaseURL, so the rendered HTML
        // can be read without a browser engine.
        String html = shadowOf((android.webkit.WebView) rates.findViewById(R.id.wvPrefContent)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("NTT DOCOMO") && html.contains("8.000"));
    }

    /** Waits for both automatic checkNewRates popups (home screen and price screen), then asks for an update by hand. */
    private void updateByHand() throws Exception {
        // Without this wait an automatic popup could appear after the manual one and become the
        // latest dialog.
        TestBackend.await(() -> ShadowDialog.getShownDialogs().size() >= 2);
        home.findViewById(R.id.btnUpdate).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.popup_confirm_update_price),
                ((TextView) confirm.findViewById(R.id.popup_confirm_text)).getText().toString());
        // The confirm button starts the download; the callers then wait for the resulting toast.
        confirm.findViewById(R.id.popup_confirm_button1).performClick();
    }

    @Test
    public void updateFromServerThenSearchShowsServerPrices() throws Exception {
        updateByHand();
        // String.valueOf turns a missing toast into "null", so the poll keeps returning false
        // instead of throwing before any toast appears.
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(
                home.getString(R.string.roam_rates_update_successful_rates, "17")));
        pickCountry("Thái Lan");
        SearchRoamingPriceActivity result = search("AIS");
        assertTrue(cell(result, 0, R.id.txtVoiceToVietNam).replaceAll("\\D", "").startsWith("8500"));
    }

    @Test
    public void searchAfterSwitchingSubscriberTypeShowsThatTypesPrices() throws Exception {
        updateByHand();
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("17"));
        pickCountry("Campuchia");
        ((Spinner) home.findViewById(R.id.spinnerType)).setSelection(1);
        SearchRoamingPriceActivity result = search("Cellcard"); // stopped the app while type 2 had no rows
        assertTrue(cell(result, 0, R.id.txtVoiceToVietNam).replaceAll("\\D", "").startsWith("4600"));
    }

    @Test
    public void updateWhenUpToDateOrOffline() throws Exception {
        updateByHand();
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("17"));
        // A second update right after a successful one must report that the rates are already
        // current.
        updateByHand();
        TestBackend.await(() -> home.getString(R.string.latest_roaming_rates_updated).equals(ShadowToast.getTextOfLatestToast()));

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both mobile and Wi-Fi are marked disconnected and the active network cleared, so every
        // way the app could look up connectivity sees none.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        network.setActiveNetworkInfo(null);
        home.findViewById(R.id.btnUpdate).performClick();
        // No wait is needed here: the offline refusal is checked right after the click.
        assertEquals(home.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    /** The view of the "my network" tab, shown with the phone on this network (MCC+MNC). */
    private View myNetwork(String operator) {
        // The operator string is MCC+MNC as TelephonyManager reports it; it is set before the page
        // switch so the tab reads the new value.
        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
        ((ViewPager) home.findViewById(R.id.pagerHomeContact)).setCurrentItem(1);
        return RoamingCallbackTest.tab(home, MyNetworkFragment.class).getView();
    }

    @Test
    public void myNetworkTabShowsPricesOfTheNetworkThePhoneIsOn() throws Exception {
        ListView rows = myNetwork("44010").findViewById(R.id.lvResult);
        // The adapter is null until the tab has loaded, hence the null check before counting.
        TestBackend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.txtNetwork)).getText().toString().endsWith("NTT DOCOMO"));
        assertTrue(((TextView) row.findViewById(R.id.txtVoiceToVietNam)).getText().toString().replaceAll("\\D", "").startsWith("12000"));
    }

    @Test
    public void myNetworkTabInVietnamOrWithoutNetwork() throws Exception {
        TextView message = myNetwork("45204").findViewById(R.id.txtError);
        assertEquals(home.getString(R.string.str_alert_in_vn), message.getText().toString());

        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");
        // A tap on the error text repeats the detection with the operator set just before, so each
        // click reflects the latest value.
        message.performClick(); // retry
        assertEquals(home.getString(R.string.str_alert_not_detect_network), message.getText().toString());

        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45204");
        message.performClick(); // back home after the undetected network
        assertEquals(home.getString(R.string.str_alert_in_vn), message.getText().toString());
    }
}

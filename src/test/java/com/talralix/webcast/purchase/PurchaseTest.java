/*
 * Robolectric tests of the package purchase screen against a local backend server. Each test
 * reaches the screen from the navigation drawer, either as a guest or after login submits the web
 * login form. It then checks what the screen shows against three records of the result: the
 * server's request counts, the user_subscrption table read through the app's DatabaseDao, and the
 * PRODUCT_PURCHASED_LIST string set in SharedPreferences. Only the paid test calls
 * PaidBilling.on() before buying; the cancelled-purchase test does not.
 */
package com.talralix.webcast.purchase;

import com.android.billingclient.api.PaidBilling;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;
import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.PurchaseActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.model.user_subscrption;
import com.talralix.webcast.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 18: the Purchase screen, buying a package through the billing stand-in, and restoring a purchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Host.screen's text for the one-year package row, cells separated by " | "; tests append the
     * row's button, "[Buy]" or "[Purchased]".
     */
    private static final String ROW = "One-year package | Every recorded webcast in audio, video and PDF for twelve months | ₹ 1,200.00";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in through the web login form; the LinkedHashMap keeps the fields in the order given.
     */
    private static Host login() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("mobileNo", "9811111111");
        form.put("name", "Test User");
        form.put("email", "t@mail.example");
        return new Host().launch().tap("Private Storage").tap("Select").tap("Login").submit(form);
    }

    /**
     * Opens the drawer, picks "Buy Package" and gives the app one more second before the caller
     * reads the screen.
     */
    private static Host purchaseScreen(Host h) {
        h.drawer().choose("Buy Package").waitSeconds(1);
        return h;
    }

    /**
     * Every user_subscrption row, mapped to objects by the app's own DatabaseDao; the cancelled
     * test expects an empty list.
     */
    private static List<user_subscrption> subscriptions() {
        Map<Object, Object> q = new LinkedHashMap<>();
        q.put("query", "select * from user_subscrption");
        return new DatabaseDao<>(RuntimeEnvironment.getApplication(), user_subscrption.class).select(new Parameters(null, q, false), null);
    }

    private static String prefs(String key) {
        return SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getValue(key);
    }

    @Test
    public void guestIsSentToTheLoginPage() {
        Host h = purchaseScreen(new Host().launch().tap("Private Storage").tap("Select").tap("Continue without Login"));
        assertEquals(SEWebViewActivity.class, h.activity().getClass());
        assertTrue(h.screen().contains("Log in with your mobile number"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndStoresNothing() {
        Host h = purchaseScreen(login());
        String list = h.screen();
        // The list shows both packages, the one-year row still with its Buy button.
        assertTrue(list, list.contains(ROW + " | [Buy]") && list.contains("One-year HD package | The one-year package plus HD video"));
        // Buy opens a dialog with two start choices and Cancel; Cancel closes it, so "From Today"
        // is gone afterwards.
        String dialog = h.tap("One-year package > Buy").screen();
        assertTrue(dialog, dialog.contains("From January") && dialog.contains("From Today") && dialog.contains("[Cancel]"));
        assertFalse(h.tap("Cancel").screen().contains("From Today"));
        // Without PaidBilling.on(), choosing a start ends in the cancelled message and the row
        // keeps its Buy button. Nothing reaches ActivateInAppPackage, no code is stored, and the
        // purchased set stays null rather than empty.
        String after = h.tap("One-year package > Buy").tap("From Today").screen();
        assertTrue(after, after.contains("you have cancelled payment") && after.contains(ROW + " | [Buy]"));
        assertEquals(0, server.requestCount("ActivateInAppPackage"));
        assertTrue(subscriptions().isEmpty());
        assertNull(SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getStringSet("PRODUCT_PURCHASED_LIST"));
    }

    @Test
    public void restorePurchaseOpensTransferPackage() {
        Host h = purchaseScreen(login()).tap("Restore purchase");
        assertEquals(SEWebViewActivity.class, h.activity().getClass());
        assertTrue(h.screen().contains("Move a package from your old device to this one."));
    }

    @Test
    public void paidPurchaseActivatesThePackageAndUnlocksPaidSatsangs() {
        Host h = login();
        // The device id is read first because both the server request and the stored scratch code
        // carry it.
        String device = prefs("deviceid");
        // Before buying, the paid satsang's detail screen has no audio play button.
        assertFalse(h.tap("Morning Light Series").tap("Attention and Ease").screen().contains("#btn_audio_play"));
        h.back();
        PaidBilling.on();
        // The year is taken at run time. For year Y, "From Jan" (which Host.tap matches inside
        // "From January") must send packagestartdate=Y-01-01, show the package as viewable until
        // 01/01/(Y+1), and show it in the profile as active until Y-12-31.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String done = purchaseScreen(h).tap("One-year package > Buy").tap("From Jan").screen();
        assertTrue(done, done.contains("Purchase Successful")
                && done.contains("view the events until 01/01/" + (year + 1)) && done.contains(ROW + " | [Purchased]"));
        assertEquals(1, server.requestCount("packageId=webcast_package_1year&platform=android&packagestartdate=" + year + "-01-01&deviceid=" + device));
        List<user_subscrption> codes = subscriptions();
        assertEquals(1, codes.size());
        // The stored code is "IAP-", then the device id, then "-1-1", and the purchased set holds
        // only the one-year product id.
        assertEquals("IAP-" + device + "-1-1", codes.get(0).getScratch_code());
        assertEquals(Collections.singleton("webcast_package_1year"),
                SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getStringSet("PRODUCT_PURCHASED_LIST"));
        String profile = h.tap("View").screen();
        assertTrue(profile, profile.contains("One-year package (IAP-" + device + "-1-1): active until " + year + "-12-31"));
        // Two backs leave the profile and the purchase screen; after the purchase the event offers
        // audio and PDF but no HD video, which only the HD package's description names.
        String event = h.back().back().tap("Morning Light Series").tap("Attention and Ease").screen();
        assertTrue(event, event.contains("#btn_audio_play") && event.contains("#btn_pdf_download") && !event.contains("#btn_hd_video"));
    }

    @Test
    public void purchasedListIsKeptInPrefsAndARowTapDoesNothing() {
        Host h = login();
        // a purchase made earlier on this device: the list the app keeps in its prefs
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication())
                .setStringSet("PRODUCT_PURCHASED_LIST", Collections.singleton("webcast_package_hd_1year"));
        purchaseScreen(h);
        assertEquals(PurchaseActivity.class, h.activity().getClass());
        // With the HD product already in the set, that row shows Purchased; tapping its button
        // leaves the list as it was and opens no dialog.
        String list = h.tap("One-year HD package > Purchased").screen();
        assertTrue(list, list.contains("One-year HD package | The one-year package plus HD video and hi-res PDF | ₹ 1,800.00 | [Purchased]")
                && list.contains(ROW + " | [Buy]") && !list.contains("-- dialog --"));
    }

    @Test
    public void skuListComesFromTheServerIdsInAnyCase() {
        // Server product ids are edited before login: an upper-case copy of the store id still
        // matches, and an id the store does not offer drops out, leaving one row.
        server.edit("packages", 1, p -> p.put("ProductId", "WEBCAST_PACKAGE_1YEAR"));
        server.edit("packages", 2, p -> p.put("ProductId", "package_not_in_store"));
        String list = purchaseScreen(login()).screen();
        assertTrue(list, list.contains("(1 rows)") && list.contains(ROW + " | [Buy]"));
    }
}

package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.assertOpen;
import static jp.co.belnovan.android.watashimove2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.adapter.CorporateEntryAdapter;
import jp.co.belnovan.android.watashimove2.consent.CompanyUsageTask;
import jp.co.belnovan.android.watashimove2.consent.CorporateFunctionEntryTask;
import jp.co.belnovan.android.watashimove2.fragment.AffiliatedCompanyListFragment;
import jp.co.belnovan.android.watashimove2.model.request.CompanyUsageServiceGetApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.request.CorporateFunctionEntryInformationApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.CompanyJudgmentApiResponseValue;
import jp.co.belnovan.android.watashimove2.model.response.CompanyUsageServiceGetApiResponseValue;
import jp.co.belnovan.android.watashimove2.model.response.CorporateFunctionEntryInformationApiResponseValue;

/**
 * Employer health-support programs: the company code entry, the list of companies the data goes
 * to, their entry details and the program web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthSupportScreensTest {

    private static CompanyJudgmentApiResponseValue.SuccessResponse.ResultData company(String name, String key, String uuid) {
        CompanyJudgmentApiResponseValue.SuccessResponse.ResultData data =
                new CompanyJudgmentApiResponseValue.SuccessResponse.ResultData();
        data.setCompanyName(name);
        data.setHashedCompanyKey(key);
        data.setUUID(uuid);
        return data;
    }

    @Test
    public void everyScreenOpensFromItsCaller() {
        // From the health-support list: the add button, a program row (company key and uuid), a web program.
        assertOpen(open(InputCompanyCodeActivity.class, new Intent()), R.id.input_cpcode_input_box);
        assertOpen(open(InputCompanyCodeActivityForWithdrawal.class, new Intent()), R.id.input_cpcode_button);
        Intent program = new Intent().putExtra("company code", "key-1").putExtra("uuid", "uuid-1");
        assertOpen(open(CorporateFunctionEntryInformationActivity.class, program), R.id.entry_information_contents_list);
        assertOpen(open(CorporateFunctionSleepActivity.class, program), R.id.corporate_function_sleep_webview);
        assertOpen(open(CorporateFunctionUrlWebViewActivity.class, new Intent()
                .putExtra("url", "https://partner.service.example/program").putExtra("displayName", "Program")),
                R.id.corporate_function_url_webview_webview);
        // The consent page comes with the URL the consent API returned.
        assertOpen(open(ThirdPartyProvisionConsentActivity.class, new Intent()
                .putExtra("SHOW URL", "https://partner.service.example/consent")
                .putExtra("EMD TOKEN", "token").putExtra("ACCESS TYPE", 1)
                .putExtra("SCREEN TITLE", RuntimeEnvironment.getApplication()
                        .getString(R.string.title_activity_third_party_provision_consent))), R.id.third_party_webview);
    }

    @Test
    public void companyCodeCanBeSentOnlyWhenEntered() {
        InputCompanyCodeActivity activity = open(InputCompanyCodeActivity.class, new Intent());
        View next = activity.findViewById(R.id.input_cpcode_button);
        EditText code = activity.findViewById(R.id.input_cpcode_input_box);
        assertFalse(next.isEnabled());
        code.setText("ABC123");
        assertTrue(next.isEnabled());
        code.setText("");
        assertFalse(next.isEnabled());
    }

    @Test
    public void dataOfferListOpensTheEntryOfACompanyThatReceivesData() {
        CompanyJudgmentApiResponseValue.SuccessResponse companies = new CompanyJudgmentApiResponseValue.SuccessResponse();
        companies.setResultData(Arrays.asList(company("Company A", "key-a", "uuid-a"), company("Company B", "key-b", "uuid-b")));
        CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse usage =
                new CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse();
        // A runs the ranking program; B receives no data.
        usage.setResultData(Arrays.asList(
                new CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData("key-a", "1", null, null),
                new CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData("key-b", "0", null, null)));
        // As the health-support list's menu item starts it.
        DataOfferListActivity activity = open(DataOfferListActivity.class, new Intent()
                .putExtra("success response", companies).putExtra("service success response", usage));
        ListView list = activity.findViewById(R.id.data_offer_name_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_list_message).getVisibility());

        View rowB = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, rowB.findViewById(R.id.data_offer_list_no_flag_btn).getVisibility());
        assertEquals("Company B", ((TextView) rowB.findViewById(R.id.data_offer_list_no_flag_text)).getText().toString());
        rowB.findViewById(R.id.data_offer_list_no_flag_btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        View rowA = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, rowA.findViewById(R.id.data_offer_list_no_flag_btn).getVisibility());
        rowA.findViewById(R.id.data_offer_list_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CorporateFunctionEntryInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("key-a", next.getStringExtra("company code"));
        assertEquals("uuid-a", next.getStringExtra("uuid"));
    }

    /** Entries that share a sort value each get a row of their own. */
    @Test
    public void entryInformationListsEntriesThatShareASortValue() {
        CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse entries =
                new CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse();
        entries.setResultData(Arrays.asList(entry("Program", 1), entry("Started", 1)));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        CorporateEntryAdapter adapter = new CorporateEntryAdapter(RuntimeEnvironment.getApplication(), entries);
        assertEquals("Program", ((TextView) adapter.getView(0, null, list).findViewById(R.id.item_name)).getText().toString());
        assertEquals("Started", ((TextView) adapter.getView(1, null, list).findViewById(R.id.item_name)).getText().toString());
    }

    private static CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse.ResultData entry(String name, int sort) {
        CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse.ResultData data =
                new CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse.ResultData();
        data.setName(name);
        data.setSort(sort);
        return data;
    }

    /** The consent page's last step (a URL ending in register) leads back to the health-support tab. */
    @Test
    public void finishedConsentReturnsToTheHealthSupportTab() throws Exception {
        SignedInApp.start();
        ThirdPartyProvisionConsentActivity consent = open(ThirdPartyProvisionConsentActivity.class, new Intent()
                .putExtra("SHOW URL", "https://partner.service.example/consent").putExtra("ACCESS TYPE", 1));
        WebView page = consent.findViewById(R.id.third_party_webview);
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://partner.service.example/consent/register", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(consent).getNextStartedActivity()).setup().get();
        assertNotNull(Screens.await(() -> Screens.shown(main, AffiliatedCompanyListFragment.class)));
    }

    /** Whether the screen shows the network error dialog, once its request's worker has ended. */
    private static boolean showsNetworkError() throws Exception {
        return Screens.awaitDialogSaying(RuntimeEnvironment.getApplication().getString(R.string.error_network));
    }

    /** The company list's request fails in its worker (here at the EMD token); the tab reports it. */
    @Test
    public void companyListReportsARequestThatFailsInItsWorker() throws Exception {
        SignedInApp.start();
        Screens.setOnline(true);
        open(MainActivity.class, new Intent().putExtra("action_id", "5").putExtra("data_id", "0"));
        assertTrue(showsNetworkError());
    }

    /** The entry request fails in its worker (here at the EMD token); the screen reports it. */
    @Test
    public void entryInformationReportsARequestThatFailsInItsWorker() throws Exception {
        SignedInApp.start();
        Screens.setOnline(true);
        open(CorporateFunctionEntryInformationActivity.class,
                new Intent().putExtra("company code", "key-1").putExtra("uuid", "uuid-1"));
        assertTrue(showsNetworkError());
    }

    /** The usage request started on the judgment's answer fails in its worker (here at the EMD token); the tab reports it. */
    @Test
    public void companyListReportsAUsageRequestThatFailsInItsWorker() throws Exception {
        SignedInApp.start();
        MainActivity main = open(MainActivity.class, new Intent().putExtra("action_id", "5").putExtra("data_id", "0"));
        // Offline, the judgment ends at once with the network error; then the companies come as its answer.
        assertTrue(showsNetworkError());
        Dialog offline = ShadowDialog.getLatestDialog();
        CompanyJudgmentApiResponseValue.SuccessResponse companies = new CompanyJudgmentApiResponseValue.SuccessResponse();
        companies.setResultData(Arrays.asList(company("Company A", "key-a", "uuid-a")));
        Screens.setOnline(true);
        Screens.shown(main, AffiliatedCompanyListFragment.class).onSuccess(200, companies);
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != offline) && showsNetworkError());
    }

    /** The sleep program's request fails in its worker (here at the EMD token); the screen reports it. */
    @Test
    public void sleepProgramReportsARequestThatFailsInItsWorker() throws Exception {
        SignedInApp.start();
        Screens.setOnline(true);
        open(CorporateFunctionSleepActivity.class,
                new Intent().putExtra("company code", "key-1").putExtra("uuid", "uuid-1"));
        assertTrue(showsNetworkError());
    }

    /** How a listener was called: "cancelled" on the main thread, else what it got. */
    private static String cancelled() {
        return Looper.myLooper() == Looper.getMainLooper() ? "cancelled" : "cancelled off the main thread";
    }

    /** Offline (no EMD token), the outcomes of two requests that start runs one after the other. */
    private static List<String> twoRequestsOffline(List<String> outcomes, Runnable start) throws Exception {
        Screens.setOnline(false);
        // A second request starts only once the first has ended, so all of the first's outcomes come before it.
        Screens.await(() -> {
            if (outcomes.size() < 2) {
                start.run();
            }
            return outcomes.size() >= 2;
        });
        return Arrays.asList(outcomes.get(0), outcomes.get(1));
    }

    /** Without an EMD token the entry request ends as one cancel, on the main thread. */
    @Test
    public void entryRequestWithoutATokenEndsAsOneCancel() throws Exception {
        final List<String> outcomes = new CopyOnWriteArrayList<String>();
        final CorporateFunctionEntryTask task = new CorporateFunctionEntryTask();
        task.setTaskCompletedListener(new CorporateFunctionEntryTask.CorporateFunctionEntryListener() {
            @Override public void onSuccess(int code, CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse r) { outcomes.add("success"); }
            @Override public void onFailed(int code, CorporateFunctionEntryInformationApiResponseValue.EntryInformationFailedResponse r) { outcomes.add("failed"); }
            @Override public void onCancelled() { outcomes.add(cancelled()); }
            @Override public void onEntryInformationError(int code, String message) { outcomes.add("error " + code); }
        });
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Arrays.asList("cancelled", "cancelled"), twoRequestsOffline(outcomes,
                () -> task.startRequest(activity, new CorporateFunctionEntryInformationApiRequestValue())));
    }

    /** Without an EMD token the usage request ends as one cancel. */
    @Test
    public void usageRequestWithoutATokenEndsAsOneCancel() throws Exception {
        final List<String> outcomes = new CopyOnWriteArrayList<String>();
        final CompanyUsageTask task = new CompanyUsageTask();
        task.setTaskCompletedListener(new CompanyUsageTask.CompanyUsageListener() {
            @Override public void onSuccess(int code, CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse r) { outcomes.add("success"); }
            @Override public void onFailed(int code, CompanyUsageServiceGetApiResponseValue.ServiceFailedResponse r) { outcomes.add("failed"); }
            @Override public void onCancelled() { outcomes.add(cancelled()); }
            @Override public void onError(int code, String message) { outcomes.add("error " + code); }
        });
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Arrays.asList("cancelled", "cancelled"), twoRequestsOffline(outcomes,
                () -> task.startRequest(activity, new CompanyUsageServiceGetApiRequestValue())));
    }
}

/*
 * Runs the API client, configured from the app's own sdk.xml, against the shared Store from
 * StandIns and checks two rules the app's jobs rely on. A call made with an expired token still
 * succeeds on a fresh token. Measure data written under one access key reads back after the key is
 * renewed. setUp signs the member in before each test, so both tests start from a valid token
 * pair. The tests then change the Store through expireTokens and setAccessKeyLifetimeSeconds to
 * force expiry at once instead of waiting.
 */
package jp.valradex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import jp.valradex.api.conf.ConfigurationBuilder;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.entity.opal.GetActivityDataDayRequest;
import jp.valradex.api.entity.opal.MeasureDataActivityDay;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityDayRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.belnovan.android.watashimove2.SignedInApp;
import standin.StandIns;
import standin.Store;

/**
 * The server API client (WLApiImpl, configured by the shipped sdk.xml) against the server
 * stand-in: the rules the app's jobs rest on beyond what the job tests reach (token refresh, the
 * Opal access key and datasets).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerStandInApiTest {

    /**
     * Server state shared with the client; changing it here is how the tests force expiry.
     */
    private Store store;
    private Store.User user;
    private WatashiMoveApi api;

    @Before
    public void setUp() throws Exception {
        // The member whose tokens the first test expires in the Store.
        user = SignedInApp.member();
        store = StandIns.store();
        // sdk.xml is read through the Robolectric application's assets rather than a TestAssets
        // context.
        api = new WatashiMoveApiFactory(new ConfigurationBuilder().build("sdk.xml", RuntimeEnvironment.getApplication()))
                .getInstance();
        // Both tests need this sign-in: their first calls are made with the token it returns.
        api.getAccessToken(SignedInApp.LOGIN_ID, SignedInApp.PASSWORD);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallGoesThrough() throws Exception {
        // Kept so the end of the test can show the token was replaced, not just accepted.
        String first = api.getAccessToken().getOauthToken();
        GetVersionCheckRequest version = new GetVersionCheckRequest();
        version.setAppVersion(2.0f);
        version.setOriginalAppVersion(2.0f);

        // Only the Store's copy expires, so the client sends its stale token next; a result of 1
        // shows it refreshed and retried instead of failing.
        store.expireTokens(user);
        assertEquals(Short.valueOf((short) 1), api.getVersionCheck(version).getResult());
        assertNotEquals(first, api.getAccessToken().getOauthToken());
    }

    @Test
    public void opalKeepsTheDatasetsOfTheMemberAndRenewsAnExpiringKey() throws Exception {
        // shorter than the client's five-minute margin: the client renews before every call
        store.setAccessKeyLifetimeSeconds(60);
        // With a 60-second lifetime every later call renews the key first; first keeps the
        // original key for the final comparison.
        AccessKey first = api.getAccessKeyAPI();

        MeasureDataActivityDay day = new MeasureDataActivityDay();
        day.setEqId("WMB-03");
        day.setDeviceId("dev-1");
        day.setDataId("1");
        day.setDate("2026-12-14");
        day.setSteps(8123);
        UpdateMeasureDataActivityDayRequest update = new UpdateMeasureDataActivityDayRequest();
        update.setDataset(new MeasureDataActivityDay[] {day});
        // The dataset holds one day, so an update count of 1 means that day was stored.
        assertEquals(Integer.valueOf(1), api.updateAllMeasureData(update).getUpdCount());

        GetActivityDataDayRequest get = new GetActivityDataDayRequest();
        get.setEqId("WMB-03");
        // The range is written as yyyyMMdd while the day was set with dashes; the stored day falls
        // inside it, so exactly one record must come back.
        get.setStartDate("20261201");
        get.setEndDate("20261215");
        MeasureDataActivityDay[] read = api.getAllMeasureData(get).getActivityDayDataset().getDataset();
        assertEquals(1, read.length);
        assertEquals(Integer.valueOf(8123), read[0].getSteps());
        // The key was renewed between the calls, yet the data read back, so datasets stay with the
        // member rather than with one key.
        assertNotEquals(first.getAccessKey(), api.getAccessKey().getAccessKey());
    }
}

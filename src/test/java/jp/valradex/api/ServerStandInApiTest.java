package jp.valradex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.conf.ConfigurationBuilder;
import jp.valradex.api.entity.DeleteMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetServiceInfoRequest;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.GetVersionCheckResponse;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;
import jp.valradex.api.entity.UpdateServiceInfoRequest;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.entity.opal.GetActivityDataDayRequest;
import jp.valradex.api.entity.opal.MeasureDataActivityDay;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityDayRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;
import standin.Store;

/**
 * The server API client (WLApiImpl, configured by the shipped sdk.xml) against the server
 * stand-in: the rules the app's jobs rest on beyond what the job tests reach (version answers,
 * the already-joined service, measurements by date, token refresh, the Opal datasets).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerStandInApiTest {

    private Store store;
    private Store.User user;
    private WatashiMoveApi api;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.reset();
        store = StandIns.store();
        user = store.addUser("taro01", "pass1234").setProfile("19850703", 1, 171.5f, 13);
        api = new WatashiMoveApiFactory(new ConfigurationBuilder().build("sdk.xml", RuntimeEnvironment.getApplication()))
                .getInstance();
        api.getAccessToken("taro01", "pass1234");
    }

    @After
    public void tearDown() throws Exception {
        api.clearAccessInfo();
        StandIns.reset();
        StandIns.stop();
    }

    private static GetVersionCheckRequest version(float installed) {
        GetVersionCheckRequest request = new GetVersionCheckRequest();
        request.setAppVersion(2.0f);
        request.setOriginalAppVersion(installed);
        return request;
    }

    @Test
    public void versionCheckAnswersFromTheVersionsTheServerHolds() throws Exception {
        store.setUpdateUrl("https://www.service.example/app/update");
        store.setVersionResult("1.9", 3);

        GetVersionCheckResponse outdated = api.getVersionCheck(version(1.8f));
        assertEquals(Short.valueOf((short) 2), outdated.getResult());
        assertEquals("https://www.service.example/app/update", outdated.getUrl());
        assertEquals(Short.valueOf((short) 3), api.getVersionCheck(version(1.9f)).getResult());

        store.setVersionResult("2.0", 2);
        assertEquals(Short.valueOf((short) 2), api.getVersionCheck(version(2.0f)).getResult());
    }

    @Test
    public void joinsTheServiceOnceAndIsToldWhenAlreadyJoined() throws Exception {
        GetServiceInfoRequest get = new GetServiceInfoRequest();
        get.setServiceId(1);
        UpdateServiceInfoRequest join = new UpdateServiceInfoRequest();
        join.setServiceId(1);

        assertNull(api.getServiceInfo(get).getServiceinfo());
        assertEquals(Integer.valueOf(1), api.updateServiceInfo(join).getAddCount());
        assertEquals(Short.valueOf((short) 1), api.getServiceInfo(get).getServiceinfo()[0].getServiceUseStatus());
        try {
            api.updateServiceInfo(join);
            fail("joined twice");
        } catch (WatashiMoveApiException e) {
            assertEquals("E200A4140004", e.getErrinfo()[0].getCode());
        }
    }

    private UpdateMeasureDataRequest<MeasureDataBodyComposition> weight(String measuredate, Float weight, Float bodyFat) {
        MeasureDataBodyComposition body = new MeasureDataBodyComposition();
        body.setWeight(weight);
        body.setBodyFat(bodyFat);
        Vital<MeasureDataBodyComposition> vital = new Vital<MeasureDataBodyComposition>();
        vital.setMeasuredate(measuredate);
        vital.setDataType(DataType.MANUAL);
        vital.setMeasuredatas(body);
        UpdateMeasureDataRequest<MeasureDataBodyComposition> request = new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
        @SuppressWarnings("unchecked")
        UpdateMeasureDataRequest<MeasureDataBodyComposition>.Data[] datas = new UpdateMeasureDataRequest.Data[] {request.new Data()};
        @SuppressWarnings("unchecked")
        Vital<MeasureDataBodyComposition>[] vitals = new Vital[] {vital};
        datas[0].setVitals(vitals);
        request.setDatas(datas);
        return request;
    }

    private Vital<MeasureDataBodyComposition>[] weights(String from, String to) throws Exception {
        GetMeasureDataRequest request = new GetMeasureDataRequest();
        request.setStartDate(from);
        request.setEndDate(to);
        request.setDataType(DataType.ALL);
        return api.getBodyCompositionMeasureData(request).getDatas()[0].getVitals();
    }

    @Test
    public void storesWeightsByMeasuredateAndReturnsThoseOfTheAskedDays() throws Exception {

        UpdateMeasureDataResponse added = api.updateBodyCompositionMeasureData(weight("2026-12-13T07:30:00+09:00", 61.2f, 21.5f));
        api.updateBodyCompositionMeasureData(weight("2026-12-15T07:45:00+09:00", 60.8f, null));
        UpdateMeasureDataResponse updated = api.updateBodyCompositionMeasureData(weight("2026-12-13T07:30:00+09:00", 61.0f, null));

        assertEquals(Integer.valueOf(1), added.getTotalAddCount());
        assertEquals(Integer.valueOf(1), updated.getTotalUpdateCount());
        Vital<MeasureDataBodyComposition>[] thirteenth = weights("20261213", "20261214");
        assertEquals(1, thirteenth.length);
        assertEquals("2026-12-13T07:30:00+09:00", thirteenth[0].getMeasuredate());
        assertEquals(DataType.MANUAL, thirteenth[0].getDataType());
        // an update changes the values it sends and keeps the others
        assertEquals(61.0f, thirteenth[0].getMeasuredatas().getWeight(), 0.001f);
        assertEquals(21.5f, thirteenth[0].getMeasuredatas().getBodyFat(), 0.001f);
        assertEquals(0, weights("20261201", "20261212").length);

        DeleteMeasureDataRequest delete = new DeleteMeasureDataRequest();
        DeleteMeasureDataRequest.Data data = delete.new Data();
        DeleteMeasureDataRequest.Data.Vital gone = data.new Vital();
        gone.setMeasuredate("2026-12-13T07:30:00+09:00");
        data.setVitals(new DeleteMeasureDataRequest.Data.Vital[] {gone});
        delete.setDatas(new DeleteMeasureDataRequest.Data[] {data});
        assertEquals(Integer.valueOf(1), api.deleteBodyCompositionMeasureData(delete).getTotalDelCount());

        List<ObjectNode> stored = user.measurements(DeviceId.BodyComposition, "vitals");
        assertEquals(1, stored.size());
        assertEquals("2026-12-15T07:45:00+09:00", stored.get(0).get("measuredate").asText());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallGoesThrough() throws Exception {
        String first = api.getAccessToken().getOauthToken();

        store.expireTokens(user);
        assertEquals(Short.valueOf((short) 1), api.getVersionCheck(version(2.0f)).getResult());
        assertNotEquals(first, api.getAccessToken().getOauthToken());
    }

    @Test
    public void opalKeepsTheDatasetsOfTheMemberAndRenewsAnExpiringKey() throws Exception {
        // shorter than the client's five-minute margin: the client renews before every call
        store.setAccessKeyLifetimeSeconds(60);
        AccessKey first = api.getAccessKeyAPI();

        MeasureDataActivityDay day = new MeasureDataActivityDay();
        day.setEqId("WMB-03");
        day.setDeviceId("dev-1");
        day.setDataId("1");
        day.setDate("2026-12-14");
        day.setSteps(8123);
        UpdateMeasureDataActivityDayRequest update = new UpdateMeasureDataActivityDayRequest();
        update.setDataset(new MeasureDataActivityDay[] {day});
        assertEquals(Integer.valueOf(1), api.updateAllMeasureData(update).getUpdCount());

        GetActivityDataDayRequest get = new GetActivityDataDayRequest();
        get.setEqId("WMB-03");
        get.setStartDate("20261201");
        get.setEndDate("20261215");
        MeasureDataActivityDay[] read = api.getAllMeasureData(get).getActivityDayDataset().getDataset();
        assertEquals(1, read.length);
        assertEquals(Integer.valueOf(8123), read[0].getSteps());
        assertNotEquals(first.getAccessKey(), api.getAccessKey().getAccessKey());
    }
}

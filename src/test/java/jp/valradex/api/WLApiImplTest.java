package jp.valradex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.conf.ConfigurationBuilder;
import jp.valradex.api.entity.DeleteMeasureDataRequest;
import jp.valradex.api.entity.DeleteMeasureDataResponse;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.GetServiceInfoRequest;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.entity.opal.MeasureDataActivityDay;
import jp.valradex.api.entity.opal.UpdateDatasetResponse;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityDayRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * WLApiImpl against a small HTTP server on the loopback address: OAuth login, measure data read,
 * written and deleted, a dataset sent to the alliance (Opal) API with the access key, and error
 * answers turned into the SDK's exceptions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WLApiImplTest {

    private static final String WEIGHTS = "{\"all_last_update_datetime\":\"2026-12-14T08:00:00+09:00\",\"datas\":[{\"device\":2,"
            + "\"last_update_datetime\":\"2026-12-14T08:00:00+09:00\",\"vitals\":["
            + "{\"measuredate\":\"2026-12-13T07:30:00+09:00\",\"data_type\":1,\"measuredatas\":{\"weight\":61.2,\"body_fat\":21.5,\"bmi\":22.1}},"
            + "{\"measuredate\":\"2026-12-14T07:45:00+09:00\",\"data_type\":2,\"measuredatas\":{\"weight\":60.8}}]}]}";
    private static final String TEMPERATURES = "{\"datas\":[{\"device\":64,\"vitals\":["
            + "{\"measuredate\":\"2026-12-14T06:10:00+09:00\",\"data_type\":2,\"measuredatas\":{\"basal_body_temp\":36.52}}]}]}";

    private HttpServer server;
    private final Map<String, String> queries = new ConcurrentHashMap<String, String>();
    private final Map<String, String> authorizations = new ConcurrentHashMap<String, String>();
    private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
    private WatashiMoveApi api;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wm/", this::answer);
        server.createContext("/opal/", this::answer);
        server.start();

        ConfigurationBuilder builder = new ConfigurationBuilder();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        builder.setWMBaseUrl(base + "/wm/");
        builder.setOpalBaseUrl(base + "/opal/");
        api = new WatashiMoveApiFactory(builder.build("sdk.xml", TestAssets.context("sdk.xml", "wl.xml"))).getInstance();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String key = exchange.getRequestMethod() + " " + path;
        queries.put(key, String.valueOf(exchange.getRequestURI().getRawQuery()));
        authorizations.put(key, String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        bodies.put(key, read(exchange.getRequestBody()));
        String query = queries.get(key);

        int status = 200;
        String body;
        if (key.equals("GET wm/oauth/get_access_token.php")) {
            body = "oauth_token=tok1&oauth_token_secret=sec1&oauth_expires_in=3600"
                    + "&oauth_session_handle=h1&oauth_authorization_expires_in=86400";
        } else if (key.equals("GET wm/api/userinfo.php")) {
            body = "{\"userinfo\":{\"otherinfo\":{\"user_id\":4711}}}";
        } else if (key.equals("GET wm/api/measuredata.php")) {
            body = query.contains("device=64") ? TEMPERATURES : WEIGHTS;
        } else if (key.equals("PUT wm/api/measuredata.php")) {
            body = "{\"total_add_count\":1,\"total_update_count\":0,\"datas\":[{\"device\":2,\"add_count\":1,\"update_count\":0}]}";
        } else if (key.equals("DELETE wm/api/measuredata.php")) {
            body = "{\"total_del_count\":1,\"datas\":[{\"device\":2,\"del_count\":1}]}";
        } else if (key.equals("GET wm/api/service_info.php")) {
            status = 400;
            body = "{\"errinfo\":[{\"code\":\"E100A0000001\",\"column\":\"service_id\",\"message\":\"invalid value\"}]}";
        } else if (key.equals("POST opal/api/user/alliance/update_data")) {
            body = bodies.get(key).contains("2026-12-02")
                    ? "{\"result\":\"1\",\"errcode\":\"E300\",\"msg\":\"invalid date\"}"
                    : "{\"result\":\"0\",\"datasets\":[{\"dataset_id\":\"A008\",\"upd_count\":1}]}";
        } else {
            status = 503;
            body = "under maintenance";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private GetMeasureDataRequest december(Short device) {
        GetMeasureDataRequest request = new GetMeasureDataRequest();
        request.setStartDate("20261201");
        request.setEndDate("20261214");
        request.setDataType(DataType.ALL);
        request.setDevice(device);
        return request;
    }

    @Test
    public void logsInAndReadsTheWeightList() throws Exception {
        api.getAccessToken("user@example.jp", "pw1");

        assertTrue(api.isLoggedIn());
        assertEquals("4711", api.getWmid());
        String login = queries.get("GET wm/oauth/get_access_token.php");
        assertTrue(login, login.contains("x_auth_username=user@example.jp"));
        assertTrue(login, login.contains("x_auth_password=pw1"));
        assertTrue(authorizations.get("GET wm/oauth/get_access_token.php").contains("oauth_consumer_key=\"test-consumer\""));

        GetMeasureDataResponse<MeasureDataBodyComposition> response = api.getBodyCompositionMeasureData(december(null));

        String query = queries.get("GET wm/api/measuredata.php");
        assertTrue(query, query.contains("device=" + DeviceId.BodyComposition));
        assertTrue(query, query.contains("start_date=20261201"));
        String auth = authorizations.get("GET wm/api/measuredata.php");
        assertTrue(auth, auth.contains("oauth_token=\"tok1\"") && auth.contains("oauth_signature=\""));

        assertEquals("2026-12-14T08:00:00+09:00", response.getAllLastUpdateDatetime());
        Vital<MeasureDataBodyComposition>[] vitals = response.getDatas()[0].getVitals();
        assertEquals(2, vitals.length);
        assertEquals("2026-12-13T07:30:00+09:00", vitals[0].getMeasuredate());
        assertEquals(DataType.AUTOMATIC, vitals[0].getDataType());
        assertEquals(61.2f, vitals[0].getMeasuredatas().getWeight(), 0.001f);
        assertEquals(21.5f, vitals[0].getMeasuredatas().getBodyFat(), 0.001f);
        assertEquals(22.1f, vitals[0].getMeasuredatas().getBmi(), 0.001f);
        assertEquals(DataType.MANUAL, vitals[1].getDataType());
        assertNull(vitals[1].getMeasuredatas().getBodyFat());
    }

    @Test
    public void readsAllDeviceDataIntoTheFieldOfItsDevice() throws Exception {
        api.getAccessToken("user@example.jp", "pw1");

        GetMeasureDataResponse<MeasureDataAllDevice> response = api.getAllMeasureData(december(DeviceId.BasalThermometer));

        assertTrue(queries.get("GET wm/api/measuredata.php").contains("device=64"));
        Vital<MeasureDataAllDevice> vital = response.getDatas()[0].getVitals()[0];
        assertEquals(Short.valueOf((short) 64), response.getDatas()[0].getDevice());
        assertEquals(36.52f, vital.getMeasuredatas().getBasalThermometer().getBasalBodyTemp(), 0.001f);
        assertNull(vital.getMeasuredatas().getBodyComposition());
    }

    @Test
    public void writesAndDeletesWeights() throws Exception {
        api.getAccessToken("user@example.jp", "pw1");
        MeasureDataBodyComposition body = new MeasureDataBodyComposition();
        body.setWeight(60.5f);
        Vital<MeasureDataBodyComposition> vital = new Vital<MeasureDataBodyComposition>();
        vital.setMeasuredate("2026-12-15T07:00:00+09:00");
        vital.setDataType(DataType.MANUAL);
        vital.setMeasuredatas(body);
        UpdateMeasureDataRequest<MeasureDataBodyComposition> request = new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
        @SuppressWarnings("unchecked")
        UpdateMeasureDataRequest<MeasureDataBodyComposition>.Data[] datas = new UpdateMeasureDataRequest.Data[] {request.new Data()};
        @SuppressWarnings("unchecked")
        Vital<MeasureDataBodyComposition>[] vitals = new Vital[] {vital};
        datas[0].setVitals(vitals);
        request.setDatas(datas);

        UpdateMeasureDataResponse response = api.updateBodyCompositionMeasureData(request);

        assertEquals(Integer.valueOf(1), response.getTotalAddCount());
        String form = bodies.get("PUT wm/api/measuredata.php");
        assertTrue(form, form.startsWith("data="));
        JsonNode sent = new ObjectMapper().readTree(URLDecoder.decode(form.substring("data=".length()), "UTF-8"));
        JsonNode data = sent.get("datas").get(0);
        assertEquals(2, data.get("device").asInt());
        JsonNode sentVital = data.get("vitals").get(0);
        assertEquals("2026-12-15T07:00:00+09:00", sentVital.get("measuredate").asText());
        assertEquals(2, sentVital.get("data_type").asInt());
        assertEquals(60.5, sentVital.get("measuredatas").get("weight").asDouble(), 0.001);
        assertNull(sentVital.get("measuredatas").get("body_fat"));

        DeleteMeasureDataRequest delete = new DeleteMeasureDataRequest();
        DeleteMeasureDataRequest.Data[] deleteDatas = {delete.new Data()};
        DeleteMeasureDataRequest.Data.Vital[] deleteVitals = {deleteDatas[0].new Vital()};
        deleteVitals[0].setMeasuredate("2026-12-15T07:00:00+09:00");
        deleteDatas[0].setVitals(deleteVitals);
        delete.setDatas(deleteDatas);

        DeleteMeasureDataResponse deleted = api.deleteBodyCompositionMeasureData(delete);

        assertEquals(Integer.valueOf(1), deleted.getTotalDelCount());
        // DELETE sends its data parameter as it is, not percent-encoded
        String deleteForm = bodies.get("DELETE wm/api/measuredata.php");
        assertTrue(deleteForm, deleteForm.startsWith("data="));
        JsonNode deleteData = new ObjectMapper().readTree(deleteForm.substring("data=".length())).get("datas").get(0);
        assertEquals(2, deleteData.get("device").asInt());
        assertEquals("2026-12-15T07:00:00+09:00", deleteData.get("vitals").get(0).get("measuredate").asText());
    }

    @Test
    public void uploadsActivityDaysWithTheAccessKey() throws Exception {
        api.getAccessToken("user@example.jp", "pw1");
        AccessKey key = new AccessKey();
        key.setAccessKey("ak1");
        key.setAccessKeySecret("as1");
        key.setAccessKeyExpires(3600);
        key.initKeyExpiresIn();
        api.setAccessKey(key);

        UpdateDatasetResponse response = api.updateAllMeasureData(days("2026-12-01", 8123));

        assertEquals("A008", response.getDatasetId());
        assertEquals(Integer.valueOf(1), response.getUpdCount());
        String auth = authorizations.get("POST opal/api/user/alliance/update_data");
        assertTrue(auth, auth.startsWith("WM ak1:") && auth.length() > "WM ak1:".length());
        Map<String, String> form = form(bodies.get("POST opal/api/user/alliance/update_data"));
        assertEquals("site1", form.get("sid"));
        JsonNode dataset = new ObjectMapper().readTree(form.get("datasets")).get("datasets").get(0);
        assertEquals("A008", dataset.get("dataset_id").asText());
        assertEquals(2, dataset.get("dataset").get("data_unit").asInt());
        assertEquals(8123, dataset.get("dataset").get("steps").asInt());

        try {
            api.updateAllMeasureData(days("2026-12-02", 1));
            fail("result 1 accepted");
        } catch (WatashiMoveApiException e) {
            assertEquals("E300", e.getErrinfo()[0].getCode());
            assertEquals("invalid date", e.getErrinfo()[0].getMessage());
        }
    }

    private static UpdateMeasureDataActivityDayRequest days(String date, int steps) {
        MeasureDataActivityDay day = new MeasureDataActivityDay();
        day.setDate(date);
        day.setSteps(steps);
        UpdateMeasureDataActivityDayRequest request = new UpdateMeasureDataActivityDayRequest();
        request.setDataset(new MeasureDataActivityDay[] {day});
        return request;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new ConcurrentHashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    @Test
    public void errorAnswersBecomeSdkExceptions() throws Exception {
        api.getAccessToken("user@example.jp", "pw1");

        GetServiceInfoRequest service = new GetServiceInfoRequest();
        service.setServiceId(1);
        try {
            api.getServiceInfo(service);
            fail("errinfo answer accepted");
        } catch (WatashiMoveApiException e) {
            assertEquals("E100A0000001", e.getErrinfo()[0].getCode());
            assertEquals("service_id", e.getErrinfo()[0].getColumn());
        }
        assertTrue(queries.get("GET wm/api/service_info.php").contains("service_id=1"));

        GetVersionCheckRequest version = new GetVersionCheckRequest();
        version.setAppVersion(2.0f);
        version.setOriginalAppVersion(2.1f);
        try {
            api.getVersionCheck(version);
            fail("HTTP 503 accepted");
        } catch (WatashiMoveHttpException e) {
            assertEquals(Short.valueOf((short) 503), e.getStatusCode());
            assertEquals("under maintenance", e.getResponseMessage().trim());
        }
    }
}

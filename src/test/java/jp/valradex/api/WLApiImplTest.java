/*
 * Drives the API client against a JDK HttpServer on the loopback address and checks the wire side
 * of three flows: login with a body-composition read, a period with no datasets, and error answers
 * turned into exceptions. setUp points both base URLs at that server and loads only sdk.xml and
 * wl.xml through TestAssets. The single handler answers a fixed body for each method and path. It
 * also records each request's raw query and Authorization header under that key, so tests can
 * assert what the client sent. Each test logs in first, as later calls carry the token from that
 * answer.
 */
package jp.valradex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.conf.ConfigurationBuilder;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.GetServiceInfoRequest;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.opal.GetActivityDataDayRequest;
import jp.valradex.api.entity.opal.GetDeviceDataRequest;
import jp.valradex.api.entity.opal.MeasureDataActivityDay;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityDayRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * WLApiImpl against a small HTTP server on the loopback address: OAuth login, measure data read,
 * and error answers turned into the SDK's exceptions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WLApiImplTest {

    /**
     * Measure data answer with one device entry holding two vitals: the first has data_type 1 and
     * three readings, the second has data_type 2 and weight only. This lets one read check the
     * type mapping and a missing field at once.
     */
    private static final String WEIGHTS = "{\"all_last_update_datetime\":\"2026-12-14T08:00:00+09:00\",\"datas\":[{\"device\":2,"
            + "\"last_update_datetime\":\"2026-12-14T08:00:00+09:00\",\"vitals\":["
            + "{\"measuredate\":\"2026-12-13T07:30:00+09:00\",\"data_type\":1,\"measuredatas\":{\"weight\":61.2,\"body_fat\":21.5,\"bmi\":22.1}},"
            + "{\"measuredate\":\"2026-12-14T07:45:00+09:00\",\"data_type\":2,\"measuredatas\":{\"weight\":60.8}}]}]}";

    private HttpServer server;
    /**
     * Last raw query per key of method and path joined by a space; a later request to the same key
     * overwrites it. The handler thread writes and the test thread reads, hence a concurrent map.
     */
    private final Map<String, String> queries = new ConcurrentHashMap<String, String>();
    /**
     * Last Authorization header per key, filled the same way as queries.
     */
    private final Map<String, String> authorizations = new ConcurrentHashMap<String, String>();
    private WatashiMoveApi api;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the base URLs; a
        // backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Both contexts share one handler, which tells them apart by the full path.
        server.createContext("/wm/", this::answer);
        server.createContext("/opal/", this::answer);
        server.start();

        ConfigurationBuilder builder = new ConfigurationBuilder();
        // The numeric loopback address, the same one the server was bound to.
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        builder.setWMBaseUrl(base + "/wm/");
        builder.setOpalBaseUrl(base + "/opal/");
        builder.setOpalSiteEncryptKey("0123456789abcdef");
        // Only these two files are visible as assets, so any other asset the configuration looks
        // for is absent.
        api = new WatashiMoveApiFactory(builder.build("sdk.xml", TestAssets.context("sdk.xml", "wl.xml"))).getInstance();
    }

    @After
    public void tearDown() {
        // Stops at once so the port is released before the next test creates its server.
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Drops the leading slash, so a GET of /wm/api/userinfo.php is keyed as GET
        // wm/api/userinfo.php.
        String path = exchange.getRequestURI().getPath().substring(1);
        String key = exchange.getRequestMethod() + " " + path;
        // String.valueOf stores a missing query or header as the text null, since
        // ConcurrentHashMap rejects null values.
        queries.put(key, String.valueOf(exchange.getRequestURI().getRawQuery()));
        authorizations.put(key, String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));

        int status = 200;
        String body;
        // Answers are picked by exact method and path; the query plays no part, so any parameters
        // get the same body.
        if (key.equals("GET wm/oauth/get_access_token.php")) {
            // The token answer is form-encoded rather than JSON: token, secret, both lifetimes and
            // a session handle.
            body = "oauth_token=tok1&oauth_token_secret=sec1&oauth_expires_in=3600"
                    + "&oauth_session_handle=h1&oauth_authorization_expires_in=86400";
        } else if (key.equals("GET wm/api/userinfo.php")) {
            // Carries the user_id that getWmid returns after login.
            body = "{\"userinfo\":{\"otherinfo\":{\"user_id\":4711}}}";
        } else if (key.equals("GET wm/api/measuredata.php")) {
            body = WEIGHTS;
        } else if (key.equals("POST opal/api/user/wm/set_id")) {
            body = "{\"result\":\"0\",\"access_key\":\"key1\",\"access_key_secret\":\"ks1\",\"access_key_expires\":3600}";
        } else if (key.equals("POST opal/api/user/alliance/get_data")) {
            // a period without data
            body = "{\"result\":\"0\",\"datasets\":[]}";
        } else if (key.equals("GET wm/api/service_info.php")) {
            // A 400 carrying an errinfo list, which the client must turn into a
            // WatashiMoveApiException holding code and column.
            status = 400;
            body = "{\"errinfo\":[{\"code\":\"E100A0000001\",\"column\":\"service_id\",\"message\":\"invalid value\"}]}";
        } else {
            // Any request not listed above, the version check included, gets a 503 with a
            // plain-text body.
            status = 503;
            body = "under maintenance";
        }
        byte[] bytes = body.getBytes("UTF-8");
        // The length is the byte count of the UTF-8 body, not its character count.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Body-composition read over a date range for all data types; with a null device the first
     * test expects the client to send DeviceId.BodyComposition itself.
     */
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
        // getWmid reads 4711 right after this, and only the userinfo answer carries that value, so
        // login also calls userinfo.php.
        api.getAccessToken("user@example.jp", "pw1");

        assertTrue(api.isLoggedIn());
        assertEquals("4711", api.getWmid());
        String login = queries.get("GET wm/oauth/get_access_token.php");
        // The raw query is searched, so the credentials must appear there without
        // percent-encoding.
        assertTrue(login, login.contains("x_auth_username=user@example.jp"));
        assertTrue(login, login.contains("x_auth_password=pw1"));
        // The consumer key travels quoted inside the OAuth header, not in the query.
        assertTrue(authorizations.get("GET wm/oauth/get_access_token.php").contains("oauth_consumer_key=\"test-consumer\""));

        GetMeasureDataResponse<MeasureDataBodyComposition> response = api.getBodyCompositionMeasureData(december(null));

        String query = queries.get("GET wm/api/measuredata.php");
        assertTrue(query, query.contains("device=" + DeviceId.BodyComposition));
        assertTrue(query, query.contains("start_date=20261201"));
        String auth = authorizations.get("GET wm/api/measuredata.php");
        // Calls after login are signed with the token from the login answer.
        assertTrue(auth, auth.contains("oauth_token=\"tok1\"") && auth.contains("oauth_signature=\""));

        assertEquals("2026-12-14T08:00:00+09:00", response.getAllLastUpdateDatetime());
        Vital<MeasureDataBodyComposition>[] vitals = response.getDatas()[0].getVitals();
        assertEquals(2, vitals.length);
        assertEquals("2026-12-13T07:30:00+09:00", vitals[0].getMeasuredate());
        // data_type 1 maps to AUTOMATIC here and 2 to MANUAL below.
        assertEquals(DataType.AUTOMATIC, vitals[0].getDataType());
        assertEquals(61.2f, vitals[0].getMeasuredatas().getWeight(), 0.001f);
        assertEquals(21.5f, vitals[0].getMeasuredatas().getBodyFat(), 0.001f);
        assertEquals(22.1f, vitals[0].getMeasuredatas().getBmi(), 0.001f);
        assertEquals(DataType.MANUAL, vitals[1].getDataType());
        // body_fat is absent from the second vital and reads as null, not zero.
        assertNull(vitals[1].getMeasuredatas().getBodyFat());
    }

    /**
     * One-element activity-day update holding only a date and a step count.
     */
    private static UpdateMeasureDataActivityDayRequest days(String date, int steps) {
        MeasureDataActivityDay day = new MeasureDataActivityDay();
        day.setDate(date);
        day.setSteps(steps);
        UpdateMeasureDataActivityDayRequest request = new UpdateMeasureDataActivityDayRequest();
        request.setDataset(new MeasureDataActivityDay[] {day});
        return request;
    }

    /**
     * Decodes a form-encoded body into a map; the split limit of 2 keeps any = that falls inside a
     * value.
     */
    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new ConcurrentHashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    @Test
    public void aPeriodWithoutDatasetsReadsAsNoRecords() throws Exception {
        api.getAccessToken("user@example.jp", "pw1");
        // The set_id answer supplies the access key before the two data reads.
        api.getAccessKeyAPI();

        GetActivityDataDayRequest days = new GetActivityDataDayRequest();
        days.setStartDate("20261201");
        days.setEndDate("20261214");
        // An empty datasets array in the answer reads as a null dataset rather than an empty
        // array, so callers must check for null.
        assertNull(api.getAllMeasureData(days).getActivityDayDataset().getDataset());
        assertNull(api.getDeviceData(new GetDeviceDataRequest()).getDataset());
    }

    @Test
    public void errorAnswersBecomeSdkExceptions() throws Exception {
        api.getAccessToken("user@example.jp", "pw1");

        GetServiceInfoRequest service = new GetServiceInfoRequest();
        service.setServiceId(1);
        try {
            // The 400 errinfo answer must arrive as WatashiMoveApiException with its errinfo
            // parsed.
            api.getServiceInfo(service);
            fail("errinfo answer accepted");
        } catch (WatashiMoveApiException e) {
            assertEquals("E100A0000001", e.getErrinfo()[0].getCode());
            assertEquals("service_id", e.getErrinfo()[0].getColumn());
        }
        // Checked after the failure to show the request still carried service_id.
        assertTrue(queries.get("GET wm/api/service_info.php").contains("service_id=1"));

        GetVersionCheckRequest version = new GetVersionCheckRequest();
        version.setAppVersion(2.0f);
        // The version check has no listed answer, so the handler's fallback 503 applies.
        version.setOriginalAppVersion(2.1f);
        try {
            api.getVersionCheck(version);
            fail("HTTP 503 accepted");
        } catch (WatashiMoveHttpException e) {
            // The HTTP exception keeps both the status and the body text; trim ignores any
            // surrounding whitespace.
            assertEquals(Short.valueOf((short) 503), e.getStatusCode());
            assertEquals("under maintenance", e.getResponseMessage().trim());
        }
    }
}

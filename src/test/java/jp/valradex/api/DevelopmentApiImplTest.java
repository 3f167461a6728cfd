/*
 * Checks that DevelopmentApiImpl answers API calls from the scenario files named by the "dev"
 * component instead of a server. setUp builds the "dev" configuration from a context holding
 * sdk.xml, dev.xml and every scenario file it names, then gets the API from WatashiMoveApiFactory.
 * One test reads parsed answers for version check and weight data. The other checks how a scenario
 * error, an HTTP status and an API with no scenario each reach the caller.
 */
package jp.valradex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import jp.valradex.api.code.DataType;
import jp.valradex.api.conf.ConfigurationBuilder;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.GetServiceInfoRequest;
import jp.valradex.api.entity.GetUserInfoRequest;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.GetVersionCheckResponse;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.Vital;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DevelopmentApiImpl answering from the scenario named by the "dev" component of sdk.xml.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevelopmentApiImplTest {

    private WatashiMoveApi api;

    @Before
    public void setUp() throws Exception {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setTarget("dev");
        // Each scenario file has to be in this asset list, or the API that uses it has no file to
        // answer from.
        api = new WatashiMoveApiFactory(builder.build("sdk.xml", TestAssets.context("sdk.xml", "dev.xml",
                "dev/version_update.xml", "dev/version_ok.xml", "dev/weight.xml", "dev/api_error.xml",
                "dev/maintenance.xml"))).getInstance();
    }

    @Test
    public void answersFromTheScenarioFiles() {
        // index="1" picks the second data file of the scenario
        GetVersionCheckResponse version = api.getVersionCheck(new GetVersionCheckRequest());
        // The picked file gives result 1 and no URL.
        assertEquals(Short.valueOf((short) 1), version.getResult());
        assertNull(version.getUrl());

        GetMeasureDataResponse<MeasureDataBodyComposition> weights = api.getBodyCompositionMeasureData(new GetMeasureDataRequest());
        assertEquals("2026-12-14T08:00:00+09:00", weights.getAllLastUpdateDatetime());
        // The first data block holds the device number and its two records in file order.
        assertEquals(Short.valueOf((short) 2), weights.getDatas()[0].getDevice());
        Vital<MeasureDataBodyComposition>[] vitals = weights.getDatas()[0].getVitals();
        assertEquals(2, vitals.length);
        assertEquals(DataType.AUTOMATIC, vitals[0].getDataType());
        assertEquals(61.2f, vitals[0].getMeasuredatas().getWeight(), 0.001f);
        // Body fat is read from the same record as weight.
        assertEquals(21.5f, vitals[0].getMeasuredatas().getBodyFat(), 0.001f);
        assertEquals("2026-12-14T07:45:00+09:00", vitals[1].getMeasuredate());
        assertEquals(60.8f, vitals[1].getMeasuredatas().getWeight(), 0.001f);
    }

    @Test
    public void scenarioErrorsBecomeSdkExceptions() {
        // An answer marked is_error turns into WatashiMoveApiException carrying the error code and
        // message from the file.
        try {
            api.getServiceInfo(new GetServiceInfoRequest());
            fail("is_error answer accepted");
        } catch (WatashiMoveApiException e) {
            assertEquals("E200A4140004", e.getErrinfo()[0].getCode());
            assertEquals("already joined", e.getErrinfo()[0].getMessage());
        }
        // A scenario with an HTTP status of 503 turns into WatashiMoveHttpException carrying that
        // status and message.
        try {
            api.getUserInfo(new GetUserInfoRequest());
            fail("HTTP 503 answer accepted");
        } catch (WatashiMoveHttpException e) {
            assertEquals(Short.valueOf((short) 503), e.getStatusCode());
            assertEquals("under maintenance", e.getResponseMessage());
        }
        // An API missing from the scenario list fails only when it is called, not when the
        // configuration is built, and then with a ConfigurationException.
        try {
            api.getSessionInfo();
            fail("API without scenario accepted");
        } catch (ConfigurationException e) {
            assertEquals("指定したAPI名がファイル上に存在しません。API名=getSessionInfo", e.getMessage());
        }
    }
}

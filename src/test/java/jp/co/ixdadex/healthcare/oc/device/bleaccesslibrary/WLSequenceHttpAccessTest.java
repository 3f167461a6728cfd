/*
 * Checks that WLSequenceHttpAccess posts a challenge request built with WLSequenceSimpleJson to
 * the device cloud without changing a password that contains an ampersand. The account is first
 * registered in DeviceCloud with the same login id and password, and the access is pointed at
 * DeviceCloudHost.NAME. A successful status in the parsed answer shows that the request was
 * accepted with the values as sent.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.belnovan.android.watashimove2.SignedInApp;
import standin.cloud.DeviceCloud;
import standin.cloud.DeviceCloudHost;

/**
 * The BLE library's requests to the device cloud of the server stand-in, as its activation sends
 * them (the shipped settings name no cloud, so the test names the stand-in's host).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WLSequenceHttpAccessTest {

    @Test
    public void aValueWithAnAmpersandReachesTheCloudAsSent() throws Exception {
        // The account must exist before the post, with exactly the id and password the request
        // carries. The ampersand is the character under test, since it would split a form-style
        // value.
        DeviceCloud.of(SignedInApp.servers()).putAccount("band-cloud", "cloud&pass1");
        WLSequenceHttpAccess http = new WLSequenceHttpAccess(RuntimeEnvironment.getApplication());
        http.setHost(DeviceCloudHost.NAME);

        WLSequenceSimpleJson request = new WLSequenceSimpleJson();
        request.append(WLSequenceHttpParameter.KEY_REQUEST, WLSequenceSimpleJson.FORMAT_STRING, WLSequenceHttpParameter.REQ_TYPE_CHALLENGE);
        request.append(WLSequenceHttpParameter.KEY_LOGIN_ID, WLSequenceSimpleJson.FORMAT_STRING, "band-cloud");
        request.append(WLSequenceHttpParameter.KEY_PW, WLSequenceSimpleJson.FORMAT_STRING, "cloud&pass1");
        WLSequenceSimpleJson answer = new WLSequenceSimpleJson();
        // post takes the destination type and the raw JSON bytes and returns the response body.
        // The body is parsed back into a WLSequenceSimpleJson so its status key can be read.
        answer.putJsonString(new String(http.post(WLSequenceHttpParameter.DST_TYPE_CHALLENGE, request.getJsonString().getBytes())));

        assertEquals(WLSequenceHttpParameter.STS_SUCCESS, answer.get(WLSequenceHttpParameter.KEY_STATUS, WLSequenceSimpleJson.FORMAT_STRING));
    }
}

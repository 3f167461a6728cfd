/*
 * Checks company-code consent against the HealthSupport test server of the signed-in app. One test
 * calls the consent request directly and reads its callback. The other types an unknown code into
 * the company-code screen and waits for its error dialog. Only one program is registered, so every
 * other code has no program behind it.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.consent.ThirdPartyProvisionConsentRequest;
import jp.co.belnovan.android.watashimove2.model.request.ThirdPartyProvisionConsentApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.ThirdPartyProvisionConsentApiResponseValue;
import jp.co.belnovan.android.watashimove2.type.MembershipAction;
import standin.support.HealthSupport;

/**
 * Joining an employer's program with its company code (H2): the consent service names the consent
 * page of the program the code belongs to, and refuses a code no program has.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyCodeConsentTest {

    /**
     * Runs before each test to register the program under its plain code, while the request below
     * sends only HealthSupport.hash of that code.
     */
    @Before
    public void setUp() {
        HealthSupport.of(SignedInApp.servers()).putProgram("ACME-2026");
    }

    @Test
    public void theCodeOfAProgramLeadsToItsConsentPage() throws Exception {
        // A callback may arrive on another thread, so outcomes go into a blocking queue that the
        // test thread waits on. Each callback adds one entry. Failures and errors are added as
        // text so the assertion message shows them.
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        ThirdPartyProvisionConsentRequest request = new ThirdPartyProvisionConsentRequest();
        request.setListener(new ThirdPartyProvisionConsentRequest.ConsentCallback() {
            @Override
            public void onSuccess(int statusCode, ThirdPartyProvisionConsentApiResponseValue.SuccessResponse response) {
                answers.add(response);
            }

            @Override
            public void onFailed(int statusCode, ThirdPartyProvisionConsentApiResponseValue.FailedResponse response) {
                answers.add("failed " + statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                answers.add("error " + statusCode + " " + errorMessage);
            }
        });
        ThirdPartyProvisionConsentApiRequestValue value = new ThirdPartyProvisionConsentApiRequestValue();
        value.setCode(HealthSupport.hash("ACME-2026"));
        value.setType(MembershipAction.JOIN);
        request.startRequest(value);

        // Waits up to 30 seconds. A timeout yields null, which also fails the instanceof check
        // below, with "null" as the message.
        Object answer = answers.poll(30, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof ThirdPartyProvisionConsentApiResponseValue.SuccessResponse);
        ThirdPartyProvisionConsentApiResponseValue.SuccessResponse page =
                (ThirdPartyProvisionConsentApiResponseValue.SuccessResponse) answer;
        assertEquals(MembershipAction.JOIN, page.getResultType());
        // The expected URL is the consent path followed by the hashed code and then "/join",
        // matching the JOIN type sent.
        assertEquals("https://api.consent-service.example/consent/" + HealthSupport.hash("ACME-2026") + "/join",
                page.getUrl());
    }

    @Test
    public void aCodeNoProgramHasGetsTheCompanyCodeMessage() throws Exception {
        // Goes through the screen rather than the request: the code is typed, the send button is
        // pressed, and the 400 message is awaited in whatever dialog appears.
        Activity activity = Robolectric.buildActivity(InputCompanyCodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_cpcode_input_box)).setText("NO-SUCH-CODE");
        activity.findViewById(R.id.input_cpcode_button).performClick();

        String expected = activity.getString(R.string.input_cpcode_error_dialog_400);
        assertTrue("no company-code message", Screens.awaitDialogSaying(expected));
    }
}

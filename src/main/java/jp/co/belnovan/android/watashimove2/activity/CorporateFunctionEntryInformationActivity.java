/*
 * Shows one company's registration details and starts the third-party data-provision consent flow
 * for joining or withdrawing. The company code and uuid come from the launching intent, or from
 * saved state after recreation, and feed a CorporateFunctionEntryTask whose success fills the name
 * and list views and keeps the operator code. The edit button or the provision-stop menu view sets
 * the join or withdraw flag, then sends a ThirdPartyProvisionConsentRequest built from a SHA-256
 * hash of that operator code. A successful consent request opens
 * ThirdPartyProvisionConsentActivity with the returned URL. The two request fields mark a call in
 * flight; onPause cancels both, and onResume restarts only an interrupted entry fetch.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.security.MessageDigest;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.adapter.CorporateEntryAdapter;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.consent.CorporateFunctionEntryTask;
import jp.co.belnovan.android.watashimove2.consent.CorporateFunctionEntryTask.CorporateFunctionEntryListener;
import jp.co.belnovan.android.watashimove2.consent.ThirdPartyProvisionConsentRequest;
import jp.co.belnovan.android.watashimove2.consent.ThirdPartyProvisionConsentRequest.ConsentCallback;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.request.CorporateFunctionEntryInformationApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.request.ThirdPartyProvisionConsentApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.CorporateFunctionEntryInformationApiResponseValue;
import jp.co.belnovan.android.watashimove2.model.response.ThirdPartyProvisionConsentApiResponseValue;
import jp.co.belnovan.android.watashimove2.type.MembershipAction;

public class CorporateFunctionEntryInformationActivity extends FragmentActivity implements
        View.OnClickListener, CorporateFunctionEntryListener, ConsentCallback, DialogEventListener {
    private static final String TAG = CorporateFunctionEntryInformationActivity.class
            .getSimpleName();

    /**
     * Sent as the entry request code; saved and restored under the key "company code" so
     * recreation fetches the same company.
     */
    private String companyCode = "";

    private String uuid = "";

    /**
     * Non-null only while an entry fetch is running. The start method returns early while it is
     * set, and each entry callback clears it so a later fetch can start.
     */
    private CorporateFunctionEntryTask corporateFunctionApi;

    /**
     * Non-null only while a consent request is running. The start method ignores taps while it is
     * set, and each consent callback clears it.
     */
    private ThirdPartyProvisionConsentRequest thirdPartyConsentApi = null;

    /**
     * Filled from a successful entry response and hashed to form the consent request code; it
     * keeps its initial value until a fetch succeeds.
     */
    private String operatorCode = "";

    /**
     * Set by onPause when it cancels a running entry fetch, so onResume can start the fetch again
     * once.
     */
    private boolean entryRequestPending = false;

    /**
     * Set only by the two tap handlers, always opposite to isWithdraw, before a consent request
     * starts. It picks the MembershipAction, whether the token is sent and the access type passed
     * on.
     */
    private Boolean isJoin = false;

    private Boolean isWithdraw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporate_function_entry_information);

        Button info_button_add = (Button)findViewById(R.id.entry_information_edit_button_add);

        // Saved state wins over the intent because onSaveInstanceState writes the same two keys,
        // so a recreated screen reuses the values it was showing.
        if (savedInstanceState != null) {
            companyCode = savedInstanceState.getString("company code");
            uuid = savedInstanceState.getString("uuid");
        } else {
            companyCode = this.getIntent().getStringExtra("company code");
            uuid = this.getIntent().getStringExtra("uuid");
        }

        // Entry information is fetched from onCreate, and again from onResume if a pause cancelled
        // it. After a rotation it is fetched again with the restored code and uuid.
        startCorporateFunctionEntryInformationApi();
        // The edit button runs the join branch of the consent flow; unlike the menu view it does
        // not pass through the AppUtils click throttle.
        info_button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDetail(TAG, "onClick", "START");
                AnalyticsEvents.sendTapEvent(getApplication(), "登録内容画面の編集タップ");

                isJoin = true;
                isWithdraw = false;
                startThirdPartyProvisionConsentApi();
                Logger.logDetail(TAG, "onClick", "END");
            }
        });
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");

        // The item uses a custom action view, so its taps are caught by a listener on a view
        // inside that layout and routed to this activity's onClick.
        MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
        menuItem.setActionView(R.layout.option_menu_entry_information_provision_stop);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(Menu.NONE);

        // The id looked up here is the one onClick compares against to start a withdrawal.
        View view = menuItem.getActionView().findViewById(R.id.entry_information_menu_provision_stop);
        view.setOnClickListener(this);

        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");

        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putString("company code", companyCode);
        outState.putString("uuid", uuid);

        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");

        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "登録内容");
        // Clear the flag before restarting so a later resume does not fetch twice.
        if (entryRequestPending) {
            entryRequestPending = false;
            startCorporateFunctionEntryInformationApi();
        }

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");

        super.onStart();

        // ActionBar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.entry_information_title);
            actionBar.setLogo(R.drawable.header_wmlogo);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");

        super.onDestroy();

        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");

        super.onStop();

        Logger.logDetail(TAG, "onStop", "END");
    }

    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");

        super.onPause();
        // Only an interrupted entry fetch is marked for retry; a cancelled consent request is
        // dropped and the user has to tap again.
        if (corporateFunctionApi != null) {
            entryRequestPending = true;
            corporateFunctionApi.cancelRequest();
            // Nulling both fields after cancelling lets the start methods' guards allow new
            // requests when the screen returns.
            corporateFunctionApi = null;
        }
        if (thirdPartyConsentApi != null) {
            thirdPartyConsentApi.cancelRequest();
            thirdPartyConsentApi = null;
        }
        // Cancelled requests will not reach a callback that hides the progress dialog, so it is
        // hidden here.
        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * Clearing the field lets a new fetch start; unlike onPause, this does not set the retry flag.
     */
    @Override
    public void onCancelled() {
        Logger.logDetail(TAG, "onCancellCorporateFunctionEntryInformationApi", "START");
        corporateFunctionApi = null;
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "onCancellCorporateFunctionEntryInformationApi", "END");

    }

    private void startCorporateFunctionEntryInformationApi() {

        Logger.logDetail(TAG, "startApiTask", "START");

        // One fetch at a time: a call while a fetch is running does nothing and shows no second
        // progress dialog.
        if (corporateFunctionApi != null) {
            return;
        }

        // Every entry callback hides this dialog, so each path that ends a fetch must keep doing
        // so.
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

        CorporateFunctionEntryInformationApiRequestValue request = new CorporateFunctionEntryInformationApiRequestValue();

        request.setCode(companyCode);
        request.setUUID(uuid);
        request.setEMDAppCode(ApiConfig.getClientId());


        // The listener is attached before the request starts so no result can arrive without a
        // receiver.
        corporateFunctionApi = new CorporateFunctionEntryTask();
        corporateFunctionApi.setTaskCompletedListener(this);

        corporateFunctionApi.startRequest(this, request);

        Logger.logDetail(TAG, "startApiTask", "END");
    }
    private void startThirdPartyProvisionConsentApi() {
        Logger.logDetail(TAG, "startApiTask", "START");
        if (thirdPartyConsentApi == null) {
            ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

            String hashstring = "";
            try {
                // The UTF-8 bytes of the operator code are hashed to a 32-byte SHA-256 digest and
                // turned into a hex string for the request code.
                MessageDigest hasham = MessageDigest.getInstance("SHA-256");
                byte[] hashpassword = hasham.digest(operatorCode.getBytes("UTF-8"));

                hashstring = new String(AppUtils.toHexString(hashpassword));
                Logger.logInfo(TAG, "hash result : " + hashstring);

            } catch (Exception e) {
                // On any exception the hash string stays empty and the request is still built and
                // sent with it.
                Logger.logErrorDetail(TAG, e.getMessage(), e.getCause());
            }

            ThirdPartyProvisionConsentApiRequestValue request = new ThirdPartyProvisionConsentApiRequestValue();

            request.setCode(hashstring);

            // Neither flag set means no type is set on the request; the tap handlers always set
            // one before calling here.
            if (isJoin) {
                request.setType(MembershipAction.JOIN);
            } else if (isWithdraw) {
                request.setType(MembershipAction.WITHDRAW);
            }
            thirdPartyConsentApi = new ThirdPartyProvisionConsentRequest();
            thirdPartyConsentApi.setListener(this);
            thirdPartyConsentApi.startRequest(request);
        }

        Logger.logDetail(TAG, "startApiTask", "END");

    }

    /**
     * Transport-level failure of the consent request. A 400 whose message is exactly "Object Not
     * Found Error" gets dialog id -5, any other error the network dialog with id -4;
     * onClickPositiveButton ignores both, so the screen stays open.
     */
    @Override
    public void onError(int statusCode, String message) {
        Logger.logDetail(TAG, "onRequestErrorOfThirdPartyProvisionConsentApi", "START");

        Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);
        Logger.logInfo(TAG, "HTTP Response Message: " + message);

        thirdPartyConsentApi = null;

        ProgressDialogFragment.hide(getSupportFragmentManager());
        if (statusCode == 400 && message.equals("Object Not Found Error")) {
            SimpleDialogFragment
                    .showDialog(getSupportFragmentManager(), TAG,
                            getString(R.string.dialog_title_confirm),
                            getString(R.string.entry_information_input_cpcode_error_dialog_400),
                            getString(R.string.dialog_positive_button_label_default), null, -5);
        } else {
            showRegistrationNetworkErrorDialog();
        }
        Logger.logDetail(TAG, "onRequestErrorOfThirdPartyProvisionConsentApi", "END");
    }

    @Override
    public void onSuccess(int statusCode, ThirdPartyProvisionConsentApiResponseValue.SuccessResponse response) {
        Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi:SuccessResponse",
                "START");

        Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);
        thirdPartyConsentApi = null;
        String emdToken = "";
        // The stored token is parsed and its "emdtoken" entry passed on only for joins; a
        // withdrawal, or a missing stored value, sends an empty token.
        if (!isWithdraw) {
            String salt = EmdTokenManager.getEmdToken(getApplicationContext());
            if(salt != null) {
                emdToken = (String) EmdTokenManager.parseEmdToken(getApplicationContext(), salt).get(
                        "emdtoken");
            }
        }
        ProgressDialogFragment.hide(getSupportFragmentManager());

        Intent intent = new Intent(getApplicationContext(), ThirdPartyProvisionConsentActivity.class);
        intent.putExtra("SHOW URL", response.getUrl());
        intent.putExtra("EMD TOKEN", emdToken);

        // Access type 1 with the consent title for a join, 2 with the withdrawal title for a
        // withdrawal.
        if (isJoin) {
            intent.putExtra("ACCESS TYPE", 1);
            intent.putExtra("SCREEN TITLE", getString(R.string.title_activity_third_party_provision_consent));
        } else if (isWithdraw) {
            intent.putExtra("ACCESS TYPE", 2);
            intent.putExtra("SCREEN TITLE", getString(R.string.title_activity_third_party_provision_withdrawal));
        }
        startActivity(intent);

        Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi", "END");
    }

    /**
     * The server answered with a failure body; the JSON code and message are only logged and the
     * user sees the same network dialog (id -4) as for transport errors.
     */
    @Override
    public void onFailed(int statusCode, ThirdPartyProvisionConsentApiResponseValue.FailedResponse response) {
        Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi:FailedResponse",
                "START");

        Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);
        Logger.logInfo(TAG, "Json Response Code: " + response.getCode());
        Logger.logInfo(TAG, "Json Response Message: " + response.getMessage());

        thirdPartyConsentApi = null;

        ProgressDialogFragment.hide(getSupportFragmentManager());

        showRegistrationNetworkErrorDialog();

        Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi", "END");

    }

    /**
     * Dialog id -4 is not in the set that onClickPositiveButton finishes on, so this dialog leaves
     * the user on the screen.
     */
    private void showRegistrationNetworkErrorDialog() {
        Logger.logDetail(TAG, "showRegistrationNetworkErrorDialog", "START");

        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                getString(R.string.dialog_title_confirm),
                getString(R.string.error_network),
                getString(R.string.btn_positive), null, -4);
        Logger.logDetail(TAG, "showRegistrationNetworkErrorDialog", "END");
    }

    /**
     * Fills the company name and the list adapter from the same response, and keeps the operator
     * code for later consent requests.
     */
    @Override
    public void onSuccess(final int statusCode,
            final CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse response) {
        Logger.logDetail(TAG, "onRequestSuccessOfCorporateFunctionEntryInformationApi:SuccessResponse", "START");

        Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);

        TextView name = (TextView) findViewById(R.id.entry_information_company_name);
        ListView contents = (ListView) findViewById(R.id.entry_information_contents_list);
        name.setText(response.getCompanyname());
        corporateFunctionApi = null;

        CorporateEntryAdapter adapter = new CorporateEntryAdapter(
                getApplicationContext(), response);

        contents.setAdapter(adapter);

        // Consent requests hash whatever value is held here at tap time.
        operatorCode = response.getOperatorCode();

        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(TAG, "onRequestSuccessOfCorporateFunctionEntryInformationApi", "END");
    }

    @Override
    public void onFailed(final int statusCode,
            final CorporateFunctionEntryInformationApiResponseValue.EntryInformationFailedResponse response) {
        Logger.logDetail(TAG, "onRequestSuccessOfCorporateFunctionEntryInformationApi:FailedResponse", "START");

        Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);
        Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);

        Logger.logInfo(TAG, "Json Response Code: " + response.getCode());
        Logger.logInfo(TAG, "Json Response Message: " + response.getMessage());

        corporateFunctionApi = null;

        ProgressDialogFragment.hide(getSupportFragmentManager());
        // Code 101 gets the entry-error dialog (id -2), any other code the network dialog (id -1);
        // both ids close the screen on OK.
        int errorCode = Integer.parseInt(response.getCode());
        if (errorCode != 101) {
            showNetworkErrorDialog();
        } else {
            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                    TAG, getString(R.string.dialog_title_error),
                    getString(R.string.dialog_message_entry_error),
                    getString(R.string.dialog_positive_button_label_default),
                    null, -2);
        }
        Logger.logDetail(TAG, "onRequestSuccessOfCorporateFunctionEntryInformationApi", "END");
    }

    /**
     * Dialog id -1 makes onClickPositiveButton finish the activity, so this is used only for
     * entry-fetch failures.
     */
    private void showNetworkErrorDialog() {
        Logger.logDetail(TAG, "showNetworkErrorDialog", "START");

        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                getString(R.string.error_title), getString(R.string.error_network),
                getString(R.string.btn_positive), null, -1);

        Logger.logDetail(TAG, "showNetworkErrorDialog", "END");
    }

    @Override
    public void onClick(final View view) {
        Logger.logDetail(TAG, "onClick", "START");

        // Rapid repeated taps are dropped before any flag is changed.
        if (!AppUtils.isClickAllowed()) {
            Logger.logInfo(TAG, "連打検知");
            return;
        }

        int id = view.getId();

        if (id == R.id.entry_information_menu_provision_stop) {
            AnalyticsEvents.sendTapEvent(getApplication(), "登録内容画面の提供停止タップ");

            // Withdrawal is the mirror of the edit button: flags swapped, same consent request
            // path.
            isWithdraw = true;
            isJoin = false;
            startThirdPartyProvisionConsentApi();
        }

        Logger.logDetail(TAG, "onClick", "END");
    }

    @Override
    public void onClickPositiveButton(final int id) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id: " + id);

        // Ids -1, -2 and -3 all come from entry-fetch failure dialogs, so a screen whose data
        // failed to load closes on OK. Ids -4 and -5 from consent failures fall to the default
        // branch and keep it open. The fall-through from finish into break has no further effect.
        switch (id) {
        case -1:
        case -2:
        case -3:
            finish();
        default:
            break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onClickNegativeButton(final int id) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onCancel(final int id) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onDismiss(final int id) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * Transport-level failure of the entry fetch. A 400 with the exact message "Object Not Found
     * Error" gets the no-data dialog (id -3), anything else the network dialog (id -1); both close
     * the screen when confirmed.
     */
    @Override
    public void onEntryInformationError(int statusCode, String message) {
        Logger.logDetail(TAG, "onRequestErrorOfCorporateFunctionEntryInformationApi", "START");

        Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);
        Logger.logInfo(TAG, "HTTP Error Message: " + message);

        corporateFunctionApi = null;

        ProgressDialogFragment.hide(getSupportFragmentManager());

        // The constant is on the left of equals, so a null message falls to the network dialog
        // branch.
        if (statusCode == 400 && "Object Not Found Error".equals(message)){
            SimpleDialogFragment
                    .showDialog(getSupportFragmentManager(), TAG,
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_message_ranking_no_data),
                            getString(R.string.dialog_positive_button_label_default), null, -3);
        }else{
            showNetworkErrorDialog();
        }

        Logger.logDetail(TAG, "onRequestErrorOfCorporateFunctionEntryInformationApi", "END");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        int id = item.getItemId();

        // The Up arrow simply finishes this activity, returning to whatever screen launched it.
        if (id == android.R.id.home) {
            // Up Button
            finish();
        }

        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists the data offer destinations passed in through the starting intent and opens a detail
 * screen for the tapped entry. onCreate reads the company judgment response and the service
 * response from the intent extras. onResume then rebuilds the adapter from them through setList
 * each time the screen comes forward. When the first response is missing or has no result rows,
 * the list is hidden and a no-data message is shown instead. The action bar is set up in onStart,
 * and its home item closes the screen.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.adapter.DataOfferAdapter;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.response.CompanyJudgmentApiResponseValue.SuccessResponse;
import jp.co.belnovan.android.watashimove2.model.response.CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse;

/**
 * データ提供先一覧を表示する画面です。
 */
public class DataOfferListActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = DataOfferListActivity.class.getSimpleName();

    /**
     * Read from the intent extra "success response". It may be null, and setList checks for that.
     */
    private SuccessResponse offerList;

    /**
     * Passed to the adapter together with offerList. Any null check on it happens in the adapter,
     * not here.
     */
    private ServiceSuccessResponse serviceResponse;

    /**
     * リストセット
     */
    private void setList() {
        Logger.logDetail(TAG, "setList", "START");
        // 企業リストセット
        if (offerList != null && offerList.getResultData().size() > 0) {
            DataOfferAdapter dataOfferListAdapter = new DataOfferAdapter(
                    getApplicationContext(), offerList, serviceResponse);
            ListView dataOfferlist = (ListView) findViewById(R.id.data_offer_name_list);
            dataOfferlist.setAdapter(dataOfferListAdapter);
            findViewById(R.id.data_offer_name_list).setVisibility(View.VISIBLE);
            findViewById(R.id.no_data_list_message).setVisibility(View.GONE);
        } else {
            findViewById(R.id.data_offer_name_list).setVisibility(View.GONE);
            findViewById(R.id.no_data_list_message).setVisibility(View.VISIBLE);
        }
        Logger.logDetail(TAG, "setList", "END");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_offer_list);

        // 値取得
        offerList = (SuccessResponse) getIntent().getSerializableExtra("success response");
        serviceResponse = (ServiceSuccessResponse) getIntent().getSerializableExtra("service success response");

        // リストにリスナを登録する
        ListView itemListView = (ListView) findViewById(R.id.data_offer_name_list);
        // The listener is registered here, while the adapter is set later in onResume through
        // setList.
        itemListView.setOnItemClickListener(this);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    protected void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.logDetail(TAG, "onItemClick", "START");
        ListView listView = (ListView) parent;
        // The row item is taken from the list as a ResultData, so the adapter must supply items of
        // that type.
        SuccessResponse.ResultData resultData = (SuccessResponse.ResultData) listView.getItemAtPosition(position);

        // Acts only when the clicked view's id is data_offer_list_btn. A click on any other view
        // does nothing.
        switch (view.getId()) {
            case R.id.data_offer_list_btn:
            	AnalyticsEvents.sendTapEvent(getApplication(), "データ提供先一覧画面の提供先詳細タップ");
                Intent intent = new Intent(getApplicationContext(),
                        CorporateFunctionEntryInformationActivity.class);
                // Passes the hashed company key and the UUID of the row to the detail screen under
                // these extra keys.
                intent.putExtra("company code", resultData.getHashedCompanyKey());
                intent.putExtra("uuid", resultData.getUUID());
                startActivity(intent);
                break;
        }
        Logger.logDetail(TAG, "onItemClick", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        if (item.getItemId() == android.R.id.home) {
            // The home item finishes the screen, and the call still falls through to the default
            // handling.
            finish();
        }
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "データ提供先一覧");
        // The adapter is rebuilt here, so the list reflects the intent data each time the screen
        // resumes.
        setList();
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();

        // アクションバー
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setTitle(R.string.data_offer_list_title);
            ab.setLogo(R.drawable.header_wmlogo);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        Logger.logDetail(TAG, "onStop", "END");
    }
}

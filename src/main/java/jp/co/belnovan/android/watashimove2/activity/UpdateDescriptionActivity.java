/*
 * Shows an app-update notice with a "don't show again" check box, a close button and a details
 * button. On tablets, onCreate enlarges the text, doubles the check box's drawn scale and sets its
 * top and bottom margins to 10dp through convertDpToPx. Check box changes and button taps are
 * reported as analytics tap events. Both buttons share one debounced listener that dispatches on
 * view id. Closing with the box ticked stores the read flag in shared preferences before the
 * screen finishes.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.common.ClickDebouncer;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * アプリバージョンアップ案内画面アクティビティ.
 *
 */
public class UpdateDescriptionActivity extends Activity {

	/** TAG. */
	private static final String TAG = UpdateDescriptionActivity.class.getSimpleName();
	/**
	 * dpをpixcelに変換(四捨五入)
	 * @param context 端末のcontext
	 * @param dp dp
	 * @return 変換後pixcel
	 */
	public static int convertDpToPx( Context context , int dp ) {
		// The int cast truncates, so adding 0.5 first rounds half up for non-negative dp. For
		// example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
		Logger.logDetail(TAG, "convertDpToPx", "START");
	  final float scale = context.getResources().getDisplayMetrics().density ;
	  Logger.logDetail(TAG, "convertDpToPx", "END");
	  return ( int ) ( dp * scale + 0.5 ) ;
	}
	    // onCreate ///////////////////////////////////////////////////////////////////////////////

    @Override // Activity
    protected void onCreate(Bundle savedInstanceState) {
    	Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_description);
        CheckBox checkBox = (CheckBox)findViewById(R.id.check_again_display);

        if(DeviceUtil.isTablet(this)) {
        	// タブレットの場合は各部品の大きさ、チェックボックスの余白を調整
        	TextView mainText = (TextView)findViewById(R.id.textView6);
        	TextView subText = (TextView)findViewById(R.id.textView7);
        	Button detailButton = (Button)findViewById(R.id.detail_button);
        	Button closeButton = (Button)findViewById(R.id.close_button);
        	
        	mainText.setTextSize(33);
        	subText.setTextSize(20);
        	checkBox.setTextSize(15);
        	// Scaling only changes how the box is drawn, not its measured layout size; the margins
        	// below are what change its spacing in the layout.
        	checkBox.setScaleX(2);
        	checkBox.setScaleY(2);
        	detailButton.setTextSize(32);
        	closeButton.setTextSize(32);
	        ViewGroup.MarginLayoutParams margin;
	        // The cast requires the parent layout to supply MarginLayoutParams. Only the top and
	        // bottom margins change, left and right are kept, and setLayoutParams applies the
	        // result.
	        margin = (ViewGroup.MarginLayoutParams)checkBox.getLayoutParams();
	        margin.setMargins(margin.leftMargin, convertDpToPx(this, 10), margin.rightMargin, convertDpToPx(this,10));
	        checkBox.setLayoutParams(margin);
        }

        // 「再度表示しない」チェックボックスを変更した時
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        	@Override
    		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
    			String action;
    			// Only the analytics label depends on the state; the preference is not written
    			// here but when the close button is pressed.
    			if (isChecked) {
    				action = "アプリバージョンアップ案内画面の再度表示しないONタップ";
    			} else {
    				action = "アプリバージョンアップ案内画面の再度表示しないOFFタップ";
    			}
    			AnalyticsEvents.sendTapEvent(getApplication(), action);
    		}
        });

        // Debounce (連続タップ抑止) の対象となるクリックイベントリスナー.
        // setOnClickListenerと異なる点は、createClickListener()を呼ぶ事でクリックリスナーのインスタンスを取得できる点。
        // 通常は上記メソッドの返り値をボタンのsetOnClickListener()に渡して使う。
        View.OnClickListener mDebouncedListener = new ClickDebouncer() {

            @Override
            public void onDebouncedClick(View v) {
            	Logger.logDetail(TAG, "onClick", "START");
                switch (v.getId()) {
                case R.id.close_button:
                	AnalyticsEvents.sendTapEvent(getApplication(), "アプリバージョンアップ案内画面の閉じるタップ");
                	// チェックボックスがチェックされていたらshared preferencesのフラグを保存
                	if (checkBox.isChecked()) {
                		// Only true is ever written here; closing with the box unticked leaves
                		// whatever value is already stored.
                		SharedPreferencesUtil.setUpdateDescriptionRead(getApplicationContext(), true);
                	}
                	finish();
                    break;
                case R.id.detail_button:
                	AnalyticsEvents.sendTapEvent(getApplication(), "アプリバージョンアップ案内画面の詳細タップ");
                	// Opens a browser with a URI from a string resource and leaves this screen
                	// open behind it.
                	AppUtils.startBrowserWithBaseUri(UpdateDescriptionActivity.this, UpdateDescriptionActivity.this.getString(R.string.update_description_uri));
                	break;
                }
                Logger.logDetail(TAG, "onClick", "END");
            }
        }.createClickListener();

        // 以下の部品をタップした際はDebounceを適用
        findViewById(R.id.close_button).setOnClickListener(mDebouncedListener);
        findViewById(R.id.detail_button).setOnClickListener(mDebouncedListener);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    // in lifecycle ///////////////////////////////////////////////////////////////////////////////

    @Override // Activity
    public void onResume() {
    	Logger.logDetail(TAG, "onResume", "START");
    	super.onResume();
    	// Sent on every resume, so coming back from the browser opened by the details button
    	// reports the screen view again.
    	AnalyticsEvents.sendScreenView(getApplication(), "アプリバージョンアップ案内");
    	Logger.logDetail(TAG, "onResume", "END");
    }
}

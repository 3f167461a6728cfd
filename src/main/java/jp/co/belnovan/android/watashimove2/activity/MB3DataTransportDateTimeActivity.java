/*
 * Shows the newest transfer history row: onCreate sets the layout, creates the adapter and starts
 * loader 0. onCreateLoader queries the transfer history content URI, and onLoadFinished fills the
 * date text and the battery icon and label from that row. Each load first hides and clears those
 * views, so the screen shows either the last transfer or the "nothing" view, never values left
 * from an earlier cursor. The adapter receives each loaded cursor and is given null on reset.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.adapter.TransferHistoryAdapter;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.TransferHistory;
import jp.co.belnovan.android.watashimove2.storage.WmContentProvider;

/**
 * 最終自動転送日時の画面
 */
public class MB3DataTransportDateTimeActivity extends ToolbarActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = MB3DataTransportDateTimeActivity.class
			.getSimpleName();
	/**
	 * Resolved once for the class from the TransferHistory type; every loader created here queries
	 * this URI.
	 */
	private static final Uri transferHistoryUri = WmContentProvider
			.getContentUri(TransferHistory.class);
	TransferHistoryAdapter adapter;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Logger.logDetail(TAG, "onCreateLoader", "START");
		Logger.logDetail(TAG, "onCreateLoader", "END");
		// Putting LIMIT 1 after the descending order gives at most one row, the greatest
		// transferDate by the provider's ordering. The null projection returns all columns, so
		// both transferDate and batteryStatus can be read below.
		return new CursorLoader(this, transferHistoryUri, null, null, null,
				"transferDate DESC LIMIT 1");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Logger.logDetail(TAG, "onLoadFinished", "START");
		// Reset every result view before reading the cursor, so a reload that finds no row cannot
		// leave the previous date or battery level on screen.
		findViewById(R.id.transfer_date_time_nothing).setVisibility(View.GONE);
		findViewById(R.id.last_transfer_date_text).setVisibility(View.GONE);
		findViewById(R.id.remaining_power_container).setVisibility(View.GONE);
		((TextView)findViewById(R.id.last_transfer_date_text)).setText("");
		((TextView)findViewById(R.id.remaining_power_txt)).setText("");
		// A null or empty cursor goes to the else branch, where only the "nothing" view is made
		// visible.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			String lastTransferDate = cursor.getString(cursor
					.getColumnIndex("transferDate"));
			String finalTransferDate = "";
			if(lastTransferDate != null && lastTransferDate.length() > 0){
				Logger.logDetail(TAG, "onLoadFinished", "lastTransferDate：" + lastTransferDate);
				// Only a 19-character value is treated as date plus seconds. Any other non-empty
				// length is shown exactly as stored, and a null or empty value leaves the date
				// line blank but still visible.
				if (lastTransferDate.length() == 19) {
					Logger.logDetail(TAG, "onLoadFinished", "lastTransferDateLength: 19");
					// 秒を切り捨てる
					String parseDate = lastTransferDate.substring(0,
							lastTransferDate.length() - 3);
				
					try {
						SimpleDateFormat parser = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm", Locale.US);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm", Locale.US);
						// Parsing and formatting use the same minute pattern, so on success the
						// text keeps its "yyyy/MM/dd HH:mm" shape. On a ParseException
						// finalTransferDate stays empty and a blank date is shown.
						Date lastDate = parser.parse(parseDate);
						finalTransferDate = formatter.format(lastDate);
	
					} catch (ParseException e) {
						Logger.logErrorDetail(
								TAG, "onLoadFinished, parse error", e);
					}
				} else {
					Logger.logDetail(TAG, "onLoadFinished", "lastTransferDateLength not 19");
					finalTransferDate = lastTransferDate;
				}
			}
			
			((TextView)findViewById(R.id.last_transfer_date_text)).setText(finalTransferDate);
			findViewById(R.id.last_transfer_date_text).setVisibility(View.VISIBLE);
			// batteryStatus is read as a percentage in steps of ten: 100 is full, 60 to 90 high,
			// 20 to 50 middle, 10 low. Any other value, such as 0 or 55, gets the unknown label
			// and no icon.
			int battery = cursor.getInt(cursor
					.getColumnIndex("batteryStatus"));
			Logger.logDetail(TAG, "onLoadFinished", "バッテリー残量：" + battery);
			int icon = 0;
			String remainingPower = "";
			switch(battery){
			case 100:
				icon = R.drawable.battery01;
				remainingPower = getString(R.string.last_transfer_remaining_power_full);
				break;
			case 90:
			case 80:
			case 70:
			case 60:
				icon = R.drawable.battery02;
				remainingPower = getString(R.string.last_transfer_remaining_power_high);
				break;
			case 50:
			case 40:
			case 30:
			case 20:
				icon = R.drawable.battery03;
				remainingPower = getString(R.string.last_transfer_remaining_power_middle);
				break;
			case 10:
				icon = R.drawable.battery04;
				remainingPower = getString(R.string.last_transfer_remaining_power_low);
				break;
			default:
				icon = 0;
				remainingPower = getString(R.string.last_transfer_remaining_power_unknown);
				break;
			}
			// In the default case icon is 0, so the image keeps its layout drawable. The container
			// is still shown by the next check, because the unknown label is not empty.
			if(icon != 0){
				((ImageView)findViewById(R.id.remaining_power_image)).setImageResource(icon);
				findViewById(R.id.remaining_power_container).setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(remainingPower)){
				((TextView)findViewById(R.id.remaining_power_txt)).setText(remainingPower);
				findViewById(R.id.remaining_power_container).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.transfer_date_time_nothing).setVisibility(
					View.VISIBLE);
		}

		// Hands the cursor to the adapter even when it is empty; onLoaderReset passes null so the
		// adapter drops its reference to the cursor the loader is releasing.
		adapter.swapCursor(cursor);
		Logger.logDetail(TAG, "onLoadFinished", "END");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
		super.onResume();
		AnalyticsEvents.sendScreenView(getApplication(), "最終自動転送日時");
		Logger.logDetail(TAG, "onResume", "END");
	}

	/**
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		Logger.logDetail(TAG, "onStart", "START");
		super.onStart();
		Logger.logDetail(TAG, "onStart", "END");
	}

	/**
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mb3_data_transport_date_time);

		adapter = new TransferHistoryAdapter(this, null);
		// Loader id 0 with no arguments; the LoaderManager delivers the callbacks above on the
		// main thread and keeps the loader for this id across configuration changes.
		LoaderManager.getInstance(this).initLoader(0, null, this);
		Logger.logDetail(TAG, "onCreate", "END");
	}
}

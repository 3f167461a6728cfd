/*
 * Exports blood pressure readings for a chosen date range as Shift_JIS CSV files in the app's
 * external Downloads folder, then reports the outcome in dialogs and can hand the files to a share
 * intent. Tapping the output button orders and range-checks minDate and maxDate, clears old CSVs,
 * shows a progress dialog and calls requestData. Its background threads fetch hourly and/or daily
 * data, and each fetch callback goes through writeExportFiles to writeCsvHeader, writeCsv and a
 * result dialog. Shared fields carry the range, the exportFailed flag, the one-shot
 * errorDialogEnabled flag and the latch that lets the daily export wait for morning and evening
 * pulse data.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.activity.WmAccountRegisterActivity.logTag;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.BloodPressureSync;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.common.BloodPulseManager;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalBlood;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.conf.ConfigurationException;

/**
 * Acts as the DialogEventListener for every SimpleDialogFragment it shows. The integer passed to
 * showDialog comes back as the type in onCancel and onClickPositiveButton, so the switch cases
 * there must match the ids used in showResultDialog.
 */
public class BloodFileExportActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener {

    /**
     * Upper limit on the export span in days, set to 186 in the constructor. The output button
     * handler compares it with the day count running from the day before minDate to maxDate.
     */
    private int maxExportDays;
    /**
     * Checking this box makes requestData fetch with DataUnit.PER_HOUR, and makes the per-hour
     * file the one reported and attached.
     */
    private CheckBox dayCheckBox;
    /**
     * Checking this box makes requestData fetch with DataUnit.PER_DAY, which also loads morning
     * and evening pulse through bloodDataLoader.
     */
    private CheckBox timeCheckBox;
    /**
     * Enabled only while at least one of the two check boxes is checked; the click handlers of
     * both boxes recompute this.
     */
    private Button addButton;
    /**
     * End of the range, at start of day; it starts as today. It is swapped with minDate on output
     * when it is the earlier date, and it is used in the file names and to stop the trailing fill
     * of empty daily rows.
     */
    private Date maxDate;
    /**
     * Start of the range, at start of day; it defaults to 31 days before today. It seeds checkDate
     * in writeCsv and is used in the file names.
     */
    private Date minDate;
    private EditText maxDateView;
    private EditText minDateView;
    /**
     * Held so anonymous listeners and the fetch threads can pass this activity as a Context.
     */
    private Activity activity;
    /**
     * Created on the daily fetch thread. writeCsv waits on dataLoadedLatch and then asks it for
     * the morning and evening pulse of each date string.
     */
    private BloodPulseManager bloodDataLoader;
    /**
     * Has a count of one and is made fresh for each daily fetch before being handed to
     * requestBloodPulse. writeCsv waits on it for at most ten seconds before reading pulse values.
     */
    private CountDownLatch dataLoadedLatch = null;
    /**
     * True while no fetch error dialog is showing. The first error turns it off so that errors
     * from the other fetch do not stack more dialogs; the OK or cancel of dialog type 2 turns it
     * back on.
     */
    private boolean errorDialogEnabled = true;
    /**
     * Chooses which field the date picker and changeDate update: true for the end date, false for
     * the start date. Each date field's click handler sets it before opening the picker.
     */
    private boolean selectingMaxDate = true;
    /**
     * Set by any IOException or checkError failure. Once set, it skips row writing and selects the
     * output error dialog. It stays set until that dialog's OK or cancel deletes the CSVs and
     * clears it.
     */
    private boolean exportFailed = false;
    /**
     * These year, month and day fields hold the dates shown in the two text fields, with months
     * counted from 1. The picker is given the month minus 1 because Calendar and DatePicker months
     * start at 0.
     */
    private int maxMonth;
    private int minYear;
    private int minMonth;
    private int minDay;
    private int maxYear;
    private int maxDay;

    /* コンストラクタ */
    public BloodFileExportActivity() {
        maxExportDays = 186;
    }

    /* ファイルチェック処理 */
    private boolean checkFile(String fileName) {
        Logger.logDetail(logTag, "checkFile", "START");
        // Every file this activity touches is addressed as the Downloads subdirectory of the app's
        // external files folder plus the file name.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fileName);
        if (file.exists()) {
            /* ファイル有り */
            Logger.logInfo(logTag, "ファイル有り");
            Logger.logDetail(logTag, "checkFile", "END");
            return true;
        }
        /* ファイル無し */
        Logger.logInfo(logTag, "ファイル無し");
        Logger.logDetail(logTag, "checkFile", "END");
        return false;
    }

    /* 血圧情報csvヘッダ作成処理 */
    private void writeCsvHeader(String fileName, Short unit) {
        Logger.logDetail(logTag, "setCsvHeader", "START");
        try {
            // Opened without append, so a header write replaces any earlier file with the same
            // name; writeCsv then appends the rows after it.
            FileOutputStream fos = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fileName, false);
            // Written as Shift_JIS text. The header line gets no line break at its end, because
            // each data row written later starts with CRLF.
            OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
            PrintWriter pw = new PrintWriter(new BufferedWriter(osw));
            /* 計測日 */
            pw.print(getString(R.string.csv_header_measurement_day));
            pw.print(",");
            // The per-hour layout has five columns: day, time, systolic, diastolic and pulse.
            // Otherwise there are ten: day, then the overall, morning and evening systolic,
            // diastolic and pulse, in the order writeCsv writes them.
            if (unit.equals(DataUnit.PER_HOUR)) {
                /* 計測日時 */
                pw.print(getString(R.string.csv_header_measurement_time));
                pw.print(",");
                /* 最高血圧 */
                pw.print(getString(R.string.csv_header_measurement_systolic));
                pw.print(",");
                /* 最低血圧 */
                pw.print(getString(R.string.csv_header_measurement_diastolic));
                pw.print(",");
                /* 脈拍 */
                pw.print(getString(R.string.csv_header_measurement_pulse));
            } else {
                /* 全体最高血圧 */
                pw.print(getString(R.string.csv_header_measurement_systolic));
                pw.print(",");
                /* 全体最低血圧 */
                pw.print(getString(R.string.csv_header_measurement_diastolic));
                pw.print(",");
                /* 全体脈拍 */
                pw.print(getString(R.string.csv_header_measurement_pulse));
                pw.print(",");
                /* 朝最高血圧 */
                pw.print(getString(R.string.csv_header_measurement_morning_systolic));
                pw.print(",");
                /* 朝最低血圧 */
                pw.print(getString(R.string.csv_header_measurement_morning_diastolic));
                pw.print(",");
                /* 朝脈拍 */
                pw.print(getString(R.string.csv_header_measurement_morning_pulse));
                pw.print(",");
                /* 夕最高血圧 */
                pw.print(getString(R.string.csv_header_measurement_evening_systolic));
                pw.print(",");
                /* 夕最低血圧 */
                pw.print(getString(R.string.csv_header_measurement_evening_diastolic));
                pw.print(",");
                /* 夕脈拍 */
                pw.print(getString(R.string.csv_header_measurement_evening_pulse));
            }
            pw.close();
            // PrintWriter does not throw on write errors, so checking checkError after close is
            // how a failed write reaches exportFailed.
            if (pw.checkError()) {
                exportFailed = true;
            }
        } catch (IOException e) {
            Logger.logErrorDetail(logTag, e.getMessage(), e);
            exportFailed = true;
        }
        Logger.logDetail(logTag, "setCsvHeader", "END");
    }

    /* 血圧情報csv出力処理 */
    private void writeCsv(VitalBlood vitalBloodData, String fileName, Short unit) {
        Logger.logDetail(logTag, "setCsv", "START");
        // The next calendar day expected in the per-day file. It starts at minDate and moves past
        // each written record, so that days without data still get a row.
        Date checkDate = minDate;
        // 朝夕の脈拍データの取得完了を最大10秒待つ
        try {
            // The latch was handed to requestBloodPulse on the daily fetch thread, and waiting
            // here lets the morning and evening pulse lookups below see loaded data. The await
            // result is ignored, so after ten seconds writing continues anyway; an interruption is
            // only logged.
            dataLoadedLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.logInfo(logTag, "myVitalDataLoaded Latch Time Over!");
        }

        // Entries whose date string is null are skipped entirely. Each kept entry reopens the file
        // in append mode and writes exactly one row after the header.
        for (int i = 0; i < vitalBloodData.dates.length; i++) {
            if (vitalBloodData.dates[i] != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fileName, true);
                    OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
                    PrintWriter pw = new PrintWriter(new BufferedWriter(osw));

                    /* 日時出力 */
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
                    // The record's date string is parsed so it can be formatted as a day and a
                    // time, and compared with checkDate.
                    Date date = parseDate(vitalBloodData.dates[i]);
                    if (unit.equals(DataUnit.PER_DAY) && date != null) {
                        // Gap fill for daily files: each day before this record that has no record
                        // of its own gets a row holding only the date. Example: with minDate on
                        // day 1 and the first record on day 3, rows for day 1 and day 2 are
                        // written, then day 3's row, and checkDate becomes day 4.
                        while (date.compareTo(checkDate) > 0) {
                            pw.print("\r\n");
                            pw.print(sdf.format(checkDate));
                            checkDate = DateTimeUtil.addDaysFromMidnight(checkDate, 1);
                        }
                    }
                    // Moves the expected day to the day after this record for both units, so the
                    // trailing fill below starts after the last record.
                    checkDate = DateTimeUtil.addDaysFromMidnight(date, 1);
                    // Rows begin with CRLF rather than ending with it, so the header stays on the
                    // first line and the file has no trailing line break.
                    pw.print("\r\n");
                    pw.print(sdf.format(date));
                    pw.print(",");

                    // The time column exists only in per-hour files, matching the header.
                    if (unit.equals(DataUnit.PER_HOUR)) {
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        pw.print(sdf2.format(date));
                        pw.print(",");
                    }

                    // A value that is absent or not positive leaves its field empty, but the comma
                    // is still written, so every row keeps the header's column count.
                    if (vitalBloodData.systolic != null && vitalBloodData.systolic[i] > 0) {
                        /* 全体血圧（収縮期）出力 */
                        pw.print(Integer.toString((int) vitalBloodData.systolic[i]));
                    }
                    pw.print(",");
                    if (vitalBloodData.diastolic != null && vitalBloodData.diastolic[i] > 0) {
                        /* 全体血圧（拡張期）出力 */
                        pw.print(Integer.toString((int) vitalBloodData.diastolic[i]));
                    }
                    pw.print(",");
                    if (vitalBloodData.pulse != null && vitalBloodData.pulse[i] > 0) {
                        /* 全体脈拍出力 */
                        pw.print(Integer.toString((int) vitalBloodData.pulse[i]));
                    }

                    if (unit.equals(DataUnit.PER_DAY)) {
                        pw.print(",");
                        if (vitalBloodData.morningSystolic != null && vitalBloodData.morningSystolic[i] > 0) {
                            /* 朝血圧（収縮期）出力 */
                            pw.print(String.valueOf((int) vitalBloodData.morningSystolic[i]));
                        }
                        pw.print(",");
                        if (vitalBloodData.morningDiastolic != null && vitalBloodData.morningDiastolic[i] > 0) {
                            /* 朝血圧（拡張期）出力 */
                            pw.print(String.valueOf((int) vitalBloodData.morningDiastolic[i]));
                        }
                        pw.print(",");
                        // Morning and evening pulse come from bloodDataLoader, looked up by the
                        // same date string, not from vitalBloodData. The Float is unboxed for the
                        // comparison and cast to int when printed, which drops any fraction.
                        Float morningPulse = bloodDataLoader.getMorningPulse(vitalBloodData.dates[i]);
                        if (morningPulse > 0) {
                            /* 朝脈拍出力 */
                            pw.print(String.valueOf((int) (float) morningPulse));
                        }

                        pw.print(",");
                        if (vitalBloodData.eveningSystolic != null && vitalBloodData.eveningSystolic[i] > 0) {
                            /* 夕方血圧（収縮期）出力 */
                            pw.print(String.valueOf((int) vitalBloodData.eveningSystolic[i]));
                        }
                        pw.print(",");
                        if (vitalBloodData.eveningDiastolic != null && vitalBloodData.eveningDiastolic[i] > 0) {
                            /* 夕方血圧（拡張期）出力 */
                            pw.print(String.valueOf((int) vitalBloodData.eveningDiastolic[i]));
                        }
                        pw.print(",");
                        Float eveningPulse = bloodDataLoader.getEveningPulse(vitalBloodData.dates[i]);
                        if (eveningPulse > 0) {
                            /* 夕方脈拍出力 */
                            pw.print(String.valueOf((int) (float) eveningPulse));
                        }
                    }
                    pw.close();
                    if (pw.checkError()) {
                        exportFailed = true;
                    }
                } catch (IOException e) {
                    Logger.logErrorDetail(logTag, e.getMessage(), e);
                    exportFailed = true;
                }
            }
        }
        // After the last record, the per-day file gets date-only rows from checkDate through
        // maxDate inclusive. Example: with the last record on day 3 and maxDate on day 5, rows for
        // days 4 and 5 are added. With no dated records at all, every day from minDate to maxDate
        // gets an empty row.
        if (unit.equals(DataUnit.PER_DAY)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
                FileOutputStream fos = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fileName, true);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
                PrintWriter pw = new PrintWriter(new BufferedWriter(osw));
                while (checkDate.compareTo(maxDate) <= 0) {
                    pw.print("\r\n");
                    pw.print(sdf.format(checkDate));
                    checkDate = DateTimeUtil.addDaysFromMidnight(checkDate, 1);
                }
                pw.close();
                if (pw.checkError()) {
                    exportFailed = true;
                }
            } catch (IOException e) {
                Logger.logErrorDetail(logTag, e.getMessage(), e);
                exportFailed = true;
            }
        }
        Logger.logDetail(logTag, "setCsv", "END");
    }

    /* csv削除処理 */
    private void deleteCsv() {
        Logger.logDetail(logTag, "deleteCsv", "START");
        // Runs before each export and after an output error dialog is closed.
        String dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        File path = new File(dir);
        // listFiles returns null when the folder cannot be listed; that case is logged as no
        // files.
        File[] files = path.listFiles();
        /* 存在すれば削除 */
        if (files != null) {
            for (File file : files) {
                // Only regular files whose names start with the CSV prefix resource and end with
                // the extension resource are removed. Every other file is logged and kept.
                if (file.isFile() && file.getName().startsWith(getString(R.string.activity_blood_file_export_csv_file)) &&
                        file.getName().endsWith(getString(R.string.csv_save_location_filename_extension))) {
                    String name = file.getName();
                    if (file.delete()) {
                        Logger.logInfo(logTag, name + "を削除");
                    } else {
                        Logger.logInfo(logTag, name + "の削除に失敗");
                    }
                } else {
                    Logger.logInfo(logTag, "削除対象外ファイル");
                }
            }
        } else {
            Logger.logInfo(logTag, "ファイル無し");
        }
        Logger.logDetail(logTag, "deleteCsv", "END");
    }

    /* データ取得スレッド処理 */
    private void requestData() {
        Logger.logDetail(logTag, "requestData", "START");
        // The per-hour fetch runs on its own thread. Its GenericListener writes the per-hour file
        // when BloodPressureSync delivers a result.
        if (dayCheckBox.isChecked()) {
            Thread thread = new Thread(new Runnable() {
                private GenericListener genericListener = new GenericListener() {
                    @Override
                    public <T> void onNotify(T result) {
                        Logger.logDetail(logTag, "OnVitalDataLoadedListener#onVitalDataLoaded", "START");
                        // The result is cast to VitalBlood without a check. writeExportFiles
                        // accepts null and then only shows a dialog.
                        VitalBlood vitalBloodData = (VitalBlood) result;

                        writeExportFiles(vitalBloodData, DataUnit.PER_HOUR);
                        Logger.logDetail(logTag, "OnVitalDataLoadedListener#onVitalDataLoaded", "END");
                    }
                };

                @Override
                public void run() {
                    Logger.logDetail(logTag, "onClick#ThreadTime#run", "START");
                    BloodPressureSync bloodSync = new BloodPressureSync(activity);
                    // The range is passed as the start of minDate's day to the end of maxDate's
                    // day, together with the day count between them. Fetch errors go to
                    // vitalDataListener.
                    bloodSync.configure(
                            DateTimeUtil.startOfDay(minDate),
                            DateTimeUtil.endOfDay(maxDate),
                            DateTimeUtil.daysBetween(minDate, maxDate),
                            genericListener,
                            vitalDataListener,
                            DataUnit.PER_HOUR);
                    Logger.logDetail(logTag, "onClick#ThreadTime#run", "END");
                }
            });

            // With both boxes checked, this thread is joined, so its run method, including the
            // configure call, returns before the per-day thread is created and started. With only
            // this box checked, the method does not wait.
            if (dayCheckBox.isChecked() && timeCheckBox.isChecked()) {
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Logger.logErrorDetail(logTag, e.getMessage(), e);
                }
            } else {
                thread.start();
            }
        }
        if (timeCheckBox.isChecked()) {
            Thread threadDay = new Thread(new Runnable() {
                private GenericListener genericListener = new GenericListener() {
                    @Override
                    public <T> void onNotify(T result) {
                        Logger.logDetail(logTag, "OnVitalDataLoadedListener#onVitalDataLoaded", "START");
                        VitalBlood vitalBloodData = (VitalBlood) result;

                        writeExportFiles(vitalBloodData, DataUnit.PER_DAY);
                        Logger.logDetail(logTag, "OnVitalDataLoadedListener#onVitalDataLoaded", "END");
                    }
                };

                @Override
                public void run() {
                    Logger.logDetail(logTag, "onClick#threadDay#run", "START");
                    // The latch and the loader are replaced for every daily fetch, before the
                    // pulse request, so writeCsv waits on the latch that belongs to this request.
                    dataLoadedLatch = new CountDownLatch(1);
                    bloodDataLoader = new BloodPulseManager(vitalDataListener);
                    // Requests the morning and evening pulse data for the same range before the
                    // per-day blood pressure fetch is configured below.
                    bloodDataLoader.requestBloodPulse(
                            activity,
                            DateTimeUtil.startOfDay(minDate),
                            DateTimeUtil.endOfDay(maxDate),
                            DateTimeUtil.daysBetween(minDate, maxDate),
                            dataLoadedLatch);

                    BloodPressureSync bloodSync = new BloodPressureSync(activity);
                    bloodSync.configure(
                            DateTimeUtil.startOfDay(minDate),
                            DateTimeUtil.endOfDay(maxDate),
                            DateTimeUtil.daysBetween(minDate, maxDate),
                            genericListener,
                            vitalDataListener,
                            DataUnit.PER_DAY);
                    Logger.logDetail(logTag, "onClick#threadDay#run", "END");
                }
            });
            threadDay.start();
        }
        Logger.logDetail(logTag, "requestData", "END");
    }

    /* 日付交換処理 */
    private void swapDates() {
        // Lets the output handler accept the two dates in either order. Only the Date fields are
        // swapped; the year, month and day fields and the texts keep their values.
        Date swap = minDate;
        minDate = maxDate;
        maxDate = swap;
    }

    /* 通知ダイアログ表示処理(1ファイルのみ) */
    private void showSingleFileDialog(String fileName) {
        Logger.logDetail(logTag, "selectDialog", "START");
        // The blood vital error flag on WmApplication takes priority over the file result. It is
        // reset so it is reported only once, and the network error dialog is shown instead.
        if (((WmApplication) activity.getApplicationContext()).getBloodVitalErrorFlg()) {
            ((WmApplication) activity.getApplicationContext()).setBloodVitalErrorFlg(false);
            showResultDialog(2);
            Logger.logInfo(logTag, "血圧データ取得エラー");
        } else if (!exportFailed) {
            int dialogType;
            // Whether the file exists decides between the completion dialog, whose positive button
            // offers a mail attachment, and the no data dialog. Nothing is written when
            // vitalBloodData is null, so that case lands on the no data dialog.
            if (checkFile(fileName)) {
                // ファイルが存在するので出力完了ダイアログを表示する
                Logger.logInfo(logTag, "出力完了");
                notifyOutputFinished(fileName);
                dialogType = 5;
            } else {
                // ファイルが無いためバイタルデータなしのダイアログを表示する
                Logger.logInfo(logTag, "バイタルデータ無し");
                dialogType = 3;
            }
            showResultDialog(dialogType);
        } else {
            showResultDialog(4);
            Logger.logInfo(logTag, "出力エラー");
        }
        Logger.logDetail(logTag, "selectDialog", "END");
    }

    /* 通知ダイアログ表示処理(2ファイル出力) */
    private void showDualFileDialog(String hourFileName, String dayFileName, Short unit) {
        Logger.logDetail(logTag, "selectDialog", "START");
        // Only the per-day callback shows a dialog here. When the per-hour callback calls this
        // method, it returns without showing anything.
        if (unit.equals(DataUnit.PER_DAY)) {
            if (((WmApplication) activity.getApplicationContext()).getBloodVitalErrorFlg()) {
                ((WmApplication) activity.getApplicationContext()).setBloodVitalErrorFlg(false);
                showResultDialog(2);
                Logger.logInfo(logTag, "血圧データ取得エラー");
            } else if (!exportFailed) {
                // The outcome follows which files exist. With both files, both are reported; with
                // only the per-day file or only the per-hour file, that one is reported alone.
                // Each of these uses completion dialog 5, and with neither file the no data dialog
                // is shown.
                if (checkFile(hourFileName) && checkFile(dayFileName)) {
                    // ファイルが存在するので出力完了ダイアログを表示する
                    Logger.logInfo(logTag, "時間、日毎出力完了");
                    notifyOutputFinished(hourFileName + " , " + dayFileName);
                    showResultDialog(5);
                } else if (!checkFile(hourFileName)) {
                    if (checkFile(dayFileName)) {
                        // ファイルが存在するので出力完了ダイアログを表示する
                        Logger.logInfo(logTag, "日毎出力完了");
                        notifyOutputFinished(dayFileName);
                        showResultDialog(5);
                    } else {
                        // ファイルが無いためバイタルデータなしのダイアログを表示する
                        Logger.logInfo(logTag, "バイタルデータ無し");
                        showResultDialog(3);
                    }
                } else {
                    // ファイルが存在するので出力完了ダイアログを表示する
                    Logger.logInfo(logTag, "時間毎出力完了");
                    notifyOutputFinished(hourFileName);
                    showResultDialog(5);
                }
            } else {
                showResultDialog(4);
                Logger.logInfo(logTag, "出力エラー");
            }
        }
        Logger.logDetail(logTag, "selectDialog", "END");
    }

    /* カレンダー設定処理 */
    private void setCalendar() {
        Logger.logDetail(logTag, "setCalendar", "START");
        // Sets the default range: maxDate is today at start of day and minDate is 31 days earlier.
        // The year, month and day fields get the same dates with 1-based months for the text
        // fields.
        Calendar calendar = Calendar.getInstance();
        maxYear = calendar.get(Calendar.YEAR);
        maxMonth = calendar.get(Calendar.MONTH) + 1;
        maxDay = calendar.get(Calendar.DATE);
        maxDate = DateTimeUtil.startOfDay(calendar.getTime());
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -31);
        minYear = calendar.get(Calendar.YEAR);
        minMonth = calendar.get(Calendar.MONTH) + 1;
        minDay = calendar.get(Calendar.DATE);
        minDate = DateTimeUtil.startOfDay(calendar.getTime());
        Logger.logDetail(logTag, "setCalendar", "END");
    }

    /* 時刻データ変換処理(yyyy-MM-dd'T'HH:mm:ssZ→Date) */
    private Date parseDate(String time) {
        Logger.logDetail(logTag, "setDate", "START");
        // The Z pattern parses numeric offsets such as +0900. On a parse failure, the error is
        // logged and null is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN);
        try {
            Date measurementDate = sdf.parse(time);
            Logger.logDetail(logTag, "setDate", "END");
            return measurementDate;
        } catch (Exception e) {
            Logger.logErrorDetail(logTag, e.getMessage(), e);
        }
        Logger.logDetail(logTag, "setDate", "END");
        return null;
    }

    /* ダイアログ表示処理 */
    private void showResultDialog(int id) {
        Logger.logDetail(logTag, "setDialog", "START");
        // Any progress dialog is hidden first, so every result or error dialog replaces the
        // spinner shown when output was tapped.
        ProgressDialogFragment.hide(getSupportFragmentManager());
        // Each case passes its own id as the dialog type, which is later reported back to onCancel
        // or onClickPositiveButton. Ids 2 and 4 trigger state resets there, and id 5 triggers
        // sharing.
        switch (id) {
            case 2:
                /* 通信エラー */
                SimpleDialogFragment.showDialog(
                        getSupportFragmentManager(),
                        logTag,
                        getString(R.string.error_title),
                        getString(R.string.error_network_nhc),
                        getString(R.string.dialog_positive_button_label_default),
                        null,
                        2);
                break;

            case 1:
                /* 期間エラー */
                SimpleDialogFragment.showDialog(
                        getSupportFragmentManager(),
                        logTag,
                        getString(R.string.file_export_error_title),
                        getString(R.string.file_export_term_error_text),
                        getString(R.string.dialog_negative_button_label_close),
                        null,
                        1);
                break;
            case 3:
                /* データ無し */
                SimpleDialogFragment.showDialog(
                        getSupportFragmentManager(),
                        logTag,
                        getString(R.string.dialog_title_confirm),
                        getString(R.string.activity_blood_file_export_no_data_text),
                        getString(R.string.dialog_negative_button_label_close),
                        null,
                        3);
                break;
            case 4:
                /* 出力エラー */
                SimpleDialogFragment.showDialog(
                        getSupportFragmentManager(),
                        logTag,
                        getString(R.string.dialog_title_error),
                        getString(R.string.activity_blood_file_export_error_text),
                        getString(R.string.dialog_negative_button_label_close),
                        null,
                        4);
                break;
            case 5:
                /* 出力完了 */
                SimpleDialogFragment.showDialog(
                        getSupportFragmentManager(),
                        logTag,
                        getString(R.string.dialog_title_confirm),
                        getString(R.string.activity_blood_file_export_finish_text),
                        /* メール添付 */
                        getString(R.string.activity_blood_file_export_mail_attachment),
                        /* 閉じる */
                        getString(R.string.dialog_negative_button_label_close),
                        5);
                break;
            case 6:
                /* 共有先アプリ無し */
                SimpleDialogFragment.showDialog(
                        getSupportFragmentManager(),
                        logTag,
                        getString(R.string.dialog_title_error),
                        getString(R.string.activity_blood_file_export_not_exist_shared_application),
                        getString(R.string.dialog_negative_button_label_close),
                        null,
                        6);
                break;
            default:
                break;
        }
        Logger.logDetail(logTag, "setDialog", "END");
    }

    /* 出力終了時の通知を行う */
    private void notifyOutputFinished(String filename) {
        Toast.makeText(this, getString(R.string.activity_blood_file_export_finish_text), Toast.LENGTH_LONG).show();
        // The full output path is only logged; the toast shows the finish text, not the file name.
        String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        Logger.logDetail(logTag, "output_path = " + getString(R.string.csv_save_location_text) + path + "/" + filename, "END");
    }

    /* カレンダー選択時の表示切替処理 */
    private void showDatePickerDialog() {
        Logger.logDetail(logTag, "showDataPickerDialog", "START");
        int year;
        int month;
        int day;
        DialogInterface.OnClickListener listener;
        // 選択可能な最も古い日付 (2010/11/1)
        final Calendar minCalendar = Calendar.getInstance();
        // Calendar months start at 0, hence 11 - 1. earliestDate is passed to the picker as its
        // lower bound.
        minCalendar.set(2010, 11 - 1, 1, 0, 0, 0);
        final Date earliestDate = minCalendar.getTime();
        String title = getString(R.string.dialog_title_select_date);
        // The picker opens on the stored fields of the field being edited, converted back to a
        // 0-based month, and its OK listener writes only that field's values.
        if (selectingMaxDate) {
            year = maxYear;
            month = maxMonth - 1;
            day = maxDay;
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 選択した日付を終了日欄に反映する
                    maxYear = SimpleDatePickerDialog.datePicker.getYear();
                    maxMonth = SimpleDatePickerDialog.datePicker.getMonth() + 1;
                    maxDay = SimpleDatePickerDialog.datePicker.getDayOfMonth();
                    maxDateView.setText(WeightUtil.formatDate(maxYear, maxMonth, maxDay));
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(maxYear, maxMonth - 1, maxDay);
                    maxDate = calendar.getTime();
                    maxDate = DateTimeUtil.startOfDay(maxDate);
                    setCalendarDay(maxDate);
                }
            };
        } else {
            year = minYear;
            month = minMonth - 1;
            day = minDay;
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 選択した日付を開始日欄に反映する
                    minYear = SimpleDatePickerDialog.datePicker.getYear();
                    minMonth = SimpleDatePickerDialog.datePicker.getMonth() + 1;
                    minDay = SimpleDatePickerDialog.datePicker.getDayOfMonth();
                    minDateView.setText(WeightUtil.formatDate(minYear, minMonth, minDay));
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(minYear, minMonth - 1, minDay);
                    minDate = calendar.getTime();
                    minDate = DateTimeUtil.startOfDay(minDate);
                    setCalendarDay(minDate);
                }
            };
        }
        SimpleDatePickerDialog.showDatePickerWithDate(
                this,
                title,
                null,
                year,
                month,
                day,
                getString(R.string.dialog_positive_button_label_default),
                listener,
                getString(R.string.dialog_negative_button_label_default),
                null, earliestDate
        );
        Logger.logDetail(logTag, "showDataPickerDialog", "END");
    }

    /**
     * 選択中の日付欄を、今日から指定日数ずれた日付に変更する.
     *
     * @param date 今日からの日数
     */
    protected void changeDate(int date) {
        Logger.logDetail(logTag, "changeDate", "START");
        Calendar calendar;
        // Turns the day offset back into a date and refreshes only the year, month and day fields
        // and the text of the selected field; minDate and maxDate are not touched here.
        if (selectingMaxDate) {
            // Fallback lookup used only when the field reference is null; onCreate assigns both
            // fields before its first call.
            if (maxDateView == null) {
                maxDateView = (EditText) findViewById(R.id.blood_edit_date);
            }
            Date today = DateTimeUtil.getStartOfJstDay(date);
            calendar = Calendar.getInstance();
            calendar.setTime(today);
            maxYear = calendar.get(Calendar.YEAR);
            maxMonth = calendar.get(Calendar.MONTH) + 1;
            maxDay = calendar.get(Calendar.DATE);

            if (maxDateView != null) {
                // formatPeriod can return null, and that value is set as the text as it is.
                CharSequence changedDate = formatPeriod(today);
                maxDateView.setText(changedDate);
            }
        } else {
            if (minDateView == null) {
                minDateView = (EditText) findViewById(R.id.blood_edit_date);
            }
            Date today = DateTimeUtil.getStartOfJstDay(date);
            calendar = Calendar.getInstance();
            calendar.setTime(today);
            minYear = calendar.get(Calendar.YEAR);
            minMonth = calendar.get(Calendar.MONTH) + 1;
            minDay = calendar.get(Calendar.DATE);

            if (minDateView != null) {
                CharSequence changedDate = formatPeriod(today);
                minDateView.setText(changedDate);
            }
        }
        Logger.logDetail(logTag, "changeDate", "END");
    }

    /**
     * 日付を曜日付きで表示する文字列を生成します。曜日は日曜を赤、土曜を青で表示します。
     *
     * @param date 日時
     * @return 表示文字列、曜日が取れない場合はnull
     */
    protected CharSequence formatPeriod(Date date) {
        Logger.logDetail(logTag, "formatPeriod", "START");
        // The (E) part gives the weekday name in the default locale. The text is split at "(" so
        // the part before it keeps its plain style. Example: "A(B)" splits into "A" and "B)"; the
        // second piece is split at ")" and B is colored from the length of "A(" to that plus the
        // length of B.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());
        String formattedDate = sdf.format(date);
        List<String> splitList = Lists.newArrayList(formattedDate.split("\\("));
        if (splitList.size() > 1) {
            final int dayOfWeek = DateTimeUtil.getDayOfWeek(date);
            final ForegroundColorSpan css;
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    css = new ForegroundColorSpan(Color.RED);
                    break;
                case Calendar.SATURDAY:
                    css = new ForegroundColorSpan(Color.BLUE);
                    break;
                default:
                    css = new ForegroundColorSpan(Color.DKGRAY);
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(splitList.remove(0));
            for (String elem : splitList) {
                int size;
                ssb.append("(");

                String[] separated = elem.split("\\)");
                size = ssb.length();
                ssb.append(separated[0]);
                // The span covers only the weekday characters between the parentheses. It is
                // exclusive at both ends, so the ")" appended after it stays uncolored.
                ssb.setSpan(css, size, separated[0].length() + size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(")");
                if (separated.length > 1) {
                    ssb.append(separated[1]);
                }
            }
            Logger.logDetail(logTag, "formatPeriod", "END");
            return ssb;
        } else {
            Logger.logDetail(logTag, "formatPeriod", "END");
            return null;
        }
    }

    /* ダイアログキャンセル時処理 */
    @Override
    public void onCancel(int type) {
        Logger.logDetail(logTag, "onCancel", "START");
        // Canceling the network error dialog re-enables error dialogs. Canceling the output error
        // dialog deletes the CSVs and clears exportFailed, just as its OK button does.
        switch (type) {
            case 2:
                /* エラー表示は表示OK */
                errorDialogEnabled = true;
                ProgressDialogFragment.hide(getSupportFragmentManager());
                break;
            case 4:
                deleteCsv();
                exportFailed = false;
                break;
            default:
                break;
        }
        Logger.logDetail(logTag, "onCancel", "END");
    }

    /* ダイアログ非表示時処理 */
    @Override
    public void onDismiss(int which) {
        Logger.logDetail(logTag, "onDismiss", "START");
        Logger.logDetail(logTag, "onDismiss", "END");
    }

    /* ダイアログNegative時処理 */
    @Override
    public void onClickNegativeButton(int type) {
        Logger.logDetail(logTag, "onClickNegativeButton", "START");
        Logger.logDetail(logTag, "onClickNegativeButton", "END");
    }

    /* ダイアログPositive時処理 */
    @Override
    public void onClickPositiveButton(int type) {
        Logger.logDetail(logTag, "onClickPositiveButton", "START");
        Intent intent;
        switch (type) {
            // The share action attaches each selected export file that exists. The file names here
            // must be built the same way as in writeExportFiles, or the files are not found.
            case 5:
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.csv_mail_title));
                /* ファイル設定処理 */
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
                String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
                ArrayList<Uri> uriList = new ArrayList<>();
                if (dayCheckBox.isChecked()) {
                    String filename = getString(R.string.activity_blood_file_export_all_csv_file) + "_" + simpleDateFormat.format(minDate) + "_" + simpleDateFormat.format(maxDate) + getString(R.string.csv_save_location_filename_extension);
                    File attached_file = new File(path + "/" + filename);
                    /* ファイル有り */
                    if (attached_file.exists()) {
                        // The authority string must match a FileProvider declared for the app. The
                        // same list is attached again after each add, so the extra ends up holding
                        // every file found.
                        Uri uri = FileProvider.getUriForFile(BloodFileExportActivity.this, "jp.co.belnovan.android.watashimove2.fileprovider", attached_file);
                        /* メール添付ファイルに設定 */
                        Logger.logInfo(logTag, uri.toString() + "添付");
                        uriList.add(uri);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    }
                }
                if (timeCheckBox.isChecked()) {
                    String filename = getString(R.string.activity_blood_file_export_average_csv_file) + "_" + simpleDateFormat.format(minDate) + "_" + simpleDateFormat.format(maxDate) + getString(R.string.csv_save_location_filename_extension);
                    File attached_file = new File(path + "/" + filename);
                    /* ファイル有り */
                    if (attached_file.exists()) {
                        Uri uri = FileProvider.getUriForFile(BloodFileExportActivity.this, "jp.co.belnovan.android.watashimove2.fileprovider", attached_file);
                        /* メール添付ファイルに設定 */
                        Logger.logInfo(logTag, uri.toString() + "添付");
                        uriList.add(uri);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    }
                }

                // If no app handles a text/csv send, startActivity throws, and the no share app
                // dialog 6 is shown instead.
                try {
                    /* ファイルタイプ設定 */
                    intent.setType("text/csv");
                    /* Activity実行 */
                    startActivity(intent);
                } catch (Exception e) {
                    /* Activity実行失敗(主にアプリが存在しない) */
                    Logger.logWarningDetail(logTag, "onClickPositiveButton / startActivity　error :", e);
                    showResultDialog(6);
                }
                break;
            case 4:
                // When the output error is acknowledged, the CSVs are deleted and exportFailed is
                // cleared, so the next output does not carry the old failure.
                deleteCsv();
                exportFailed = false;
                break;
            case 2:
                /* エラー表示は表示OK */
                ProgressDialogFragment.hide(getSupportFragmentManager());
                errorDialogEnabled = true;
                break;
            default:
                break;
        }
        Logger.logDetail(logTag, "onClickPositiveButton", "END");
    }

    /* onCreate処理 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(logTag, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_file_export);
        // Stored for the listeners and fetch threads that need a Context.
        activity = this;

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_blood_file_export_title);
            actionBar.setLogo(R.drawable.wm_logo);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        maxDateView = (EditText) findViewById(R.id.blood_file_export_max_day);
        minDateView = (EditText) findViewById(R.id.blood_file_export_min_day);
        dayCheckBox = (CheckBox) findViewById(R.id.blood_day_checkbox);
        timeCheckBox = (CheckBox) findViewById(R.id.blood_time_checkbox);
        addButton = (Button) findViewById(R.id.blood_file_export_add_button);
        // Both boxes start unchecked and the output button disabled, so nothing can be exported
        // until a box is checked.
        dayCheckBox.setChecked(false);
        timeCheckBox.setChecked(false);
        addButton.setEnabled(false);
        // setCalendar must run before the texts are filled, because they read the year, month and
        // day fields it sets.
        setCalendar();
        maxDateView.setText(WeightUtil.formatDate(maxYear, maxMonth, maxDay));
        // selectingMaxDate is still true here, so this call refreshes the end field. It is then
        // set to false so the next call refreshes the start field; reversing these steps would
        // write both dates into the same field.
        setCalendarDay(maxDate);
        selectingMaxDate = false;
        minDateView.setText(WeightUtil.formatDate(minYear, minMonth, minDay));
        setCalendarDay(minDate);

        maxDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectingMaxDate = true;
                showDatePickerDialog();
            }
        });

        minDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectingMaxDate = false;
                showDatePickerDialog();
            }
        });
        /* 時間ごとチェックボックスクリック時処理 */
        dayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same rule as the other box's handler: output is enabled while either
                // box is checked. The analytics label sent depends on this box's new state.
                if (dayCheckBox.isChecked() || timeCheckBox.isChecked()) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
                if (dayCheckBox.isChecked()) {
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧ファイル出力画面の時毎ON");
                } else {
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧ファイル出力画面の時毎OFF");
                }
            }
        });
        /* 日ごとチェックボックスクリック時処理 */
        timeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayCheckBox.isChecked() || timeCheckBox.isChecked()) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
                if (timeCheckBox.isChecked()) {
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧ファイル出力画面の日毎ON");
                } else {
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧ファイル出力画面の日毎OFF");
                }
            }
        });
        /* 出力クリック時処理 */
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDetail(logTag, "onClick", "START");
                AnalyticsEvents.sendTapEvent(getApplication(), "血圧ファイル出力画面の出力タップ");
                // Date.compareTo returns -1 when maxDate is before minDate, and then the dates are
                // swapped; equal dates are kept as they are.
                if (maxDate.compareTo(minDate) == -1) {
                    /* 後の日付を先に選択した場合入れ換え */
                    swapDates();
                }
                // The start is moved back one day before measuring, so the value compared with
                // maxExportDays runs from the day before minDate to maxDate.
                Calendar calendarDateMin = Calendar.getInstance();
                calendarDateMin.setTime(minDate);
                calendarDateMin.add(Calendar.DATE, -1);

                /* 最大選択日数オーバーの場合処理 */
                if (DateTimeUtil.daysBetween(calendarDateMin.getTime(), maxDate) > maxExportDays) {
                    showResultDialog(1);
                } else {
                    // Older export files are deleted and the progress dialog is shown before the
                    // fetch threads start; showResultDialog hides the progress dialog again.
                    deleteCsv();
                    ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
                    /* データ取得 */
                    requestData();
                }
                Logger.logDetail(logTag, "onClick", "END");
            }
        });
        Logger.logDetail(logTag, "onCreate", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(logTag, "onOptionsItemSelected", "START");

        // The up button in the action bar closes this screen; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                Logger.logDetail(logTag, "onOptionsItemSelected", "END");
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        Logger.logDetail(logTag, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "血圧ファイル出力");
        Logger.logDetail(logTag, "onResume", "END");
    }

    /**
     * 今日を起点にdateの日ズレ前の年月日をカレンダーに設定する.
     *
     * @param date 選択した日付
     */
    protected void setCalendarDay(Date date) {
        Logger.logDetail(logTag, "setCalendarDay", "START");
        // Converts the date to an offset from today and lets changeDate update whichever field
        // selectingMaxDate selects.
        changeDate(DateTimeUtil.daysFromToday(date));
        Logger.logDetail(logTag, "setCalendarDay", "END");
    }

    /* 出力処理開始 */
    public void writeExportFiles(VitalBlood vitalBloodData, Short unit) {
        Logger.logDetail(logTag, "setSuccessListener", "START");
        /* ファイル設定 */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        // Both names are built on each callback from the current minDate and maxDate: a prefix, an
        // underscore, the start as yyMMdd, an underscore, the end as yyMMdd and the extension. The
        // dialog methods need both names even when only one file is written.
        String hourFileName = getString(R.string.activity_blood_file_export_all_csv_file) + "_" + simpleDateFormat.format(minDate) + "_" + simpleDateFormat.format(maxDate) + getString(R.string.csv_save_location_filename_extension);
        String dayFileName = getString(R.string.activity_blood_file_export_average_csv_file) + "_" + simpleDateFormat.format(minDate) + "_" + simpleDateFormat.format(maxDate) + getString(R.string.csv_save_location_filename_extension);
        // A null result writes no file but still falls through to the dialog. That dialog then
        // reports no data unless an error flag is set.
        if (vitalBloodData != null) {
            if (unit.equals(DataUnit.PER_HOUR)) {
                /* CSVヘッダ作成 */
                writeCsvHeader(hourFileName, unit);
            } else {
                writeCsvHeader(dayFileName, unit);
            }
            // Rows are skipped when the header write failed or when an earlier failure is still
            // flagged.
            if (!exportFailed) {
                /* CSV作成 */
                if (unit.equals(DataUnit.PER_HOUR)) {
                    writeCsv(vitalBloodData, hourFileName, unit);
                } else {
                    writeCsv(vitalBloodData, dayFileName, unit);
                }
            }
        }
        /* 完了ダイアログ表示 */
        // CSV出力完了
        if (dayCheckBox.isChecked() && timeCheckBox.isChecked()) {
            showDualFileDialog(hourFileName, dayFileName, unit);
        } else {
            if (dayCheckBox.isChecked()) {
                showSingleFileDialog(hourFileName);
            } else {
                showSingleFileDialog(dayFileName);
            }
        }
        Logger.logDetail(logTag, "setSuccessListener", "END");
    }

    /* バイタルエラー表示リスナー */
    public ApiErrorListener vitalDataListener = new ApiErrorListener() {
        @Override
        public void onHttpError(WatashiMoveHttpException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataLoadedListener#onError", e);
            // Only the first error since the last reset shows a dialog. The flag is cleared before
            // the dialog is shown, so a later error from the other fetch thread is dropped. Type 2
            // sends the dialog's OK or cancel back to the resets in onClickPositiveButton and
            // onCancel.
            if (errorDialogEnabled) {
                errorDialogEnabled = false;
                SdkErrorDialogs.showHttpError(activity, getSupportFragmentManager(), e, 2);
            }
        }

        @Override
        public void onWatashiMoveError(WatashiMoveException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataLoadedListener#onError", e);
            if (errorDialogEnabled) {
                errorDialogEnabled = false;
                SdkErrorDialogs.showUnknownError(activity, getSupportFragmentManager(), e, 2);
            }
        }

        @Override
        public void onApiError(WatashiMoveApiException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataLoadedListener#onError", e);
            if (errorDialogEnabled) {
                errorDialogEnabled = false;
                SdkErrorDialogs.showApiError(activity, getSupportFragmentManager(), e, 2);
            }
        }

        @Override
        public void onResultReceived(SslCertificateException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataLoadedListener#onError", e);
            if (errorDialogEnabled) {
                errorDialogEnabled = false;
                // The certificate alert follows the same one-shot rule but is shown with dialog
                // type 98 rather than 2.
                SdkErrorDialogs.showCertificateRevocationAlert(activity, getSupportFragmentManager(), e, 98);
            }
        }

        @Override
        public void onConfigurationError(ConfigurationException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataLoadedListener#onError", e);
            if (errorDialogEnabled) {
                errorDialogEnabled = false;
                SdkErrorDialogs.showConfigError(activity, getSupportFragmentManager(), e, 2);
            }
        }
    };
}

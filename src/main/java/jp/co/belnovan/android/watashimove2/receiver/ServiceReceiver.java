package jp.co.belnovan.android.watashimove2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.belnovan.android.watashimove2.service.BleAutoIntentService;
import jp.co.belnovan.android.watashimove2.service.GoogleFitDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.service.NhcLoadDistributionIntentService;
import jp.co.belnovan.android.watashimove2.service.OGSCDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * Target of the app's alarms. The "startup" extra says which alarm fired, and the matching
 * service is started with the alarm's extras:
 * <ul>
 * <li>1: the MoveBand3 automatic transfer alarm (mode AUTO). The transfer first goes through the
 * NHC load distribution, which waits this install's random time and then sets alarm 0.</li>
 * <li>0: the load distribution's wait is over; the BLE transfer runs in the mode it carries.</li>
 * <li>2: the OMRON connect transfer (TRANSFER_MODE_OGSC).</li>
 * <li>3: the Google Fit transfer (TRANSFER_MODE_GOOGLE_FIT).</li>
 * </ul>
 * Any other value starts nothing.
 */
public class ServiceReceiver extends BroadcastReceiver {

    private static final String TAG = ServiceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        int startup = intent.getIntExtra("startup", -1);
        Logger.logDetail(TAG, "onReceive", "startup: " + startup);

        switch (startup) {
            case 0: {
                Intent work = new Intent(context, BleAutoIntentService.class);
                work.putExtras(intent);
                BleAutoIntentService.enqueue(context, work);
                break;
            }
            case 1: {
                Intent work = new Intent(context, NhcLoadDistributionIntentService.class);
                work.putExtras(intent);
                NhcLoadDistributionIntentService.startLoadDistribution(context, work);
                break;
            }
            case 2: {
                Intent work = new Intent(context, OGSCDataTransferIntentService.class);
                work.putExtras(intent);
                OGSCDataTransferIntentService.startTransfer(context, work);
                break;
            }
            case 3: {
                Intent work = new Intent(context, GoogleFitDataTransferIntentService.class);
                work.putExtras(intent);
                GoogleFitDataTransferIntentService.startTransfer(context, work);
                break;
            }
            default:
                break;
        }
    }
}

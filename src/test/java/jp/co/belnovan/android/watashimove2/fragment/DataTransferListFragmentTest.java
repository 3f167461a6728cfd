package jp.co.belnovan.android.watashimove2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import standin.Exchange;
import standin.StandIns;
import standin.Store;

/**
 * The transfer tab: it lists the member's registered devices, fetched from the server, and a tap
 * on a device's button opens the NFC read screen for that device.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTransferListFragmentTest {

    /** Registers the device with the member on the server, as device registration leaves it. */
    private static void register(Store.User member, int deviceId, String partNumber) {
        synchronized (StandIns.store()) {
            member.deviceinfo.add(Exchange.JSON.createObjectNode().put("device_id", deviceId).put("number", 1)
                    .put("part_number", partNumber));
        }
    }

    /** The main screen with its transfer tab chosen. */
    private static MainActivity openTransferTab() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.await(() -> activity.findViewById(R.id.actionbar_left_button) != null);
        TabLayout tabs = activity.findViewById(R.id.id_tablayout);
        assertEquals("Transport", tabs.getTabAt(2).getTag());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A tap on the weight button after one on the band's button reads a weight scale, not the band. */
    @Test
    public void eachButtonOpensTheNfcScreenForItsOwnDevice() throws Exception {
        Store.User member = SignedInApp.start();
        register(member, DeviceId.MoveBand, "WMB-02C");
        register(member, DeviceId.BodyComposition, "HBF-252F");
        MainActivity activity = openTransferTab();
        View weight = Screens.await(() -> {
            DataTransferListFragment shown = Screens.shown(activity, DataTransferListFragment.class);
            View button = shown == null ? null : shown.getView().findViewById(R.id.weight_btn);
            return button != null && button.getVisibility() == View.VISIBLE ? button : null;
        });
        View band = Screens.shown(activity, DataTransferListFragment.class).getView().findViewById(R.id.moveband_2_btn);

        band.performClick();
        assertEquals(DeviceModel.WMB_02C.getViewId(),
                shadowOf(activity).getNextStartedActivity().getIntExtra("selectTransferDevice", -1));
        // back from the NFC screen, to the same list
        weight.performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("selectTransferDevice", -1));
    }

    /** A band on the server without its local name is not this phone's band: the list says no device. */
    @Test
    public void bandWithoutLocalNameIsNotListed() throws Exception {
        Store.User member = SignedInApp.start();
        register(member, DeviceId.MoveBand, "WMB-03");
        MainActivity activity = openTransferTab();
        assertTrue(Screens.await(() -> {
            DataTransferListFragment shown = Screens.shown(activity, DataTransferListFragment.class);
            return shown != null && shown.getView().findViewById(R.id.device_text).getVisibility() == View.VISIBLE;
        }));
        assertEquals(View.GONE, Screens.shown(activity, DataTransferListFragment.class).getView()
                .findViewById(R.id.moveband_3_btn).getVisibility());
    }

    /** The member leaves the tab while the device list is still loading: its late answer opens nothing. */
    @Test
    public void answerAfterLeavingTheTabIsDropped() throws Exception {
        Store.User member = SignedInApp.start();
        register(member, DeviceId.BodyComposition, "HBF-252F");
        MainActivity activity;
        Thread fetch;
        synchronized (StandIns.store()) { // the server answers once the member has left
            activity = openTransferTab();
            fetch = ReflectionHelpers.getField(Screens.shown(activity, DataTransferListFragment.class), "userInfoThread");
            ((TabLayout) activity.findViewById(R.id.id_tablayout)).getTabAt(0).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        fetch.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

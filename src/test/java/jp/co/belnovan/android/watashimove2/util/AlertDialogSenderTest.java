/*
 * Checks that AlertDialogSender shows a CustomAlertDialog for a host fragment when given a message
 * with the what value 2 and a bundle holding the text, button label, id and tag. The dialog is
 * added under the bundle's tag with the host as its target fragment. Pressing its positive button
 * hands the bundle's id back to the host through CustomAlertDialog.DialogEventListener.
 */
package jp.co.belnovan.android.watashimove2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The alert dialogs that AlertDialogSender shows for a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogSenderTest {

    /**
     * Host keeps the id passed to the positive-button callback. Its start value of -1 cannot be
     * mistaken for the id 7 that the test sends.
     */
    public static class Host extends Fragment implements CustomAlertDialog.DialogEventListener {
        int clicked = -1;

        @Override public void onClickPositiveButton(int id) { clicked = id; }
        @Override public void onClickNegativeButton(int id) { }
        @Override public void onDismiss(int id) { }
    }

    @Test
    public void fragmentRequestShowsDialogAnsweringTheFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Host host = new Host();
        // commitNow adds the host at once, so it is attached to the activity before the dialog is
        // requested for it.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        Bundle bundle = new Bundle();
        bundle.putString("content_text", "保存しました");
        bundle.putString("ok_button_text", "OK");
        bundle.putInt("id", 7);
        bundle.putString("TAG", "notice");

        AlertDialogSender sender = new AlertDialogSender();
        sender.setFragment(host);
        sender.sendMessage(2, bundle);
        // Idling the main looper runs whatever the sender and the fragment manager have queued, so
        // the dialog exists before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        CustomAlertDialog shown = (CustomAlertDialog) activity.getSupportFragmentManager().findFragmentByTag("notice");
        assertSame(host, shown.getTargetFragment());
        ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so that any queued handling of the click has reached the host before clicked
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, host.clicked);
    }
}

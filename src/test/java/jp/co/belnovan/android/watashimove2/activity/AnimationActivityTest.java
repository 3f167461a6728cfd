/*
 * Checks AnimationActivity when it is opened with a plain intent. Its image holds a frame
 * animation with at least one frame, and the screen is still open right after setup. After the
 * main looper's clock moves on 5 seconds, the screen is finishing and the step_animation view is
 * gone.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;

/**
 * The goal-reached animation that the top screen opens: it plays its frames once and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationActivityTest {

    @Test
    public void goalAnimationPlaysOnceAndCloses() {
        // The top screen starts it for a result with a plain intent.
        Activity animation = Robolectric.buildActivity(AnimationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnimationActivity.class)).setup().get();
        ImageView image = animation.findViewById(R.id.goal_step_image);
        assertTrue(image.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) image.getDrawable()).getNumberOfFrames() > 0);
        assertFalse(animation.isFinishing());

        // Moving the looper's clock on runs every post delayed by up to 5 seconds. The screen must
        // therefore schedule its close within that time for the test to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(animation.isFinishing());
        assertTrue(animation.findViewById(R.id.step_animation).getVisibility() == View.GONE);
    }
}

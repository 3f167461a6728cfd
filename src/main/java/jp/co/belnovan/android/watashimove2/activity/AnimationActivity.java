/*
 * Shows a one-shot goal-step animation over the activity_animation layout, then closes the
 * activity when the animation ends. onCreate makes the step_animation overlay visible and brings
 * it to the front. It wraps the animation_goalstep frame animation in a TimedAnimationDrawable,
 * puts it in goal_step_image and starts it. The end listener hides the overlay, clears the image,
 * shows the goal-step button image found in a view inflated from fragment_main, and calls finish.
 * The other lifecycle methods only log around their super calls.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.view.TimedAnimationDrawable;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * アニメーションActivity.
 *
 */
public class AnimationActivity extends Activity {
    /** ログ出力用TAG. */
	private static final String TAG =
            AnimationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation);

        LayoutInflater inflater =
                (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated on its own, apart from the activity's content, and declared final so the
        // anonymous end listener can capture it and look up the goal-step button image in it.
        final View settingview = inflater.inflate(R.layout.fragment_main, null);
        final LinearLayout stepAnimationLayout = (LinearLayout) findViewById(R.id.step_animation);
        final ImageView goalStepImage = (ImageView) findViewById(R.id.goal_step_image);

        // The overlay is shown and raised above its sibling views before the animation starts, so
        // the frames are not drawn behind other content.
        stepAnimationLayout.setVisibility(View.VISIBLE);
        stepAnimationLayout.bringToFront();

        // The cast holds only while animation_goalstep is an animation-list drawable; any other
        // drawable type throws ClassCastException here.
        AnimationDrawable animationDrawable =
                (AnimationDrawable) ResourcesCompat.getDrawable(
                        AnimationActivity.this.getResources(), R.drawable.animation_goalstep, null);
        TimedAnimationDrawable anime = new TimedAnimationDrawable(animationDrawable);
        anime.setEndListener(new TimedAnimationDrawable.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                LinearLayout stepAnimationLayout =
                        (LinearLayout) findViewById(R.id.step_animation);
                ImageView goalStepImage =
                        (ImageView) findViewById(R.id.goal_step_image);
                ImageView goalStepImageButton =
                        (ImageView) settingview.findViewById(R.id.goalstep_button_image);
                stepAnimationLayout.setVisibility(View.GONE);
                // Clearing the drawable detaches the finished animation from the image view before
                // the activity finishes.
                goalStepImage.setImageDrawable(null);
                goalStepImageButton.setVisibility(View.VISIBLE);
                finish();
                Logger.logDetail(TAG, "AnimationEndEvent:", "True");
            }
        });
        goalStepImage.setImageDrawable(anime);
        anime.start();

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    protected void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        Logger.logDetail(TAG, "onStop", "END");
    }
}

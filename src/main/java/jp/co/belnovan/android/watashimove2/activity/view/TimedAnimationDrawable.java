/*
 * Copies an AnimationDrawable so it can report its total frame time and call a listener once that
 * time has passed after start. The constructor copies each frame and duration from the given
 * drawable. start posts the end callback, delayed by getTotalDuration, on a Handler bound to the
 * constructing thread's Looper.
 */
package jp.co.belnovan.android.watashimove2.activity.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * AnimationDrawableの再生時間を取得可能にしたクラス
 *
 */
public class TimedAnimationDrawable extends AnimationDrawable {
    /** 遅延処理用Handler */
    private Handler handler = new Handler(Looper.myLooper());

    /** 終了を通知するリスナー */
    private OnAnimationEndListener endListener;

    /**
     * コンストラクタ<br>
     *
     * @param originalDrawable
     *            オリジナルのDrawable
     */
    public TimedAnimationDrawable(AnimationDrawable originalDrawable) {
        int numFrames = originalDrawable.getNumberOfFrames();
        for (int i = 0; i < numFrames; i++) {
            this.addFrame(originalDrawable.getFrame(i),
                    originalDrawable.getDuration(i));
        }
    }

    /**
     * 設定されたフレーム時間の合計を返す
     *
     * @return フレーム時間の合計
     */
    public long getTotalDuration() {
        int duration = 0;

        for (int i = 0; i < this.getNumberOfFrames(); i++) {
            // Frames of 100, 100 and 200 ms sum to 400 ms.
            duration += this.getDuration(i);
        }

        return duration;
    }


    /**
     * 終了時処理リスナーを設定する
     *
     * @param listener
     *            OnAnimationEndListener
     */
    public void setEndListener(OnAnimationEndListener listener) {
        endListener = listener;
    }

    /**
     * アニメーションを開始する（上書きメソッド）<br>
     * リスナーが指定されている場合、全フレーム再生後に遅延呼び出しを行う。
     */
    @Override
    public void start() {
        super.start();

        if (endListener != null) {
            // Posted once per start call, after one pass of the frames, whether or not the
            // animation loops.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endListener.onAnimationEnd();
                }
            }, getTotalDuration());
        }

    }

    /**
     * アニメーションの終了を通知するリスナー
     *
     */
    public interface OnAnimationEndListener {
        public void onAnimationEnd();
    }
}

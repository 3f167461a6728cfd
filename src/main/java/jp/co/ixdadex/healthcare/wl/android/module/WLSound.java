/*
 * Lazily created singleton that loads the two clips named in soundFiles from the assets folder
 * into a SoundPool, then plays them by index at a volume taken from the ringer stream. getInstance
 * builds it with a Context on the first call only. play records the stream id for each index, and
 * stop, stopAll and dispose use those ids. dispose stops and unloads the clips, releases the pool
 * and clears the singleton, so the next getInstance builds a fresh one.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;

/**
 * 個人向け製品用 クライアント側モジュール
 *
 */
public final class WLSound {

    /* ========================
     * インスタンス
     * ======================== */
    private static WLSound instance;

    /* ========================
     * サウンドファイル指定
     * ======================== */
    private final static String[]   soundFiles = { "ng.wav", "ok.wav" };
    /**
     * Prefixed to each file name, giving asset paths such as "sound/ok.wav".
     */
    private final static String     soundDir = "sound/";

    /**
     * These are indices into soundFiles: 0 selects ng.wav and 1 selects ok.wav, so the array order
     * must match them.
     */
    public final static int  TYPE_FAILED = 0;
    public final static int  TYPE_SUCCESS = 1;

    /* ========================
     * インスタンス変数
     * ======================== */
    private SoundPool soundPool = null;       /* サウンドプール */
    private AssetManager assets = null;      /* 音源ファイル */
    /**
     * Parallel to soundFiles and filled by SoundPool.load in the constructor.
     */
    private int[] soundIds = null;    /* サウンドID */
    /**
     * An entry of 0 means no stream is recorded for that index, and the stop paths skip it.
     */
    private int[] streamIds = null;   /* ストリームID */
    private AudioManager audioManager = null; /* オーディオ管理 */

    /**
     * ( SINGLETONクラスの為 ) プライベートコンストラクタ
     *
     * @param context
     */
    private WLSound(Context context) {
        super();

        LogHelper.log("sound constructor");

        //////////////////////////////////////////////////////
        // サウンドファイルロード
        //////////////////////////////////////////////////////
        // サウンドプール作成
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Before Android P, the legacy constructor is used on the music stream. The stream
            // limit equals the clip count, here 2.
            soundPool = new SoundPool(soundFiles.length, AudioManager.STREAM_MUSIC, 0);
        }
        else {
            // From Android P on, the pool is built with notification and speech attributes instead
            // of a stream type.
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(soundFiles.length)
                    .build();
        }

        // サウンドID/ストリームID配列を生成
        soundIds = new int[soundFiles.length];
        streamIds = new int[soundFiles.length];

        // オーディオマネコンテキスト取得
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // ファイルロード
        assets = context.getAssets();
        for (int i = 0; i < soundFiles.length; i++) {
            AssetFileDescriptor spFile = null;
            try {
                spFile = assets.openFd(soundDir + soundFiles[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // サウンドプールに登録。優先度１
            soundIds[i] = soundPool.load(spFile, 1);
            try {
                spFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * インスタンス の取得
     *
     * @return
     */
    synchronized public static WLSound getInstance(Context context) {

        LogHelper.log("sound instance: ins=" + instance);
        // The check runs inside the synchronized method, so two threads cannot both create an
        // instance. On later calls the context argument is ignored.
        if (instance == null) {
            // サウンドクラスのインスタンス作成( 一応 )
            instance = new WLSound(context);
        }

        return instance;
    }

    /**
     * クローズ処理
     */
    public void dispose() {

        // Every LogHelper call in this class is a no-op.
        LogHelper.log("sound dispose : sid=" + soundIds + ", p=" + soundPool + ", stid=" + streamIds);
        // サウンドプールをクローズ

        if (soundPool != null)
        {
            for (int i = 0; i < soundFiles.length; i++) {
                // ストリームが再生中なら停止する
                if ((streamIds != null) && (streamIds[i] != 0)) {
                    // Only a stream id recorded by play is stopped.
                    soundPool.stop(streamIds[i]);
                }
                // サウンドIDが生きているのならアンロードしておく
                if ((soundIds != null) && (! soundPool.unload(soundIds[i]))) {
                    LogHelper.log("sound id is previously unloaded");
                }
            }
            // サウンドプールを解放
            soundPool.release();
            // With a null pool, play, stop and stopAll skip the SoundPool calls.
            soundPool = null;
        }
        // 配列を解放
        soundIds = null;
        // Clearing the arrays and the static instance means this object goes quiet, and a new
        // getInstance builds a fresh pool.
        streamIds = null;

        // インスタンスを無効化
        instance = null;
    }

    /**
     * 再生
     *  - ループ再生などを行う場合は、ストリームIDを保持しておく事
     *
     * @param soundIndex
     */
    public  void  play(int soundIndex) {

        // Indices outside 0 to 1 are ignored silently.
        LogHelper.log("sound play : sid=" + soundIds + ", p=" + soundPool);

        // サウンド本体対象とPoolが生きているかを確認した上でポリシーに従い再生
        if ((soundIndex >= 0) && (soundFiles.length > soundIndex)) {

            // 最大音量に対する現在のボリュームから音量を決定
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // Volume is the ring-stream ratio. For example, current 5 of max 7 gives 5/7 ≈ 0.714
            // on both channels, and a current volume of 0 gives silence.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

            float volume;
            // または消音とする ( ミュート )
            if ((currentVolume > 0) && (maxVolume > 0)) {
                // 音量の設定( 0.0～1.0 )
                // 0 で最小、1で最大
                volume = (float)currentVolume / (float)maxVolume;
            } else {
                volume = (float)0.0;
            }

            // Guards against playing after dispose has cleared the pool and the ids.
            if ((soundIds != null) && (soundPool != null)) {
                // 第4引数 priority priorityは 0 が最低。
                streamIds[soundIndex] = soundPool.play(
                    soundIds[soundIndex], volume, volume, 0, 0, 1);
                // The arguments after volume are priority 0, loop 0 (play once) and rate 1 (normal
                // speed). Only the latest stream id per index is kept, so replaying overwrites the
                // earlier id.
                LogHelper.log("sound play : stid=" + streamIds[soundIndex]);
            }
        }
    }

    /**
     * 停止
     *
     * @param soundIndex
     */
    public  void  stop(int soundIndex) {

        LogHelper.log("sound stop : stid=" + streamIds + ", p=" + soundPool);

        // サウンド本体対象とPoolが生きているかを確認した上でポリシーに従い停止
        if ((soundIndex >= 0) && (soundFiles.length > soundIndex)) {
            // The same liveness checks as in play, plus a nonzero stream id.
            if ((streamIds != null) && (streamIds[soundIndex] != 0) && (soundPool != null)) {
                // ストリーム停止
                soundPool.stop(streamIds[soundIndex]);
            }
        }
    }

    /**
     * すべて停止
     *
     */
    public  void  stopAll() {

        LogHelper.log("sound stopAll : stid=" + streamIds + ", p=" + soundPool);

        // サウンド全て対象とPoolが生きているかを確認した上でポリシーに従い停止
        for (int i = 0; i < soundFiles.length; i++) {
            // ストリーム停止対象が有効かを確認した上で停止する
            if ((streamIds != null) && (streamIds[i] != 0) && (soundPool != null)) {
                // ストリーム停止
                LogHelper.log("stid=" + streamIds[i]);
                // Applies the single-stop checks to each index in turn.
                soundPool.stop(streamIds[i]);
            }
        }
    }

}

/*
 * Singleton that binds the app to the Felica service and passes the bound Felica object, with the
 * stored context, to WLFelicaDevImpl. setContext must come first, because connect and disconnect
 * throw when no context is set and stopService uses it. connect only issues the bind request and
 * sets bound. connected turns true later, when Android calls onServiceConnected, and isConnected
 * reports that flag. disconnect unbinds and clears both flags itself. onServiceDisconnected clears
 * the handle in WLFelicaDevImpl and the connected flag.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.felicanetworks.mfc.Felica;

/**
 * Feliccaサービス接続を行うクラス
 */
class WLFelicaServiceConnection implements ServiceConnection {

    private static final WLFelicaServiceConnection instance = new WLFelicaServiceConnection();

    /**
     * Shared by every method. It stays null until setContext is called.
     */
    private Context context = null;
    /**
     * Set only by onServiceConnected. Cleared by onServiceDisconnected and disconnect.
     */
    private boolean connected = false;
    /**
     * True once bindService has accepted the request. It is the flag disconnect checks before
     * unbinding.
     */
    private boolean bound = false;

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static WLFelicaServiceConnection getInstance() {
        return instance;
    }

    /**
     * コンストラクタ
     * シングルトン化するため、インスタンスは一つだけ作る
     */
    private WLFelicaServiceConnection() {
    }

    /**
     * サービス接続する
     */
    public void connect() throws Exception {

        // サービス接続のためにはContextが必要
        if (context == null) {
            LogHelper.log("==== connect context is null");
            throw new Exception("connect error:Context is not set.");
        }
        // すでに接続処理が開始済みであるか判定
        if (connected == true) {
            LogHelper.log("==== connect already connected");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, Felica.class);

        // A false return means the service could not be bound. It is turned into an exception, and
        // bound stays false.
        if (! context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            LogHelper.log("==== connect bindService failed");
            throw new Exception("connect error:Context#bindService() failed.");
        }
        // The bind is now pending, so isConnected still returns false until the callback arrives.
        bound = true;
    }

    /**
     * サービス接続を切る
     */
    public void disconnect() throws Exception {

        if (context == null) {

            LogHelper.log("==== disconnect context is null");
            throw new Exception("connect error:Context is not set.");
        }

        // With no bind in place, disconnect does nothing, so repeated calls return quietly.
        if (bound == false) {
            LogHelper.log("==== disconnect already disconnected");
            return;
        }
        context.unbindService(this);
        // unbindService does not trigger onServiceDisconnected, so the flags are cleared here.
        bound = false;
        connected = false;
    }

    /**
     * サービス接続中か判定
     *
     * @return 判定結果
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * 端末との接続が行われた時点で呼び出されるサービス接続のコールバック
     * シングルトンなので、FeliccaサービスやWLFelicaDevImplもシングルトンに作成する
     *
     * @param name
     * @param service
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        Felica felica;
        // The intent targets the Felica class, so the binder is cast to Felica.LocalBinder to
        // reach the service object.
        felica = ((Felica.LocalBinder) service).getInstance();
        // Hands over the same context that was used for binding.
        WLFelicaDevImpl.getInstance().setFelica(felica, context);
        this.connected = true;
    }

    /**
     * 端末との接続が切れたタイミングで呼び出されるサービス接続のコールバック
     *
     * @param name
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

        // Both values are nulled so that WLFelicaDevImpl stops holding the lost service.
        WLFelicaDevImpl.getInstance().setFelica(null, null);
        this.connected = false;
    }

    /**
     * コンテキストを設定
     *
     * @param context
     */
    public void setContext(Context context) {
        // Not checked for null. Passing null makes later connect and disconnect calls throw.
        this.context = context;
    }

    /**
     * サービス自身を終了させる
     */
    public void stopService() {

        Intent intent = new Intent(context, Felica.class);
        context.stopService(intent);
    }
}

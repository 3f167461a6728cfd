/*
 * Serves as a singleton front end that works out how the handset reads cards: through a FeliCa
 * service, through NFC-F, or not at all. It keeps the FeliCa service connection and NFC foreground
 * dispatch in step with the host Activity's resume and pause, and starts activation, cancellation,
 * registration and upload jobs on their own threads. getInstance either builds the single instance
 * or swaps in a new Context and Intent; both are held statically and shared with
 * FelicaDataDownloader. activate, cancelRegistEquipment, registEquipment and uploadVitalData each
 * send event (-1, 19) to the listener while running is set; otherwise they set active and running
 * and start a task thread. interrupt clears active and disables the device.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Timer;

/**
* <p>登録、送信作業を行うクラス</p>
*
* <p>機器登録、送信作業に関するメインクラスです。<br>各種登録、送信作業及び端末依存処理(FeliCa/NFCの判定)を行います。<br> インスタンスを取得する為にはContextとIntentのインスタンスが必要です
* <p>シングルトンクラス</p>
*/

public class WLEquipment {
    private final int timeoutSeconds = 120;
	/**
	 * Asset opened by loadProperties; its values are hex strings that readProperty decrypts on
	 * each read.
	 */
	private final String propertiesFileName = "wlapp.properties";
	/**
	 * Static, so the loaded entries belong to the class rather than the instance, and readProperty
	 * can be called without one.
	 */
	private static Properties properties = new Properties();

    /**
     * Cleared on every startPolling; otherwise changed only through setStopped and read through
     * isStopped.
     */
    private boolean stopped;

    /**
     *  登録・送信処理中フラグ
     */
    boolean running;

    /**
     *  処理継続フラグ(中断時にfalse)
     */
    boolean active;

    /**
     * Set to the FelicaDataDownloader singleton and cast back to it for setScanNum and setDevice,
     * so it must hold that type; finalizeDeviceService nulls it and enableForegroundDispatch
     * reassigns it for FeliCa.
     */
    EquipmentBase device;
    /**
     * Static with intent, so every getInstance call replaces the pair for the existing instance as
     * well as for later static use.
     */
    static Context context;
    static Intent intent;

    /**
     * Built once in the constructor with the first Context; interrupt resets its connection.
     */
    ServerSyncClient deviceController;
    private WLSequenceListener eventListener;
    /**
     * Timer and pollTask are created lazily by startPolling and dropped by stopPolling.
     */
    private Timer timer;
    private TimeoutTask pollTask;

    /**
     * Holds a DEVICE_KIND_* value or the starting 0 from detectDeviceKind; it is refreshed by
     * enableForegroundDispatch and getDeviceKind, and it selects the NFC or FeliCa branch in most
     * lifecycle methods.
     */
    int deviceKind;

    //Sound object
    WLSound sound = null;


    private static WLEquipment instance;

    /**
     * These four values are exactly the range 0 to 3 that uploadVitalData accepts.
     */
    public static final int CACHE_MODE_NONE = 0;
    public static final int CACHE_MODE_WRITE = 1;
    public static final int CACHE_MODE_READ = 2;
    public static final int CACHE_MODE_NONE_CONTINUE = 3;

	/**
	 * Sound OFF Setting
	 */
	public static final int PLAY_SOUND_ATTR_OFF = 0;
	/**
	 * Sound ON Setting
	 */
	public static final int PLAY_SOUND_ATTR_ON  = 1;


	/**

	 * Device Default Setting
	 */
	public static final int REGIST_TYPE_NORMAL    = 0;
	/**
	 * Add the device which has not been registered
	 */
	public static final int REGIST_TYPE_CONTINUE  = 1;

	/**
	 * Application ID None
	 */
	public static final int APPLICATION_ID_NONE     = 0;

	/**
	 * DeviceKindFelica device
	 */
	public static final int DEVICE_KIND_FELICA                = 1;
	/**
	 * DeviceKindNFC device
	 */
	public static final int DEVICE_KIND_NFC                   = 2;
	/**
	 * NFC device and when NFC is disabled
	 */
	public static final int DEVICE_KIND_NFC_DISABLED          = 3;
	/**
	 * not FeliCa/NFC devices
	 */
	public static final int DEVICE_KIND_FELICA_UNSUPPORTED  = 4;
	/**
	 * Old FeliCa devices
	 */
	public static final int DEVICE_KIND_FELICA_NOT_COMPATIBLE = 5;

	/**
	 * Attribute type specifies a FeliCa polling count.
	 */
	public static final int ATTR_FELICA_SCAN_NUM             = 1;

	/**
	 * Attribute type specifies a BLE/NFC polling count.
	 */
	public static final int ATTR_BLENFC_SCAN_NUM             = 2;



    /**
     * VERSION
     */
	static String version;



/**
* <p>本クラスインスタンス取得メソッド</p>
*
* <p>本クラスインスタンスを取得する。<br>既にインスタンスが存在する場合はContextとIntentを差し替える。</p>
* <p>第一引数または第二引数でnullが渡された場合はNullPointerExceptionとなる。</p>
*
* @return 本クラスインスタンス
* @param context
android.content.Contextインスタンス
* @param intent
android.content.Intentインスタンス
* @see android.content.Context
* @see android.content.Intent
*/
	public static WLEquipment getInstance(Context context, Intent intent) {

		// The null checks come before anything else, so a null argument never replaces the stored
		// Context or Intent.
		if(context == null ) {
			throw new NullPointerException("context is null");
		} else if(intent == null ) {
			throw new NullPointerException("intent is null");
		} else if(instance == null) {
			instance = new WLEquipment(context, intent);
		} else {
			WLEquipment.context = context;
			WLEquipment.intent  = intent;
			// The new pair is applied to the downloader through its setters as well, so it uses
			// the same Context and Intent as this class.
			FelicaDataDownloader.getInstance(context, intent).setContext(context);
			FelicaDataDownloader.getInstance(context, intent).setIntent(intent);
		}

		return instance;
	}

	/**
	 * Loads the properties file from the assets
	 */
	private void loadProperties() {
		InputStream inputStream = null;
		try {
		    // Reads the static context, so the constructor must assign it before this runs.
		    AssetManager assetMgr = context.getResources().getAssets();
			inputStream = assetMgr.open(propertiesFileName);
			properties.load(inputStream);
		} catch (IOException e) {
			// On a read failure the table stays without entries, so readProperty returns "" for
			// every key.
			LogHelper.log("IP:1:" + e);
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			} catch(Exception e) {
				LogHelper.log("IP:2:" + e);
			}
		}
	}

	/**
	 * Reads and decrypts a property value from the properties file
	 */
	static String readProperty(String key) {
	    // Never returns null: a missing key, an empty value or a decryption failure all yield "".
	    String readValue = properties.getProperty(key);
	    if(readValue != null && !readValue.equals("")){
	        try {
                CryptoHelper cryptHelper = new CryptoHelper();
                readValue = cryptHelper.decryptHex(readValue);
            } catch(Throwable t) {
                LogHelper.log("GP:1:" + t);
                readValue = "";
            }
	    } else {
	        readValue = "";
	    }

		return readValue;
	}


	/**
	 * WLSequenceListenerへイベントを通知する。
	 */
	    final void sendEvent(final int sequence, final int result) {
        this.sendEventWithMessage(sequence, result, null);
    }

    final void sendEventWithMessage(final int sequence, final int result, final String message) {
		// A new notifier is made for each event around whatever listener is set at that moment, so
		// a setEventListener call takes effect on the next event.
		SequenceNotifier notifier = new SequenceNotifier(this.eventListener);
		notifier.notifySequenceAction(sequence, result, message);
	}

	void setStopped(final boolean stopped) {
	    this.stopped = stopped;
	}

	final boolean isStopped() {
	    return this.stopped;
	}

	final void reconnectFelicaService() {
		// Only a FeliCa device is reconnected; disconnect and service-stop errors are logged and
		// ignored, so the reconnect with the current Context is always attempted, and a failed
		// connect is only logged, unlike connectFelicaService.
		if(this.deviceKind == WLEquipment.DEVICE_KIND_FELICA) {
			//reconnect to FeliCa Service
			WLFelicaServiceConnection api = WLFelicaServiceConnection.getInstance();
			try {
				api.disconnect();
				api.stopService();
			} catch(Throwable t) {
			    LogHelper.log("Re-Connect disconnect failure");
			}
			try {
				//再接続
	            api.setContext(WLEquipment.context);
				api.connect();
			} catch(Throwable t) {
				LogHelper.log("Re-Connect connect failure");
			}
		}
	}


	final void startPolling(){

		// stopPolling must run before the next startPolling: a TimerTask can be scheduled only
		// once, and stopPolling nulls both fields so fresh ones are built here.
		if(this.timer == null) {
			// The daemon timer thread does not keep the process alive on its own.
			this.timer = new Timer(true);
		}
		if(this.pollTask == null) {
	        this.pollTask = new TimeoutTask(this);
	    }

		this.setStopped(false);
		// First run is immediate, then each run starts 1000 ms after the previous one ends.
		this.timer.schedule(this.pollTask, 0, 1000);
	}

	final void stopPolling() {
		// stop Timer
		if(this.pollTask != null) {
			// The task is cancelled before the timer, and both are nulled so the next startPolling
			// does not reuse a cancelled object.
			this.pollTask.cancel();
			this.pollTask = null;
		}

		if(this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}


	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param intent
	 */
	private WLEquipment(Context context, Intent intent) {
		// Both statics are set first because loadProperties, detectDeviceKind and ServerSyncClient
		// all read them.
		WLEquipment.context = context;
		WLEquipment.intent  = intent;
		this.eventListener = null;
		this.active = true;
		this.running = false;

		// Load Properties
		loadProperties();

		//Version
		version = readProperty("version");

		// Device kind detect
		this.deviceController = new ServerSyncClient(WLEquipment.context);
        // Detection must come before connectFelicaService, which only connects when the kind is
        // DEVICE_KIND_FELICA.
        this.deviceKind = detectDeviceKind();

	    // connect to FeliCa Service
	    connectFelicaService();

		//Create the Dependent class object
		this.device = FelicaDataDownloader.getInstance(context, intent); //Create object
		// The downloader is given the detected kind; both scan counts then default to 1.
		this.device.onEvent(deviceKind);
		((FelicaDataDownloader)this.device).setScanNum(ATTR_FELICA_SCAN_NUM, 1);
        ((FelicaDataDownloader)this.device).setScanNum(ATTR_BLENFC_SCAN_NUM, 1);

	}

	/**
	 * 端末タイプ判定処理
	 */
	private int detectDeviceKind() {
		// 0 matches none of the DEVICE_KIND constants.
		int deviceKind = 0;
		//接続デバイス判断（NFC or FeliCa or FeliCa接続不可能 or FeliCa未サポート or FeliCa未接続）
		if(Build.VERSION.SDK_INT < 28) {
			// Below API 28 the kind comes from the version code of the com.felicanetworks.mfc
			// package.
			LogHelper.log("getDeviceObjKind OS < 9.0");
            PackageManager packageManager = WLEquipment.context.getPackageManager();
            PackageInfo packageInfo = null;
            int versionCode = 0;
            try {
                // If the package is not installed, getPackageInfo throws; the catch turns that
                // into version code 0.
                packageInfo = packageManager.getPackageInfo("com.felicanetworks.mfc", PackageManager.GET_META_DATA);
                versionCode = packageInfo.versionCode;
            } catch(Throwable t) {
                LogHelper.log("GDOK:3:" + t);
                versionCode = 0;
            }

            // Example: not installed gives 0 and DEVICE_KIND_FELICA_UNSUPPORTED (4); version code
            // 102 gives DEVICE_KIND_FELICA_NOT_COMPATIBLE (5); 103 or more gives
            // DEVICE_KIND_FELICA (1).
            if(versionCode == 0) {
            	deviceKind = WLEquipment.DEVICE_KIND_FELICA_UNSUPPORTED;
            } else if (versionCode <= 102) {
            	deviceKind = WLEquipment.DEVICE_KIND_FELICA_NOT_COMPATIBLE;
            } else {
            	deviceKind = WLEquipment.DEVICE_KIND_FELICA;
            }
		} else {
	        LogHelper.log("getDeviceObjKind OS >= 9.0");
            // From API 28 the kind is whatever WLFelicaDevImpl.isSupported returns.
            deviceKind = WLFelicaDevImpl.isSupported(WLEquipment.context);
		}

		//FeliCaでオブジェクトが作られていない場合、NFC判定を行う
		if(deviceKind != WLEquipment.DEVICE_KIND_FELICA) {
	        // NFC is probed only when FeliCa was not chosen; NfcAdapter is reached through
	        // reflection.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) { //API Level 10以上の場合のみNFC判定を行う
	    		try {
	    	        //接続されているデバイスがNFCの場合
	    		    Class<?> classNfcAdapter = Class.forName("android.nfc.NfcAdapter");
	    		    Method getDefaultAdapter = classNfcAdapter.getMethod("getDefaultAdapter", Context.class);
	    		    Object nfcadapter = null;
	    		    Object nfcEnabled = null;
	    		    Method isEnabledMethod;
	                if(getDefaultAdapter != null){
	                    // getDefaultAdapter is static, so Method.invoke ignores the class object
	                    // passed as receiver.
	                    nfcadapter = getDefaultAdapter.invoke(classNfcAdapter, WLEquipment.context);
	                    if(nfcadapter != null){
	                        isEnabledMethod = nfcadapter.getClass().getMethod("isEnabled" );
	                        if(isEnabledMethod != null){
	                            nfcEnabled = isEnabledMethod.invoke(nfcadapter);
	                        }
	                    }
	                }

	                boolean hasNfcFeature =  WLEquipment.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
                    // Example: an adapter that is enabled gives DEVICE_KIND_NFC (2); an adapter
                    // that is off, or no adapter, on a device with the NFC feature gives
                    // DEVICE_KIND_NFC_DISABLED (3); otherwise the FeliCa-stage value is kept.
                    if(nfcadapter != null && (Boolean)nfcEnabled) {
                        deviceKind = WLEquipment.DEVICE_KIND_NFC;
                    } else if (hasNfcFeature) {
                    	deviceKind = WLEquipment.DEVICE_KIND_NFC_DISABLED;
                    }
	    		} catch(Throwable t){
	    	        LogHelper.log("GDOK:2:" + t);
	    		}
	        }
		}
		LogHelper.log("DEVICE KIND = " + deviceKind);

		return deviceKind;
	}

	private void connectFelicaService() {
        // Only a FeliCa device connects. On failure the error is logged, a disconnect is
        // attempted, and IllegalStateException is thrown; if the disconnect also fails, its
        // exception replaces the connection-failure one.
        if (this.deviceKind == WLEquipment.DEVICE_KIND_FELICA) {
            // connect to FeliCa Service
            WLFelicaServiceConnection api = WLFelicaServiceConnection.getInstance();
            try {
                api.setContext(WLEquipment.context);
                api.connect();
            } catch (Throwable t) {
                try {
                    LogHelper.log("IDS:1:" + t);
                    throw new IllegalStateException("FelicaService connection failure");
                } finally {
                    // 接続失敗時は切断する
                    try {
                        api.disconnect();
                    } catch (Exception e) {
                        LogHelper.log("IDS:2:" + e);
                        throw new IllegalStateException("FelicaService disconnect failure");
                    }
                }
            }
        }
	}

/**
* <p>活性化メソッド</p>
*
* <p>ユーザIDとパスワードで活性化処理を別スレッドで開始する。<br>処理中の場合はWLSequenceListenerへイベントを通知する。</p>
*
* @exception NullPointerException idまたはpwがnullの場合
* @exception IllegalArgumentException idまたはpwの長さ、文字種が不正な場合
*
* @param id
ユーザID
* @param pw
パスワード
* @see WLSequenceListener
*/
	public void activate(final String id, final String pw) {
		// Checks run in order: null, length, characters, busy. Example: id "ab" fails on length,
		// and the 10-character id "user name" fails on its space.
		if(id == null) {
			throw new NullPointerException("id is null");
		} else if(pw == null) {
			throw new NullPointerException("pw is null");
		} else if(4 > id.length() || id.length() > 16) {
			throw new IllegalArgumentException("id is invalid length");
		} else if(8 > pw.length() || pw.length() > 20) {
			throw new IllegalArgumentException("pw is invalid length");
		} else if(!id.matches("^[0-9a-zA-Z_\\-@\\.]+$")) {
			throw new IllegalArgumentException("id has illegal character");
		} else if(!pw.matches("^[0-9a-zA-Z]+$")) {
			throw new IllegalArgumentException("pw has illegal character");
		} else if(isRunning()) {
            // While a job runs, the listener gets sequence -1 and result 19, and nothing is
            // started.
            this.sendEvent(-1, 19);

		} else {
			// The device is re-enabled in case interrupt disabled it, and the flags are set before
			// the thread starts so an immediate second call already sees running.
			if(this.device != null) {
				this.device.setEnabled(true);
			}
			this.active = true;
			this.running = true;
            Thread th = new Thread(new RegistrationTask(this, id, pw));
            th.start();
		}
	}

	/**
	 * Device registration cancellation
	 */
	public void cancelRegistEquipment() {
		// Same busy rule as activate: a running job yields event (-1, 19) instead of a second
		// thread.
		if(isRunning()) {
            this.sendEvent(-1, 19);

		} else {
			if(this.device != null) {
				this.device.setEnabled(true);
			}
			this.active = true;
			this.running = true;
			Thread th = new Thread(new CancelRegistTask(this));
			th.start();
		}
	}

	/**
	 * This method is executed when the Intent of Activity has been changed.
	 *
	 * @param intent Intent
	 * @return true success false fail
	 */
	public boolean changeIntent( Intent intent ) {
		// The intent argument shadows the static field and is not stored; for any kind other than
		// DEVICE_KIND_NFC the method returns false at once.
		boolean ret = false;
		// If you use the NFC
		if(this.deviceKind == WLEquipment.DEVICE_KIND_NFC) {
		    //get Tag object from intent object
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if(tag == null) {
            	return ret;
            }
            String[] techList = tag.getTechList();
            // The first tech entry equal to the NfcF class name binds that tag to the downloader
            // and returns true; a tag without NfcF returns false.
            for(String tech : techList) {
        		if(NfcF.class.getName().equals(tech)) {
        			//set Tag to device
        			((FelicaDataDownloader)this.device).setDevice(this.deviceKind
        			        , NfcF.get(tag) );
        			ret = true;
                    break;
                } else {
                	ret = false;
                }
            }
		}
		return ret;
	}

/**
* <p>フィールド離脱処理メソッド</p>
*
* <p>onPauseメソッド内でこのフィールド離脱処理メソッドをキックする。<br></p>
* <p>サウンドを停止し、NFCの受信またはFeliCaの接続を終了する。</p>
*
* @param activity
android.app.Activityインスタンス
* @see android.app.Activity
*/
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public void disableForegroundDispatch(final Activity activity) {
		//sound single stop
	    this.sound.stopAll();
		// Undoes the keep-screen-on flag set on resume; the sound call above needs
		// enableForegroundDispatch to have run first, because sound is assigned only there.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(this.deviceKind == WLEquipment.DEVICE_KIND_NFC) {
			//Disabled NFC reception
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(WLEquipment.context);
			// This branch runs only when detection found an enabled adapter, which
			// getDefaultAdapter returns here.
			adapter.disableForegroundDispatch(activity);
		} else if (this.deviceKind == WLEquipment.DEVICE_KIND_FELICA) {
	        try {
	            // interrupt runs first, so an ongoing job sees active false and a disabled device
	            // before the device is disconnected.
	            this.interrupt();
	            this.device.disconnect();
	        } catch(Throwable t) {
	            LogHelper.log("disableForegroundDispatch closeDevice t:" + t);
	        }
	        //cut FeliCa Service connection
	        try {
	            WLFelicaServiceConnection api = WLFelicaServiceConnection.getInstance();
	            api.disconnect();
	        } catch(Throwable t) {
	            LogHelper.log("FelicaService disconnect failure:" + t);
	        }
		}
	}

/**
* <p>フィールドアクセス開始時処理メソッド</p>
*
* <p>onResumeメソッド内でこのフィールドアクセス開始時処理メソッドをキックする。<br></p>
*
* @exception IllegalStateException FeliCaサービスとの接続に失敗した場合
*
* @param activity android.app.Activityインスタンス
* @see android.app.Activity
*/
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public void enableForegroundDispatch(final Activity activity) {
		// Sound Initialize
	    this.sound = WLSound.getInstance( context );

		// The screen stays on while reading, until disableForegroundDispatch clears the flag.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Device Kind Detect
		this.deviceKind = this.detectDeviceKind();
		// 接続デバイスがNFCの場合
		if(this.deviceKind == WLEquipment.DEVICE_KIND_NFC) {
			//CreateIntentFilter
			LogHelper.log("setDiscoveryDuration execution start");
			// Tag discovery is limited to the NfcF tech, so only NFC-F tags are dispatched to this
			// Activity while it is in the foreground.
			IntentFilter[] filters = new IntentFilter[] {
					new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
			};
			//CreateTechList
			String[][] techList = new String[][] {
					{
						NfcF.class.getName()
					}
			};
			//CreatePendingIntent
			PendingIntent pendingIntent = PendingIntent.getActivity(
					WLEquipment.context, 0, WLEquipment.intent, 0);

			//Receive NFC
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(WLEquipment.context);
			// The PendingIntent wraps the static intent, so a discovered tag is delivered through
			// it to the Activity.
			adapter.enableForegroundDispatch(
					activity, pendingIntent, filters, techList);
		} else if (this.deviceKind == WLEquipment.DEVICE_KIND_FELICA) {
			//接続デバイスがFeliCaの場合
			this.connectFelicaService();
			//Create the Dependent class object
			this.device = FelicaDataDownloader.getInstance(activity, activity.getIntent()); //オブジェクト生成
			// The downloader is re-fetched with the resuming Activity and its Intent, then told
			// the freshly detected kind.
			this.device.onEvent(this.deviceKind);
		}
	}


/**
* <p>デバイスサービス終了処理メソッド</p>
*
* <p>サウンドを解放し、FeliCaの場合はデバイスとFeliCaサービスの接続を切断する。</p>
*
* @exception IllegalStateException FeliCaサービスの切断に失敗した場合
*/
	public void finalizeDeviceService() {
		//Sound dispose
	    this.sound.dispose();

		// sound.dispose above needs enableForegroundDispatch to have run first. device is nulled
		// even when the service disconnect throws IllegalStateException, because of the finally
		// block.
		if(this.deviceKind == WLEquipment.DEVICE_KIND_FELICA) {
		    //サービス解放
		    WLFelicaServiceConnection api = WLFelicaServiceConnection.getInstance();
		    try {
		        this.device.disconnect();
		    } catch(Throwable t) {
		        LogHelper.log("FDS:1:" + t);
		    }

		    try {
		        api.disconnect();
		    } catch(Throwable t) {
                LogHelper.log("FDS:2:" + t);
		        throw new IllegalStateException("FelicaService disconnect failure");
		    } finally {
                this.device = null;
		    }
		    this.device = null;
		}
	}

/**
* <p>端末種別取得メソッド</p>
*
* <p>端末種別を判定して返す。</p>
*
* @return
NFC/FeliCaのタイプ
*
* @see #DEVICE_KIND_FELICA
* @see #DEVICE_KIND_NFC
* @see #DEVICE_KIND_NFC_DISABLED
* @see #DEVICE_KIND_FELICA_NOT_COMPATIBLE
* @see #DEVICE_KIND_FELICA_UNSUPPORTED
*/
	public int getDeviceKind() {
        // Each call re-detects the kind and overwrites the stored value, which changes the branch
        // later lifecycle calls and changeIntent take.
        this.deviceKind = this.detectDeviceKind();
        return this.deviceKind;
	}

/**
* <p>中断処理メソッド</p>
*
* <p>活性化処理、または登録処理を中断する時にキックする。<br></p>
*/
	public void interrupt() {
		// Only active is cleared here; running is left as it is, so new jobs stay refused until it
		// is reset.
		this.active = false;
		//Set the send and receive disabled
		if(this.device != null) {
			this.device.setEnabled(false);
		}
		//Reset SyncServerAPI
		if(this.deviceController != null){
			this.deviceController.resetConnection();
		}
	}
	/**
	 * <p>登録処理中フラグ取得メソッド</p>
	 *
	 * <p>処理中フラグを返す。<br>処理中はtrue</p>
	 *
	 * @return
	 * @see #activate
	 */
	public boolean isRunning() {
		return this.running;
	}

	/**
	 * <p>FeliCaサービス接続確立有無チェックメソッド</p>
	 *
	 * <p>FeliCaサービスと接続が確立しているかを返す。<br>接続中ならtrue</p>
	 *
	 * @return
	 */
	public boolean isFeliCaServiceConnected() {
        // Answers from the shared connection singleton, whatever this instance's device kind is.
        return WLFelicaServiceConnection.getInstance().isConnected();

    }

/**
* <p>機器登録処理メソッド</p>
*
* <p>機器登録処理を別スレッドで開始する。</p>
*
* @param registType 登録種別(REGIST_TYPE_NORMAL / REGIST_TYPE_CONTINUE)
* @see WLSequenceListener
*/
	public void registEquipment(final int registType) {
		// Sound defaults to on.
		registEquipment(registType, WLEquipment.PLAY_SOUND_ATTR_ON);
	}

/**
* <p>機器登録処理メソッド</p>
*
* <p>機器登録処理を別スレッドで開始する。</p>
 *
* @param registType 登録種別(REGIST_TYPE_NORMAL / REGIST_TYPE_CONTINUE)
* @param playSound サウンドをON/OFFにする
* @see WLSequenceListener
*/
	public void registEquipment(final int registType, final int playSound ) {
		// Arguments are checked before the busy test, so bad values throw even while a job runs.
		if( registType != WLEquipment.REGIST_TYPE_NORMAL && registType != WLEquipment.REGIST_TYPE_CONTINUE ) {
			throw new IllegalArgumentException("type is invalid");
		} else if( playSound != WLEquipment.PLAY_SOUND_ATTR_OFF && playSound != WLEquipment.PLAY_SOUND_ATTR_ON) {
			throw new IllegalArgumentException("playSound is invalid");
		} else if(isRunning()) {
            this.sendEvent(-1, 19);

		} else {
			if(this.device != null) {
				this.device.setEnabled(true);
			}
			this.active = true;
			this.running = true;
			Thread th = new Thread(new EquipmentTask(this, registType, playSound));
			th.start();
		}
	}

/**
* <p>デバイスパラメータ設定メソッド</p>
*
* <p>機器登録、測定結果アップロード中はこの機能を使用出来ない。</p>
*
* @param attr 機器パラメータ関する属性
* @param num 属性に対して設定する数値
* @exception IllegalStateException 処理中の場合
* @exception IllegalArgumentException attrまたはnumが不正な場合

* @see WLSequenceListener
*/
	public void setDeviceParam(final int attr, final int num) {
		// Refused while any job runs. A negative attr throws; a positive attr other than the two
		// scan counts is silently ignored. Example: attr 1 with num 3 calls setScanNum(1, 3),
		// while attr 7 does nothing.
		if(isRunning()) {
			throw new IllegalStateException("activate or registEquipment or uploadVitalData is running");
		} else if(attr < 0) {
    		throw new IllegalArgumentException("attr is invalid");
    	}

    	switch(attr) {
    	case WLEquipment.ATTR_FELICA_SCAN_NUM :
    	case WLEquipment.ATTR_BLENFC_SCAN_NUM :
    		if(num < 0) {
    			throw new IllegalArgumentException("num is invalid");
    		}
    		((FelicaDataDownloader)this.device).setScanNum(attr, num);
    		break;

    	default:
    	    break;
    	}
	}

/**
* <p>イベントリスナセット処理メソッド</p>
*
* <p>取得したリスナをメンバに保持する.リスナは1つのみ保持し、再設定すると置き換えられる。<br></p>
*
* @param listener
WLSequenceListenerクラスインスタンス
* @see WLSequenceListener
*/
	public void setEventListener(final WLSequenceListener listener) {
		this.eventListener = listener;
	}

/**
* <p>アップロード処理メソッド</p>
*
* <p>取得したバイタルデータをサーバーに送る。</p>
*
* @param cacheMode キャッシュモード(CACHE_MODE_*)
*
* @see WLSequenceListener
*/
   public void uploadVitalData(final int cacheMode) {
	    // Sound defaults to on, and the next overload then passes a retry timeout of 0.
	    uploadVitalData(cacheMode, WLEquipment.PLAY_SOUND_ATTR_ON);
    }

	/**
	 * <p>アップロード処理メソッド</p>
	 *
	 * <p>取得したバイタルデータをサーバーに送る。</p>
	 *
	 * @param cacheMode キャッシュモード(CACHE_MODE_*)
	 * @param playSound サウンドをON/OFFにする

	 *
	 * @see WLSequenceListener
	 */
    public void uploadVitalData(final int cacheMode, final int playSound) {
    	uploadVitalData(cacheMode, playSound, 0 );
    }

	/**
	 * <p>アップロード処理メソッド</p>
	 *
	 * <p>取得したバイタルデータをサーバーに送る。</p>
	 *
	 * @param cacheMode キャッシュモード(CACHE_MODE_*)
	 * @param playSound サウンドをON/OFFにする
	 * @param retryTimeoutSec リトライアウトまでの時間(秒)
	 *
	 * @see WLSequenceListener
*/
    public void uploadVitalData(final int cacheMode, final int playSound, final int retryTimeoutSec) {
    	// 0 to 3 are exactly the four CACHE_MODE_* values; for example, 4 throws.
    	if(cacheMode < 0 || cacheMode > 3) {
    	    throw new IllegalArgumentException("cacheMode is invalid");
    	} else if( playSound != WLEquipment.PLAY_SOUND_ATTR_OFF && playSound != WLEquipment.PLAY_SOUND_ATTR_ON) {
			throw new IllegalArgumentException("playSound is invalid");
		} else if(isRunning()) {
            this.sendEvent(-1, 19);

		} else {
			if(this.device != null) {
				this.device.setEnabled(true);
			}
			this.active = true;
			this.running = true;
			// The task gets the checked mode, the sound setting and the timeout unchanged; active
			// and running are already set before it starts.
			Thread th = new Thread(new EquipmentSyncTask(this, cacheMode, playSound, retryTimeoutSec));
			th.start();
		}
    }
}

/*
 * Single entry point for BLE device work: it checks caller arguments, configures one of the
 * WLEquipment* sequence objects and starts it with a WLAPIEquipmentCallbackAdapter. The first
 * getInstance call loads two asset property files and reads the encrypted version string. It also
 * binds the shared sequence operation, BLE manager and sound player, and pushes device-specific
 * bond settings to the OHQ driver and manager. Every operation except stopScan starts its sequence
 * only when that sequence is not already running. A repeat call during a run therefore returns
 * without effect, and its callback is never handed over. Context, properties and sound are static
 * and stay in place once the instance exists.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQBleDriver;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQBleManager;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;

/**
 * Built only through getInstance; the private constructor keeps one process-wide object.
 */
public class WLAPIEquipment
{
    /**
     * Required length of the hash ID string accepted by the connect and retrieve methods; it is
     * checked together with a letters-and-digits pattern before conversion to bytes.
     */
    private static final int HASH_ID_HEX_STR_LENGTH = 32;

    /**
     * Bundle keys that the private setParameter writes from the createbond and removebond entries
     * of the BLE setting file.
     */
    public static final String KEY_USE_CREATEBOND = "bleCallCreateBondFlag";
    public static final String KEY_DUPLICATION_CONNECTION = "bleDuplicateConnection";
    public static final String KEY_USE_REMOVEBOND = "bleCallRemoveBondFlag";

    /**
     * Asset whose entries getProperties decrypts, including the version entry; if it cannot be
     * opened, properties stays empty and every lookup returns an empty string.
     */
    private static final String WLAPP_CONFIG_FILE = "wlble.properties"; 
    /**
     * Asset of plain per-device BLE overrides, keyed as model_osVersion_setting, with * standing
     * for either the model or the OS version.
     */
    private static final String WLBLE_SETTING_FILE = "wlbleSetting.properties"; 
    /**
     * Set by the constructor and read by initProperties and isActivated; being static, it is
     * shared with the static helpers.
     */
    private static Context context;
    private static Intent intent;

    // Properties
    private static Properties properties = new Properties();
    /**
     * Decrypted version entry, or empty when the entry is missing, empty or fails to decrypt.
     */
    private static String version = "";
    private static Properties wlbleSettingProperties = new Properties();

    
    /**
     * Shared operation from WLAPISequence; disableBackgroudDispatch fetches it again before
     * interrupting it.
     */
    private WLSequenceOperation sequenceOperation;

    private static WLAPIEquipment instance = null;
    /**
     * Static so the static playSound can reach it, but it is only assigned in the constructor, so
     * playSound needs getInstance to have run first.
     */
    private static WLSound wlSound;
    private OHQBleManager ohqBleManager;

    // for common
    private OHQDriverCommonApi oHQDriverCommonApi = null;

    private WLAPIEquipment(Context aContext, Intent aIntent)
    {
        WLAPIEquipment.context = aContext;
        WLAPIEquipment.intent = aIntent;

        // Must come before the version read and setParameter, because both read the properties
        // loaded here.
        initProperties();
        version = getProperties("version");

        WLAPISequence.getInstance(context);
        this.sequenceOperation = WLAPISequence.getSequenceOperation();

        this.ohqBleManager = OHQBleManager.getInstance(aContext);
        wlSound = WLSound.getInstance(context);

        setParameter();
    }
    
    public static boolean checkInstanceCreated()
    {
        boolean isCreated;
        if (instance == null)
        {
            isCreated = false;
        }
        else
        {
            isCreated = true;
        }
        return isCreated;
    }
    
    /**
     * Creates the instance on the first call; later calls return that same object and ignore their
     * arguments, which must still be non-null.
     */
    public static WLAPIEquipment getInstance(final Context aContext, final Intent aIntent)
    {
        if (aContext == null)
        {
        	throw new IllegalArgumentException("invalid context or intent");
        }
        if (aIntent == null)
        {
        	throw new IllegalArgumentException("invalid context or intent");
        }
        
        if (instance == null)
        {
            instance = new WLAPIEquipment(aContext, aIntent);
        }
        return instance;
    }

    /**
     * Pure delegation: the values come from OHQBleDriver, not from this class's properties.
     */
    public static Bundle getParameter(List<String> keyList)
    {
        return OHQBleDriver.getParameter(keyList);
    }
    
    /**
     * Returns the value for key decrypted through WLSequenceCrypt. A missing or empty value gives
     * an empty string, and so does any throwable from decryption, which is only logged.
     */
    static String getProperties(String key)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#getProperties start");
        String value = properties.getProperty(key);        
        String result = "";
        try {
            if((value != null) && (value.length() != 0))
            {
                WLSequenceCrypt crypt = new WLSequenceCrypt();
                result = crypt.decryptStr(value);
            }
        } catch (Throwable e) {
            WLUtilLogUtils.outputLog("WLAPIEquipment#getProperties : " + e);
        }
        return result;
    }

    static String getVersion()
    {
        return version;
    }

    /**
     * Returns the raw value, or null when the key is absent; unlike getProperties, nothing is
     * decrypted.
     */
    static String getWlbleSettingProperties(String key)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#getWlbleSettingProperties start");
        return wlbleSettingProperties.getProperty(key);        
    }

    /**
     * Success maps to sound type 1 and every other type to 0; the same type is stopped before it
     * is played.
     */
    public static void playSound(final WLEnumSoundType soundType)
    {
        if (soundType == null)
        {
        	throw new IllegalArgumentException("invalid soundType");
        }
        
        int type = 0;        
        if (soundType == WLEnumSoundType.WLAPISoundSuccessType)
        {
            type = 1;
        }
       
        wlSound.stop(type);
        wlSound.play(type);
    }
    /**
     * For createbond and then removebond, tries four keys from most to least specific and keeps
     * the first whose trimmed value is exactly true or false. Values such as TRUE or yes fall
     * through to the next prefix. Example with model ABC and OS 12: ABC_12_createbond,
     * ABC_*_createbond, *_12_createbond and *_*_createbond are read in turn. If only the third
     * holds " false ", bleCallCreateBondFlag becomes false. When no prefix matches, the flag is
     * left out of the bundle.
     */
    private void setParameter()
    {
    	String model = android.os.Build.MODEL;
    	String osVersion = android.os.Build.VERSION.RELEASE;
		WLUtilLogUtils.outputLog("model: " + model + " version: " + osVersion );
		Bundle bundle = new Bundle();
		String[] settingKey_keyBleSetting =
			{
				"createbond",
				"removebond",
			};
		String[] settingKey_keyBleParameter =
			{
				KEY_USE_CREATEBOND,
				KEY_USE_REMOVEBOND,
			};
		// Most specific match first: model and OS version, then wildcards
		String[] prefixesOfSettingKeys = {
				model + "_" + osVersion + "_",
				model + "_*_",
				"*_" + osVersion + "_",
				"*_*_"
		};


		for(int i = 0; i < settingKey_keyBleSetting.length; i++)
		{
			for (int j = 0; j < prefixesOfSettingKeys.length; j++) {
				String readKey = prefixesOfSettingKeys[j] + settingKey_keyBleSetting[i];
				String value = getWlbleSettingProperties(readKey);
				WLUtilLogUtils.outputLog("key:" + readKey + " value: " + value);
				if (value == null || value.length() == 0) {
					continue;
				}
				value = value.trim();

				if(value.equals("true"))
				{
					bundle.putBoolean(settingKey_keyBleParameter[i], true);
				}
				else if(value.equals("false"))
				{
					bundle.putBoolean(settingKey_keyBleParameter[i], false);
				}
				else
				{
					continue;
				}
				// The bundle is reused, so the driver push for removebond also carries the
				// createbond value set before it.
				OHQBleDriver.setParameter(bundle);
				break;
			}
		}

		// The CTS server flag is always false, and the manager gets the whole bundle even when no
		// setting matched.
		bundle.putBoolean("bleCTSServerEnabled", false);
		OHQBleManager.setParameter(bundle);
	}
    
    /**
     * Checks the inputs, then starts the connect sequence with the driver registered under
     * aLocalName in WLEquipmentBase.hashObject, so that entry must already exist. While the
     * sequence is running, the call does nothing.
     */
    public void connectPeripheralWithPeripheralName(final String aLocalName, final String aHashIDHexStr,
    				final WLAPIEquipmentCallbackAdapter callback)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#connectPeripheralWithPeripheralName start");
        
        if ((aLocalName == null) || (aLocalName.length() == 0))
        {
            throw new IllegalArgumentException("invalid aLocalName");
        }

        if (aHashIDHexStr == null)
        {
            throw new IllegalArgumentException("invalid hashId");
        }

        // The pattern is anchored at both ends, so find succeeds only when every character is a
        // letter or digit. Together with the length check, 32 hex digits pass, while 31 or 33
        // characters fail.
        String regex = "^[0-9a-zA-Z]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(aHashIDHexStr);

        if ((aHashIDHexStr.length() != HASH_ID_HEX_STR_LENGTH) || (!matcher.find()))
        {
            throw new IllegalArgumentException("invalid hashId");
        }

        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }
        
        WLEquipmentConnectPeripheral aSequence = WLEquipmentConnectPeripheral.getInstance();
        if (!aSequence.isRunning())
        {
            // Stored in the field as well as in the sequence, replacing any driver from an earlier
            // connect.
            oHQDriverCommonApi = (OHQDriverCommonApi) WLEquipmentBase.hashObject.get(aLocalName);
            WLUtilLogUtils.outputLog("oHQDriverCommonApi:" + oHQDriverCommonApi.hashCode());
            aSequence.setOhqDriverCommonApi(oHQDriverCommonApi);
            aSequence.setLocalName(aLocalName);
            WLUtilLogUtils.outputLog("aLocalName:" + aLocalName);
            byte[] hashID = WLUtilConvert.hexStrToByte(aHashIDHexStr);
            aSequence.setHashId(hashID);  
            WLUtilLogUtils.outputLog("WLAPIEquipment#connectPeripheralWithPeripheralName execute");
            aSequence.execute(callback);
        }
    }

   /**
    * Translates the manager's numeric Bluetooth state; any value other than 1 or 2 yields
    * WLAPIDeviceStateUnknown.
    */
   public WLEnumDeviceStateType deviceObjKind() {
       WLUtilLogUtils.outputLog("WLAPIEquipment#deviceObjKind start");
		WLEnumDeviceStateType result = WLEnumDeviceStateType.WLAPIDeviceStateUnknown;

		int state = this.ohqBleManager.getBluetoothState();

		// 0: unknown, 1: powered off, 2: powered on
		switch (state) {
		case 2:
			result = WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn;
			break;
		case 1:
			result = WLEnumDeviceStateType.WLAPIDeviceStatePoweredOff;
			break;
		case 0:
			break;
		default:
			break;
		}

		return result;
	}
	
    /**
     * Starts the sequence that reports a disconnection, using the driver held by the communicator;
     * ignored while that sequence is running.
     */
    public void didDisconnectPeripheral(final WLAPIPeripheralCommunicator aPeripheralCommunicator,
            final WLAPIEquipmentCallbackAdapter callback)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#didDisconnectPeripheral start");
        
        if (aPeripheralCommunicator == null)
        {
            throw new IllegalArgumentException("aPeripheralCommunicator is null");
        }
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }

        WLEquipmentDidDisconnectPeripheral aSequence = 
            WLEquipmentDidDisconnectPeripheral.getInstance();
        if (!aSequence.isRunning())
        {
            // The driver comes from the communicator rather than from hashObject, so no local name
            // is needed here.
            aSequence.setOhqDriverCommonApi(aPeripheralCommunicator.getOhqDriverCommonApi());
            WLUtilLogUtils.outputLog("WLAPIEquipment#didDisconnectPeripheral execute");
            aSequence.execute(callback);
        }
    }
    
    /**
     * Counterpart of enableForegroundDispatch: it drops the keep-screen-on flag and cancels a
     * running operation with the background reason.
     */
    public void disableBackgroudDispatch(final Activity activity)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#disableBackgroudDispatch start");
        
        if (activity == null )
        {
        	throw new IllegalArgumentException("invalid activity");
        }

        activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fetched again so the running check uses the operation WLAPISequence returns now, not the
        // one captured at construction.
        this.sequenceOperation = WLAPISequence.getSequenceOperation();
        if ((this.sequenceOperation != null) && (this.sequenceOperation.isRunning()))
        {
            this.sequenceOperation.interruptWithReasonType(WLEnumCancelReasonType.WLAPICancelByBackgroundType);
        }
    }
    
    /**
     * Starts the disconnect sequence for the communicator's driver; ignored while that sequence is
     * running.
     */
    public void disconnectPeripheral(final WLAPIPeripheralCommunicator wlapiPeripheralCommunicator,
                    final WLAPIEquipmentCallbackAdapter callback)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#disconnectPeripheral start");

        if (wlapiPeripheralCommunicator == null)
        {
            throw new IllegalArgumentException("wlapiPeripheralCommunicator is null");
        }
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }

        WLEquipmentDisconnectPeripheral sequence = 
            WLEquipmentDisconnectPeripheral.getInstance();
        if (!sequence.isRunning())
        {
            sequence.setOhqDriverCommonApi(wlapiPeripheralCommunicator.getOhqDriverCommonApi());
            WLUtilLogUtils.outputLog("WLAPIEquipment#disconnectPeripheral execute");

            // A did-disconnect sequence still marked as running gets finishRunFlag before the
            // disconnect sequence executes.
            WLEquipmentBase preSequence = WLEquipmentDidDisconnectPeripheral.getInstance();
            if (preSequence.isRunning())
            {
                preSequence.finishRunFlag();
            }
            sequence.execute(callback);
        }
    }
    
    /**
     * Keeps the screen on; activity must be non-null, and no sequence is touched.
     */
    public void enableForegroundDispatch(final Activity activity)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#enableForegroundDispatch start");
        activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns getAddress() of the first bonded device whose name equals aLocalName exactly, case
     * included. It returns null when nothing is bonded or no name matches. The retrieve-by-name
     * methods pass this result to setUuid.
     */
    String getPerUuid(String aLocalName)
    {
        WLUtilLogUtils.outputLog("getPerUuid start");
    	BluetoothAdapter ble = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> deviceSet = ble.getBondedDevices();
        if(deviceSet.size() > 0) {
            WLUtilLogUtils.outputLog("pairedDevices");
        	Iterator<BluetoothDevice> iterator = deviceSet.iterator();
        
        	while (iterator.hasNext()) {
        		BluetoothDevice bd = iterator.next();
        		String name = bd.getName();
                WLUtilLogUtils.outputLog("getName:" + name);
        		if(aLocalName.equals(name)) {
             		String uuId = bd.getAddress();
                    WLUtilLogUtils.outputLog("uuId:" + uuId);
                	return uuId;
        		}
        	}
        }
    	return null;
    }
    
    /**
     * Loads the two asset files one after the other, each with its own error handling, so a
     * missing wlble.properties does not stop wlbleSetting.properties from loading. Properties.load
     * adds entries to the static tables.
     */
    void initProperties()
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#initProperties start");
        InputStream instr = null;
        
        try {
        	AssetManager aManager = context.getResources().getAssets();

        	instr = aManager.open(WLAPP_CONFIG_FILE);
        	properties.load(instr);

        } catch ( IOException ioe ) {
        	WLUtilLogUtils.outputLog( "WLAPP_CONFIG_FILE open: " + ioe );
        } finally {
        	// Close errors are only logged, so they never undo a load that already succeeded.
        	if ( instr != null ) {
        		try {
        			instr.close();
        		} catch ( Exception exp ) {
        			WLUtilLogUtils.outputLog("WLAPP_CONFIG_FILE close: " + exp );
        		}
        	}
        }

        // BLE SETTING
        instr = null;
        try {
        	AssetManager aManager = context.getResources().getAssets();

        	instr = aManager.open(WLBLE_SETTING_FILE);
        	wlbleSettingProperties.load(instr);

        } catch ( IOException ioe ) {
        	WLUtilLogUtils.outputLog( "WLBLE_SETTING_FILE open: " + ioe );
        } finally {
        	if ( instr != null ) {
        		try {
        			instr.close();
        		} catch ( Exception exp ) {
        			WLUtilLogUtils.outputLog("WLBLE_SETTING_FILE close: " + exp );
        		}
        	}
        }

    }

    /**
     * Returns true only when getData(0, 0) succeeds and its bytes differ from a 37-byte array of
     * zeros. A null result fails Arrays.equals, new String(null) then throws and is caught, so it
     * also gives false, as does any other throwable.
     */
    public boolean isActivated()
    {
    	String authKey = null;
    	WLDataFileAccess wlDataFileAccess = new WLDataFileAccess(context);
		try {
        	byte[] aExistingAuthData = wlDataFileAccess.getData(0, 0);
        	byte[] compare = new byte[37];
        	if (!Arrays.equals(compare,aExistingAuthData) ) {
    			authKey = new String(aExistingAuthData);
        	}
    	} catch(Throwable th) {
    		WLUtilLogUtils.outputLog("get authkey failed:" + th.getMessage());
    	}
    	if (authKey == null) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Finds the bonded device by name and starts the retrieve sequence with its address, the
     * interval and the hash ID. The manager and name are written to the sequence before the
     * lookup. When no bonded device matches, the IllegalArgumentException leaves those two values
     * already set.
     */
    public void retrievePeripheralsWithPeripheralName(final String aLocalName, final long aInterval, 
                    final String aHashIDHexStr, final WLAPIEquipmentCallbackAdapter callback)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#retrievePeripheralsWithPeripheralName start");

        if ((aLocalName == null) || (aLocalName.length() == 0))
        {
            throw new IllegalArgumentException("invalid aLocalName");
        }

        if (aInterval < 0)
        {
            throw new IllegalArgumentException("invalid timeoutInterval");
        }

        if (aHashIDHexStr == null)
        {
            throw new IllegalArgumentException("invalid hashId");
        }

        String regex = "^[0-9a-zA-Z]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(aHashIDHexStr);

        if ((aHashIDHexStr.length() != HASH_ID_HEX_STR_LENGTH) || (!matcher.find()))
        {
            throw new IllegalArgumentException("invalid hashId");
        }
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }

        WLEquipmentRetrievePeripherals aSequence = 
            WLEquipmentRetrievePeripherals.getInstance();        
        if (!aSequence.isRunning())
        {
            aSequence.setOhqBleManager(this.ohqBleManager);
            aSequence.setLocalName(aLocalName);
            WLUtilLogUtils.outputLog("aLocalName:" + aLocalName);
            
        	String uuid = getPerUuid(aLocalName);
            WLUtilLogUtils.outputLog("uuid:" + uuid);
            // Only devices already bonded to the adapter can be retrieved by name.
            if(uuid == null) {
                throw new IllegalArgumentException("uuid is null");
            }
        	aSequence.setUuid(uuid);
        	aSequence.setTimeInterval(aInterval);
        	
            byte[] hashID = WLUtilConvert.hexStrToByte(aHashIDHexStr);
        	aSequence.setHashId(hashID);
        	
            WLUtilLogUtils.outputLog("WLAPIEquipment#retrievePeripheralsWithPeripheralName execute");

            aSequence.execute(callback);
        }
    }

    /**
     * Same as the overload with an interval, except setTimeInterval is never called, so the
     * sequence keeps whatever interval it already holds.
     */
    public void retrievePeripheralsWithPeripheralName(final String aLocalName, final String aHashIDHexStr,
                    final WLAPIEquipmentCallbackAdapter callback)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#retrievePeripheralsWithPeripheralName start");
        
        if ((aLocalName == null) || (aLocalName.length() == 0))
        {
            throw new IllegalArgumentException("invalid aLocalName");
        }
        WLUtilLogUtils.outputLog("aLocalName");
        
        if (aHashIDHexStr == null)
        {
            throw new IllegalArgumentException("invalid hashId");
        }

        String regex = "^[0-9a-zA-Z]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(aHashIDHexStr);

        if ((aHashIDHexStr.length() != HASH_ID_HEX_STR_LENGTH) || (!matcher.find()))
        {
            throw new IllegalArgumentException("invalid hashId");
        }
        WLUtilLogUtils.outputLog("aHashIDHexStr");
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }
        WLUtilLogUtils.outputLog("callback");
        
        WLEquipmentRetrievePeripherals aSequence = 
            WLEquipmentRetrievePeripherals.getInstance();        
        WLUtilLogUtils.outputLog("getInstance");
        if (!aSequence.isRunning())
        {
            aSequence.setOhqBleManager(this.ohqBleManager);
            
        	String uuid = getPerUuid(aLocalName);
            WLUtilLogUtils.outputLog("uuid:" + uuid);
            if(uuid == null) {
                throw new IllegalArgumentException("uuid is null");
            }
        	aSequence.setUuid(uuid);

            WLUtilLogUtils.outputLog("aLocalName:" + aLocalName);
            aSequence.setLocalName(aLocalName);
            
            byte[] hashID = WLUtilConvert.hexStrToByte(aHashIDHexStr);
        	aSequence.setHashId(hashID);
        	
            WLUtilLogUtils.outputLog("WLAPIEquipment#retrievePeripheralsWithPeripheralName execute");

            aSequence.execute(callback);
        }
    }

    /**
     * Retrieves by an identifier the caller supplies: there is no bonded-device lookup and no
     * local name is set.
     */
    public void retrievePeripheralsWithPeripheralUuid(final String aUuid, final long aInterval, 
                    final String aHashIDHexStr, final WLAPIEquipmentCallbackAdapter callback)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#retrievePeripheralsWithPeripheralUuid start");
        
        WLUtilLogUtils.outputLog("uuid:" + aUuid);

        if ((aUuid == null) || (aUuid.length() == 0))
        {
            throw new IllegalArgumentException("invalid uuid");
        }

        if (aInterval < 0)
        {
            throw new IllegalArgumentException("invalid timeoutInterval");
        }

        if (aHashIDHexStr == null)
        {
            throw new IllegalArgumentException("invalid hashId");
        }

        String regex = "^[0-9a-zA-Z]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(aHashIDHexStr);

        if ((aHashIDHexStr.length() != HASH_ID_HEX_STR_LENGTH) || (!matcher.find()))
        {
            throw new IllegalArgumentException("invalid hashId");
        }
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }
        
        WLEquipmentRetrievePeripherals aSequence = 
            WLEquipmentRetrievePeripherals.getInstance();        
        if (!aSequence.isRunning())
        {
            aSequence.setOhqBleManager(this.ohqBleManager);
            // The single identifier goes into a one-element array for setUuidArray, not into
            // setUuid as in the name-based overloads.
            String[] aUuidArray = {aUuid};
            aSequence.setUuidArray(aUuidArray);
        	aSequence.setTimeInterval(aInterval);
            byte[] hashID = WLUtilConvert.hexStrToByte(aHashIDHexStr);
        	aSequence.setHashId(hashID);
            
            // A stop-retrieve sequence still marked as running gets finishRunFlag before the
            // retrieve executes.
            WLEquipmentBase preSequence = WLEquipmentStopRetrieve.getInstance();
            if (preSequence.isRunning())
            {
                preSequence.finishRunFlag();
            }
            
            WLUtilLogUtils.outputLog("WLAPIEquipment#retrievePeripheralsWithPeripheralUuid execute");

            aSequence.execute(callback);
        }
    }

    /**
     * Passes the bundle only to OHQBleDriver; unlike the private setParameter, OHQBleManager is
     * left unchanged.
     */
    public void setParameter(Bundle bundle)
    {
        OHQBleDriver.setParameter(bundle);
    }


    /**
     * Differs from startScanWithFixedFilteringList only by passing true to setRegex.
     * aServiceUuidArray is not checked and reaches the sequence as given.
     */
    public void startScanWithFilteringList(final ParcelUuid[] aServiceUuidArray, 
    		final ArrayList<String> aWlserviceList, final long aTimeInterval, 
            final WLAPIEquipmentCallbackAdapter callback )
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#startScanWithFilteringList start");
        
        if (aTimeInterval < 0)
        {
            throw new IllegalArgumentException("invalid timeInterval");
        }
        
        if ((aWlserviceList == null) || (aWlserviceList.size() == 0))
        {
        	throw new IllegalArgumentException("invalid filteringList");
        }
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }

        WLEquipmentStartScan aSequence = 
            WLEquipmentStartScan.getInstance();
        
        if (!aSequence.isRunning())
        {

        	aSequence.setFilteringList(aWlserviceList);
            aSequence.setRegex(true);
            aSequence.setTimeInterval(aTimeInterval);
            aSequence.setOhqBleManager(ohqBleManager);
            aSequence.setParcelUuid(aServiceUuidArray);
            WLUtilLogUtils.outputLog("WLAPIEquipment#startScanWithFilteringList execute");

            aSequence.execute(callback);
        }
    }


    /**
     * Same checks and sequence setup as startScanWithFilteringList, but with setRegex(false); its
     * log lines reuse the other method's name.
     */
    public void startScanWithFixedFilteringList( final ParcelUuid[] aServiceUuidArray, 
        		final ArrayList<String> aWlserviceList, final long aTimeInterval,
                final WLAPIEquipmentCallbackAdapter callback )
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#startScanWithFilteringList start");
        
        if (aTimeInterval < 0)
        {
            throw new IllegalArgumentException("invalid timeInterval");
        }
        
        if ((aWlserviceList == null) || (aWlserviceList.size() == 0))
        {
        	throw new IllegalArgumentException("invalid filteringList");
        }
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }

        WLEquipmentStartScan aSequence = 
            WLEquipmentStartScan.getInstance();
        
        if (!aSequence.isRunning())
        {

        	aSequence.setFilteringList(aWlserviceList);
            aSequence.setRegex(false);
            aSequence.setTimeInterval(aTimeInterval);
            aSequence.setOhqBleManager(ohqBleManager);
            aSequence.setParcelUuid(aServiceUuidArray);
            WLUtilLogUtils.outputLog("WLAPIEquipment#startScanWithFilteringList execute");

            aSequence.execute(callback);
        }
    }
    
    /**
     * Registers callback on the retrieve sequence before starting the stop sequence, so both
     * sequences get the same callback.
     */
    public void stopRetrieve(final WLAPIEquipmentCallbackAdapter callback)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#stopRetrieve start");
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }
        
        WLEquipmentStopRetrieve aSequence = 
            WLEquipmentStopRetrieve.getInstance();        
        if (!aSequence.isRunning())
        {
            ((WLEquipmentRetrievePeripherals)(WLEquipmentRetrievePeripherals.
                getInstance())).setStopRetrieveCallback(callback);

            aSequence.setOhqBleManager(this.ohqBleManager);
            
            WLUtilLogUtils.outputLog("WLAPIEquipment#stopRetrieve execute");

            aSequence.execute(callback);
        }
    }
    
    /**
     * Unlike the other operations, there is no running check, so the stop sequence executes on
     * every call. The callback is also set as the scan callback of the start-scan sequence.
     */
    public void stopScan(final WLAPIEquipmentCallbackAdapter callback)
    {
        WLUtilLogUtils.outputLog("WLAPIEquipment#stopScan start");
        
        if (callback == null)
        {
            throw new IllegalArgumentException("callback is null");
        }
        
        WLEquipmentStopScan aSequence = 
            WLEquipmentStopScan.getInstance();        
        aSequence.setOhqBleManager(this.ohqBleManager);       
        WLUtilLogUtils.outputLog("WLAPIEquipment#stopScan execute");

        WLEquipmentStartScan startScanSequence = WLEquipmentStartScan.getInstance();
        startScanSequence.setScanCallback(callback);
        aSequence.execute(callback);
    }
}

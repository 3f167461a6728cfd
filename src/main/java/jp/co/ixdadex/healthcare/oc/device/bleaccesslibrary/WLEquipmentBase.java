/*
 * Abstract base for equipment operations: subclasses implement execute with a callback, and the
 * base holds each operation's state. That state covers the running, scan and connect flags, the
 * hash id, the time interval, the BLE manager, and the local name and UUIDs. The flags are plain
 * booleans, set and cleared through matching start and finish methods. The hash tables, the driver
 * API, the filtering list and the scan listener list are static, so every instance shares them.
 * setOhqDriverCommonApi and setFilteringList are instance methods but write those static fields,
 * so the most recent call applies to every instance.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQBleManager;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;

abstract class WLEquipmentBase 
{
	static Hashtable hashObject = new Hashtable();
	static Hashtable<String, String> hashUuid = new Hashtable<String, String>();
	static Hashtable<OHQDriverCommonApi, String> hashLocalName = new Hashtable<OHQDriverCommonApi, String>();

	private byte[] aHashId;
	private boolean isRunning;
	protected long timeInterval;
	
	private boolean scanFlg;
    private boolean connectFlg;
    protected static final int CONNECTION_TIMEOUT_SEC = 15;
    protected static final int TIMEOUT_BASE_MSEC = 1000;
    protected static final int TIMEOUT_CHECK_INTERVAL = 200;

	protected WLAPIEquipmentCallbackAdapter callback;
	protected static OHQDriverCommonApi ohqDriverCommonApi;
	protected OHQBleManager ohqBleManager;
	
	private String localName; 
	private String uuid;
	private ParcelUuid[] uuids;
	/**
	 * Starts as true until setRegex changes it.
	 */
	private boolean filteringRegex = true;
	private String[] uuidArray;
	private String[] filteringArray;
	private static ArrayList<String> filteringList;
	protected static ArrayList<WLEquipmentCentralManagerCallbackAdapter> scanListenerList = new ArrayList<WLEquipmentCentralManagerCallbackAdapter>();

	
	public abstract void execute(WLAPIEquipmentCallbackAdapter callback);

	byte[] getHashId()
	{
		return aHashId;
	}
	
	void setHashId(byte[] id)
	{
		aHashId = id;
	}

	boolean isRunning()
	{
		return isRunning;
	}
	
	boolean isRunningScan()
	{
		return scanFlg;
	}
	
    boolean isRunningConnect()
    {
        return connectFlg;
    }
    
	void startRunFlag()
	{
		isRunning = true;
	}
	
	void finishRunFlag()
	{
		isRunning = false;
	}
	
    void startRunScanFlg()
    {
        scanFlg = true;
    }
    
    void finishRunScanFlg()
    {
        scanFlg = false;
    }
    
    void startRunConnectFlg()
    {
        connectFlg = true;
    }
    
    void finishRunConnectFlg()
    {
        connectFlg = false;
    }

    long getTimeInterval()
    {
        return timeInterval;
    }

    void setTimeInterval(long timeInterval)
    {
        this.timeInterval = timeInterval;
    }
    
	void setLocalName(String localName)
	{
        this.localName = localName;
	}
	
	String getLocalName()
	{
        return localName;
	}
	
	void setOhqBleManager(OHQBleManager ohqBleManager)
	{
		this.ohqBleManager = ohqBleManager;
	}
	/**
	 * Assigns the static field, replacing the driver API seen by every instance.
	 */
	void setOhqDriverCommonApi(OHQDriverCommonApi ohqDriverCommonApi)
	{
		WLEquipmentBase.ohqDriverCommonApi = ohqDriverCommonApi;
	}

	void setParcelUuid(ParcelUuid[] uuid)
	{
	    this.uuids = uuid;
	}
	
	ParcelUuid[] getParcelUuid()
	{
	    return uuids;
	}
	
    String getUuid()
    {
        return uuid;
    }

	void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

	void setRegex(boolean regex)
	{
	    this.filteringRegex = regex;
	}
	
	boolean hasRegex()
	{
	    return filteringRegex;
	}
	
	/**
	 * Copies the shared filtering list into an array and also keeps that array in filteringArray;
	 * a NullPointerException is thrown if setFilteringList has not yet stored a list.
	 */
	String[] getArrayListToSting()
    {
        filteringArray = filteringList.toArray(new String[0]);
        
        return filteringArray;
    }
	ArrayList<String> getFilteringList()
	{
	    return filteringList;
	}
	
	/**
	 * Stores the caller's list reference in the static field, so later changes to that list are
	 * visible to every instance.
	 */
	void setFilteringList(ArrayList<String> UuidList)
	{
	    WLEquipmentBase.filteringList = UuidList;
	}
	   
    String[] getUuidArray()
    {
        return uuidArray;
    }

    void setUuidArray(String[] uuidArray)
    {
        this.uuidArray = uuidArray;
    }
}

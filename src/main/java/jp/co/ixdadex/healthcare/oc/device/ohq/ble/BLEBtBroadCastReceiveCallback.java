package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * Bluetooth Broadcast Callback managing class.
 */
public class BLEBtBroadCastReceiveCallback {
	private static final String TAG = BLEBtBroadCastReceiveCallback.class.getSimpleName();
	/**
	 * Concurrent map, so the receiver can iterate while targets register or unregister. There is
	 * one callback per target object, keyed by the target's equals/hashCode.
	 */
	private Map<Object, BroadCastCallBack> mCallBack = new ConcurrentHashMap<Object, BroadCastCallBack>();
	private static BLEBtBroadCastReceiveCallback sThis = null;

	public boolean mAirPlainMode = false;
	public boolean mBlueToothOffMode = false;

	/**
	 * Private; use getInstance(). BroadCastCallBack is a non-static inner class, so it is created
	 * as getInstance().new BroadCastCallBack() { ... }.
	 */
	private BLEBtBroadCastReceiveCallback() {
	};

	/**
	 * Get Instance.
	 * @return class instance
	 */
	public static synchronized BLEBtBroadCastReceiveCallback getInstance() {
		// Lazy singleton. The method is synchronized so two first callers cannot each create an
		// instance.
		if (sThis == null) {
			sThis = new BLEBtBroadCastReceiveCallback();
		}

		return sThis;
	}

	/**
	 * Get BroadCastCallBack.
	 * @param aTarget Object which have BroadCastCallBack
	 * @return BroadCastCallBack set to the object, or null
	 */
	public BroadCastCallBack getCallback(Object aTarget) {
		if ((aTarget != null)
				&& mCallBack.containsKey(aTarget)) {
			DebugLog.v(TAG, "getCallback End");
			return (mCallBack.get(aTarget));
		} else {
			return (null);
		}
	}

	/**
	 * Return List of callback managers.
	 * @return Map of callback managers.
	 */
	public Map<Object, BroadCastCallBack> getCallbackList() {
		// Returns the live map itself, not a copy. Later setCallback calls, and any change a
		// caller makes, show through.
		return (mCallBack);
	}

	/**
	 * Set BroadCastCallBack.<br>
	 * <br>
	 * Only one BroadCastCallBack can set to Object.<br>
	 * @param aTarget Object of setting BroadCastCallBack
	 * @param callback setting BroadCastCallBack
	 */
	public void setCallback(Object aTarget, BroadCastCallBack callback) {
		if (aTarget == null) {
			DebugLog.e(TAG, "illegal argument");
			return;
		}
		// A null callback unregisters the target. A non-null one replaces any callback already set
		// for it.
		if (callback == null) {
			// remove callback
			if (mCallBack.containsKey(aTarget)) {
				mCallBack.remove(aTarget);
			}
		} else {
			// add or update callback
			mCallBack.put(aTarget, callback);
		}
	}

	/**
	 * CallBack class for Bluetooth Broadcast.
	 */
	public abstract class BroadCastCallBack {
		/**
		 * Callback method.
		 * @param action action of intent
		 * @param intent intent
		 */
		public abstract void callback(String action, Intent intent);
	}
}

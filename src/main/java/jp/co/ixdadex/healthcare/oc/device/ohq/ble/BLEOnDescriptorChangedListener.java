package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.EventListener;

/**
 * Descriptor change listener.
 *
 */
public interface BLEOnDescriptorChangedListener extends EventListener {
    /**
     * notification of  having received the response of Descriptor change request.
     *
     * @param descriptor descriptor object
     * @param getData    change data
     * @param errorInfo  error information object
     */
    void onDescriptorChangedListener(BLEDescriptor descriptor,
                                     byte[] getData,
                                     OCLErrorInfo errorInfo);
}

package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.EventListener;

/**
 * Descriptor change listener.
 *
 */
public interface BLEOnDescriptorWriteListener extends EventListener {
    /**
     * notification of having received the response of Descriptor change request.
     *
     * @param descriptor descriptor object
     * @param errorInfo  error information object obj
     */
    void onDescriptorWriteListener(BLEDescriptor descriptor,
                                   OCLErrorInfo errorInfo);
}

/*
 * Plain holder of four int arrays for address, data size, data count and address step, each null
 * until a caller assigns it.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

//===============================================================================
// JAVA Class declaration
//===============================================================================
class WLConfigSegmentData
{
    int[]    address        = null;
    int[]    dataSize       = null;
    int[]    numOfData      = null;
    int[]    addressStep    = null;

}

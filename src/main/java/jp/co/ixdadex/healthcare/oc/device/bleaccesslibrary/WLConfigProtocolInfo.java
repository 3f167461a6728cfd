/*
 * Holds one protocol section as a two-level map from keytype name to attribute name to string
 * value; putValue fills it during parsing and getValue reads it afterwards.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import java.util.Hashtable;

//===============================================================================
// JAVA Class declaration
//===============================================================================
class WLConfigProtocolInfo
{
    private Hashtable<String, Hashtable<String, String>> htKey;

    WLConfigProtocolInfo()
    {
        htKey = new Hashtable<String, Hashtable<String, String>>();
    }
    
    /************************************************************************/
    /* WLConfigProtocolInfoからの値取得                                              */
    /************************************************************************/
    String getValue(String keyType, String attr)
    {
        Hashtable<String, String> tempht;
        // Returns null when either the keytype or the attribute is absent, whereas an attribute
        // stored without a value returns an empty string.
        tempht = (Hashtable<String, String>)htKey.get(keyType);
        if(tempht == null)
        {
            return null;
        }
        
        return (String)tempht.get(attr);
    }
    
    /************************************************************************/
    /* WLConfigProtocolInfoへの値格納                                               */
    /************************************************************************/
    void putValue(String keyType, String attr, String value)
    {
        Hashtable<String, String> tempht;
        
        tempht = (Hashtable<String, String>)htKey.get(keyType);
        if(tempht == null)
        {
            // The inner map is created on first use for a keytype; a repeated attribute overwrites
            // the earlier value, so the last pair in the file wins.
            tempht = new Hashtable<String, String>();
        }
        tempht.put(attr, value);
        
        htKey.put(keyType, tempht);
    }
}

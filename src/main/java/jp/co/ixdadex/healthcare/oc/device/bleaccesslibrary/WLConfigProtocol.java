/*
 * Turns a UTF-8, INI-style protocol definition into lookup tables and answers typed queries on
 * them. getWLProtocol reads the lines into a map from bracketed section name to key/value pairs.
 * The private constructor then keeps only sections named func_<function>_<deftype>, splits each
 * value on commas and colons into a WLConfigProtocolInfo, and stores it under
 * <function>_<deftype>. getStringValue and getIntValue turn the int constants below back into the
 * same strings, so each constant must stay the index of its name in the matching array.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//===============================================================================
// JAVA Class declaration
//===============================================================================
class WLConfigProtocol
{
    /* Hashtable([section}[value]) */
    private Hashtable<String, Object> htSection;
    /*--------------------------------------------------------------------*/
    /* section */
    static final int SECTION_PRODUCTINDEX          = 0;    // DEVINFORESPONSE(無線リンク利用時)
    /**
     * Each of these values, including the ones without the SECTION_ prefix, is an index into
     * STR_SECTION, so reordering either side changes which section getStringValue reads.
     */
    static final int SECTION_READMEMORYAREA        = 1;    // SYNCHRORESPONSE
    static final int SECTION_WRITEMEMORYAREA       = 2;    // SYNCHRORESPONSE
    static final int SECTION_ENDOK                 = 3;    // POSTSYNCHROCOMMAND
    static final int SECTION_ENDERR                = 4;    // POSTSYNCHROCOMMAND
    static final int ERRORRESPONSE                 = 5;
    static final int REQACCESSSTART                = 6;
    static final int RUNDEVTASK                    = 7;
    static final int CANCELDEVTASK                 = 8;
    static final int CHECKDEVTASK                  = 9;
    static final int FINISHDEVTASK                 = 10;
    static final int RUNAPPTASK                    = 11;
    static final int CANCELAPPTASK                 = 12;
    static final int CHECKAPPTASK                  = 13;
    static final int FINISHAPPTASK                 = 14;
    /**
     * The order must match the SECTION_ constants; index 0 is GETPRODUCTINDEX, so
     * SECTION_PRODUCTINDEX finds func_GETPRODUCTINDEX_* sections.
     */
    private final String[] STR_SECTION = {
        "GETPRODUCTINDEX",
        "READMEMORYAREA",
        "WRITEMEMORYAREA",
        "ENDOK",
        "ENDERR",
        "ERRORRESPONSE",
        "REQACCESSSTART",
        "RUNDEVTASK",
        "CANCELDEVTASK",
        "CHECKDEVTASK",
        "FINISHDEVTASK",
        "RUNAPPTASK",
        "CANCELAPPTASK",
        "CHECKAPPTASK",
        "FINISHAPPTASK",
        "RUNSINGLETASK"
    };
    /*--------------------------------------------------------------------*/
    /* deftype */
    static final int DEFTYPE_COMMAND               = 0;    // コマンド
    static final int DEFTYPE_RESPONSE              = 1;    // レスポンス
    static final int DEFTYPE_DEVREQUEST            = 2;    // デバイスリクエスト
    static final int DEFTYPE_DEVRESPONSE           = 3;    // デバイスレスポンス
    /**
     * Indexed by DEFTYPE_ constants; the name becomes the suffix of both the file section name and
     * the internal key, as in READMEMORYAREA_response.
     */
    private final String[] STR_DEFTYPE  = {
        "command",
        "response",
        "devrequest",
        "devresponse"
    };
    /*--------------------------------------------------------------------*/
    /* keytype */
    static final int KEYTYPE_ATTRIBUTE             = 0;    // コマンド/デバイスレスポンス共通
    static final int KEYTYPE_COMMAND               = 1;    // コマンド
    static final int KEYTYPE_RESPONSE              = 2;    // DEVINFORESPONSE,SYNCHRORESPONSE
    static final int KEYTYPE_DEVRESPONSECOMMAND    = 3;    // デバイスレスポンス
    /**
     * Indexed by KEYTYPE_ constants; these are the key names expected left of '=' inside a func_
     * section, while STR_ATTR holds the names expected before ':' in a value.
     */
    private final String[] STR_KEYTYPE  = {
        "attr",
        "command",
        "response",
        "devresponsecommand"
    };
    /*--------------------------------------------------------------------*/
    /* attr */
    static final int ATTR_WAIT                     = 0;    /* ACKWAIT other than WAIT */
    static final int ATTR_LEN                      = 1;    // 長さ
    static final int ATTR_LEN_WITHOUT              = 2;    // 長さ(ヘッダ,ターミネータ,パリティの長さを引いたもの)
    static final int ATTR_RESULT_CODE              = 3;    // エラーレスポンス内のエラー種別バイト位置
    private final String[] STR_ATTR  = {
        "wait",
        "len",
        "len_without_value",
        "result_code"
    };
    /*--------------------------------------------------------------------*/
    static final int SIZE_CONTENT                  = 10240;
    private WLConfigProtocol(){}
    /**
     * For every pair of deftype and section name, looks up func_<section>_<deftype> among the
     * parsed sections and skips absent ones, so later queries for them return null. For example,
     * [func_READMEMORYAREA_command] holding attr=wait:100,len:20 yields an info object under
     * READMEMORYAREA_command, where attr maps wait to 100 and len to 20.
     */
    private WLConfigProtocol(Hashtable<String, Object> ht)
    {
        /* WLConfigProtocolInfo */
        htSection = new Hashtable<String, Object>();

        for (int declarecnt = 0; declarecnt < STR_DEFTYPE.length; declarecnt++)
        {
            for (int functioncnt = 0; functioncnt < STR_SECTION.length; functioncnt++)
            {
                Hashtable<String, String > tempht = (Hashtable)ht.get("func_"
                                                                      + STR_SECTION[functioncnt]
                                                                      + "_" + STR_DEFTYPE[declarecnt]);
                if(tempht != null)
                {
                    WLConfigProtocolInfo objWLConfigProtocolInfo = new WLConfigProtocolInfo();

                    Enumeration vectorlist = tempht.keys();
                    while(vectorlist.hasMoreElements())
                    {
                        String keytypetag  = (String)vectorlist.nextElement();
                        String keytypevalue= (String)tempht.get(keytypetag);
                        // Empty values are ignored, so a keytype whose pairs were all skipped
                        // leaves no entry in the info object.
                        if(keytypevalue != null && keytypevalue.length() != 0)
                        {
                            // getToken trims only the whole value, so a space after a comma stays
                            // part of the next attribute name; " len" does not match len.
                            String[] temparray1 = getToken(keytypevalue, ",");
                            if(temparray1 == null)
                            {
                                continue;
                            }
                            for (int tmpcnt=0;tmpcnt<temparray1.length ;tmpcnt++)
                            {
                                // A piece with no colon, or with more than one, keeps only its
                                // first part as the attribute and stores an empty value: len gives
                                // len to empty, and a:b:c gives a to empty.
                                String[] temparray2 = getToken(temparray1[tmpcnt], ":");
                                if(temparray2 == null)
                                {
                                    continue;
                                }
                                else if(temparray2.length == 2)
                                {
                                    objWLConfigProtocolInfo.putValue(keytypetag,
                                                                     temparray2[0],
                                                                     temparray2[1]);
                                }
                                else
                                {
                                    objWLConfigProtocolInfo.putValue(keytypetag,
                                                                     temparray2[0],
                                                                     "");
                                }
                            }//tmpcnt
                        }// func_*_*エントリ読み込み*/
                    }//hasMoreElementsEnd
                    // Stored even when no pair was added, so a present but empty section still
                    // yields a non-null info object.
                    htSection.put(STR_SECTION[functioncnt] + "_" + STR_DEFTYPE[declarecnt],
                                  objWLConfigProtocolInfo);
                }
            }//SuncSection
        }//DefType
    }//WLConfigProtocol()End

    /************************************************************************/
    /* 指定文字列を指定文字列で分割                                     */
    /************************************************************************/
    static String[] getToken(String str, String token)
    {
        int         pos;
        int         old;
        int         cnt;
        String[]    wstr;
        String      tstr;
        Vector      vtr;

        // Null or empty input returns null rather than an empty array; the constructor treats that
        // as "skip this piece".
        if (str == null || str.length() == 0)
        {
            return null;
        }

        tstr = str.trim();
        old  = 0;
        cnt  = 0;
        vtr  = new Vector();

        // Collects the text between delimiters, then the text after the last one, so "a,b," yields
        // a, b and an empty string, and ",a" yields an empty string and a.
        while((pos = tstr.indexOf(token, old)) != -1)
        {
            vtr.addElement(tstr.substring(old, pos));
            old = pos + 1;
        }

        // 最終データ処理
        if(old == pos && old >= tstr.length())
        {
            // 最終データ。文字列（トークン）なし
        }
        else
        {
            // 最終データ。文字列（トークン）あり
            vtr.addElement(tstr.substring(old));
        }

        wstr = new String[vtr.size()];

        for(cnt = 0; cnt < wstr.length; cnt++)
        {
          wstr[cnt] = (String)vtr.elementAt(cnt);
        }

        return wstr;
    }


    /************************************************************************/
    /* WLConfigProtocolオブジェクトの作成                                           */
    /************************************************************************/
    static WLConfigProtocol getWLProtocol(byte[] ProtocolData)
    {
        String          sword = null;
        BufferedReader  br    = null;
        InputStreamReader ir = null;
        ByteArrayInputStream bais = null;

        // Null or empty data throws IllegalArgumentException before the try, so only this case
        // reaches the caller as an exception; any failure while parsing is logged and reported as
        // null.
        if(ProtocolData == null || ProtocolData.length == 0)
        {
            throw new IllegalArgumentException("invalid Protocol data");
        }

        /* Hashtable(セクション名,Hashtable(項目名,Strig：値)) */
        Hashtable<String, Object> hash_m = new Hashtable<String, Object>();
        Hashtable<String, Object> hash   = new Hashtable<String, Object>();

        try
        {
            bais = new ByteArrayInputStream(ProtocolData);
            ir = new InputStreamReader(bais,"UTF-8");
            br = new BufferedReader(ir, SIZE_CONTENT);
            String buf;
            // Each trimmed line is one of three kinds. A line shorter than three characters or
            // starting with ; is skipped. Otherwise it is a [name] header, or a name=value pair in
            // which '=' must sit at index 2 or later, so "a=1" and lines without '=' are dropped.
            while((buf = br.readLine()) != null)
            {
                buf = buf.trim();
                if (buf.length() < 3) continue;
                else if (buf.startsWith(";")) continue;
                else if (buf.startsWith("[") && buf.endsWith("]"))
                {
                    // The previous section is committed only when a new header arrives, and only
                    // if it collected pairs, so empty sections are never stored and a repeated
                    // header replaces the earlier one. Pairs before the first header leave sword
                    // null, which Hashtable rejects as a key, so the put throws and the whole
                    // parse returns null.
                    if (hash.size()>0)
                    {
                        hash_m.put(sword,hash);
                    }
                    sword = getWord(buf, "[", "]");
                    if (sword == null) continue;
                    hash = new Hashtable<String, Object>();
                }
                else
                {
                    int pos = buf.indexOf('=');
                    if (pos > 1)
                    {
                        hash.put(buf.substring(0, pos).trim(),
                                 buf.substring(pos + 1).trim());
                    }
                }
            }
            // Commits the last section, since no later header triggers the commit above.
            if (hash.size()>0)
            {
                hash_m.put(sword,hash);
            }
            return new WLConfigProtocol(hash_m);
        }
        catch(Exception fe)
        {
            WLUtilLogUtils.outputLog(fe.getMessage());
            return null;
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (Exception fe)
            {
                WLUtilLogUtils.outputLog(fe.getMessage());
            }
        }
    }//WLConfigProtocolEnd

    /************************************************************************/
    /* 指定した区切り文字間の文字列取得                                     */
    /************************************************************************/
    static String getWord(String str, String w1, String w2)
    {
        // Returns the text between the first w1 and the first w2, so [func_ENDOK_command] gives
        // func_ENDOK_command. The inner text is not trimmed. It returns null when either delimiter
        // is missing, and substring throws if w2 comes before w1.
        str = str.trim();
        int s = str.indexOf(w1);
        int e = str.indexOf(w2);

        if(s < 0 || e < 0)
        {
            return null;
        }
        return  str.substring(s+1, e);
    }

    /************************************************************************/
    /* 値取得                                                               */
    /************************************************************************/
    /*********************************/
    /* int型                         */
    /*********************************/
    int getIntValue (int section, int defType, int keyType, int attr)
    {
        // A missing value reaches parseInt as null and an empty one as "", and both throw
        // NumberFormatException. So they come back as 0, indistinguishable from a configured 0.
        // Text such as 20ms also gives 0; only plain decimal like 20 parses.
        int intvalue = 0;
        String stringvalue = null;
        stringvalue = getStringValue(section, defType, keyType, attr);
        try
        {
            intvalue = Integer.parseInt(stringvalue);
        }
        catch (NumberFormatException e)
        {
            WLUtilLogUtils.outputLog("WLConfigProtocol NumberFormatException");
            intvalue = 0;
        }
        return intvalue;
    }

    /*********************************/
    /* String型                      */
    /*********************************/
    String getStringValue(int section, int defType, int keyType, int attr)
    {
        // Builds the same <section>_<deftype> key as the constructor, then looks up the keytype
        // and attr names. A missing section, keytype or attribute returns null, and an
        // out-of-range constant throws ArrayIndexOutOfBoundsException. For example,
        // (SECTION_ENDOK, DEFTYPE_COMMAND, KEYTYPE_ATTRIBUTE, ATTR_WAIT) reads wait under attr in
        // ENDOK_command.
        WLConfigProtocolInfo ht = (WLConfigProtocolInfo)htSection.get(STR_SECTION[section] + "_" + STR_DEFTYPE[defType]);
        if (ht==null)
        {
            return null;
        }
        return ht.getValue(STR_KEYTYPE[keyType], STR_ATTR[attr]);
    }
}//WLConfigProtocolEnd

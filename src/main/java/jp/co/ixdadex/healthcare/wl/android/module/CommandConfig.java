package jp.co.ixdadex.healthcare.wl.android.module;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one ParamTable per command and section, keyed like "ENDOK_response", built from a parsed
 * INI file.
 */
class CommandConfig {
    private final String[] attrKeys;
    private Hashtable commandTables;
    private final String[] sectionNames;
    private final String[] commandNames = {"GETPRODUCTINDEX", "READMEMORYAREA", "WRITEMEMORYAREA", "ENDOK", "ENDERR"};
    private final String[] waitKeys = {"wait"};

    private CommandConfig() {
        String[] strArr = {"command", "response"};
        this.sectionNames = strArr;
        this.attrKeys = new String[]{"attr", strArr[0]};
    }

    // Builds a ParamTable for every "func_<command>_<section>" section of the parsed file.
    private CommandConfig(Hashtable hashtable) {
        // Every "func_<command>_<section>" section must exist with at least one key; a missing one
        // throws here, and parse then returns null.
        this();
        this.commandTables = new Hashtable();
        for (int i = 0; i < this.sectionNames.length; i++) {
            for (int i2 = 0; i2 < this.commandNames.length; i2++) {
                Hashtable hashtable2 = (Hashtable) hashtable.get("func_" + this.commandNames[i2] + "_" + this.sectionNames[i]);
                // Command sections get mode 1 and response sections mode 2.
                ParamTable paramTable = this.sectionNames[i].equals("command") ? new ParamTable(1) : new ParamTable(2);
                Enumeration keys = hashtable2.keys();
                while (keys.hasMoreElements()) {
                    String str = (String) keys.nextElement();
                    String str2 = (String) hashtable2.get(str);
                    // Keys with an empty value add no entries.
                    if (str2 != null && str2.length() >= 1) {
                        // A value "a:1,b" adds (key, "a", "1") and (key, "b", "").
                        String[] split = split(str2, ",");
                        for (int i3 = 0; i3 < split.length; i3++) {
                            String[] split2 = split(split[i3], ":");
                            // An empty piece, as from "a,,b" or "a,", adds no entry.
                            if (split2 == null) {
                                continue;
                            }
                            // A piece with two or more colons, such as "x:y:z", keeps only "x"
                            // with an empty value.
                            if (split2.length == 2) {
                                paramTable.addEntry(str, split2[0], split2[1]);
                            } else {
                                paramTable.addEntry(str, split2[0], "");
                            }
                        }
                    }
                }
                this.commandTables.put(this.commandNames[i2] + "_" + this.sectionNames[i], paramTable);
            }
        }
    }

    /**
     * The start index is advanced by one, so the opening marker must be a single character;
     * "[abc]" gives "abc".
     */
    private static String extractBetween(String str, String str2, String str3) {
        String trim = str.trim();
        int indexOf = trim.indexOf(str2);
        int indexOf2 = trim.indexOf(str3);
        if (indexOf < 0 || indexOf2 < 0) {
            return null;
        }
        return trim.substring(indexOf + 1, indexOf2);
    }

    // Parses INI-style text: "[section]" headers followed by "key=value" lines; lines starting with ';' are comments.
    public static CommandConfig parse(byte[] bArr) {
        // Null or empty input throws a NullPointerException instead of returning null.
        if (bArr == null || bArr.length < 1) {
            throw null;
        }
        Hashtable hashtable = new Hashtable();
        Hashtable hashtable2 = new Hashtable();
        BufferedReader bufferedReader = null;
        String str = null;
        try {
            // Decoded as UTF-8 and read through a 10240-character buffer.
            bufferedReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bArr), "UTF-8"), 10240);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String trim = readLine.trim();
                // Lines under three characters are skipped, so "[a]" and "ab=" are the shortest
                // lines that count.
                if (trim.length() >= 3 && !trim.startsWith(";")) {
                    if (trim.startsWith("[") && trim.endsWith("]")) {
                        // A section is stored only once it holds a key; a header with no keys is
                        // dropped. A repeated section name replaces the earlier table.
                        if (hashtable2.size() > 0) {
                            hashtable.put(str, hashtable2);
                        }
                        str = extractBetween(trim, "[", "]");
                        if (str != null) {
                            hashtable2 = new Hashtable();
                        }
                    } else {
                        int indexOf = trim.indexOf(61);
                        // The key must be at least two characters: "ab=c" is kept and "a=bc" is
                        // skipped. A repeated key keeps its last value.
                        if (indexOf > 1) {
                            hashtable2.put(trim.substring(0, indexOf).trim(), trim.substring(indexOf + 1).trim());
                        }
                    }
                }
            }
            // The last section has no following header, so it is stored here.
            if (hashtable2.size() > 0) {
                hashtable.put(str, hashtable2);
            }
            return new CommandConfig(hashtable);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private static String[] split(String str, String str2) {
        // Null or empty input returns null, not an empty array.
        if (str == null || str.length() < 1) {
            return null;
        }
        // Only the whole string is trimmed; pieces keep their inner spaces.
        String trim = str.trim();
        Vector vector = new Vector();
        int i = 0;
        int i2 = 0;
        int indexOf;
        while (true) {
            indexOf = trim.indexOf(str2, i2);
            if (indexOf == -1) {
                break;
            }
            vector.addElement(trim.substring(i2, indexOf));
            // Steps past one character, so the delimiter must be a single character.
            i2 = indexOf + 1;
        }
        // indexOf is -1 here, so the tail is always added: "a,b," gives "a", "b" and a final "".
        if (i2 != indexOf || i2 < trim.length()) {
            vector.addElement(trim.substring(i2));
        }
        String[] strArr = new String[vector.size()];
        while (i < strArr.length) {
            strArr[i] = (String) vector.elementAt(i);
            i++;
        }
        return strArr;
    }
}

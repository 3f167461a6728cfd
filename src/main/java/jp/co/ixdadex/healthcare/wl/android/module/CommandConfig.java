/*
 * Turns UTF-8, INI-style configuration bytes into ten ParamTables, one for each command and
 * section pair. parse first reads the text into a table of sections, each a table of trimmed key
 * to value strings, and hands it to the private constructor. For each of the five command names
 * and the sections "command" and "response", the constructor takes section
 * func_<command>_<section>, splits every value on commas and then on colons, and stores each piece
 * under its key. The finished tables are kept under "<command>_<section>", such as
 * READMEMORYAREA_response.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class CommandConfig {
    private final String[] attrKeys;
    private Hashtable commandTables;
    private final String[] sectionNames;
    /**
     * Five commands times the two section names give ten required sections and ten tables.
     */
    private final String[] commandNames = {"GETPRODUCTINDEX", "READMEMORYAREA", "WRITEMEMORYAREA", "ENDOK", "ENDERR"};
    private final String[] waitKeys = {"wait"};

    private CommandConfig() {
        String[] sectionNames = {"command", "response"};
        this.sectionNames = sectionNames;
        this.attrKeys = new String[]{"attr", sectionNames[0]};
    }

    // Builds a ParamTable for every "func_<command>_<section>" section of the parsed file.
    private CommandConfig(Hashtable sections) {
        // The no-argument constructor runs first so that sectionNames is set before the loops read
        // it.
        this();
        this.commandTables = new Hashtable();
        for (int sectionIndex = 0; sectionIndex < this.sectionNames.length; sectionIndex++) {
            for (int commandIndex = 0; commandIndex < this.commandNames.length; commandIndex++) {
                Hashtable section = (Hashtable) sections.get("func_" + this.commandNames[commandIndex] + "_" + this.sectionNames[sectionIndex]);
                // Command tables are built in mode 1 and response tables in mode 2.
                ParamTable paramTable = this.sectionNames[sectionIndex].equals("command") ? new ParamTable(1) : new ParamTable(2);
                // Each of the ten sections must exist; a missing one fails here, and parse, which
                // wraps this constructor in its try, then returns null.
                Enumeration keys = section.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) section.get(key);
                    // A key whose value is empty adds no entry, so that key is absent from the
                    // table.
                    if (value != null && value.length() >= 1) {
                        String[] pieces = split(value, ",");
                        for (int pieceIndex = 0; pieceIndex < pieces.length; pieceIndex++) {
                            String[] pair = split(pieces[pieceIndex], ":");
                            // An empty piece, as from "a,,b" or "a,", adds no entry.
                            if (pair == null) {
                                continue;
                            }
                            // "mode:1" stores subKey mode with value 1, while "mode" or "a:b:c"
                            // store only the first part with an empty value.
                            if (pair.length == 2) {
                                paramTable.addEntry(key, pair[0], pair[1]);
                            } else {
                                paramTable.addEntry(key, pair[0], "");
                            }
                        }
                    }
                }
                // The table is stored even when it is empty, so after construction all ten names
                // are present.
                this.commandTables.put(this.commandNames[commandIndex] + "_" + this.sectionNames[sectionIndex], paramTable);
            }
        }
    }

    /**
     * Returns the part of the trimmed text between the first open character and the first close
     * character, or null when either is absent. It skips exactly one character after open, so
     * "[abc]" gives "abc".
     */
    private static String extractBetween(String text, String open, String close) {
        String trim = text.trim();
        int openIndex = trim.indexOf(open);
        int closeIndex = trim.indexOf(close);
        if (openIndex < 0 || closeIndex < 0) {
            return null;
        }
        return trim.substring(openIndex + 1, closeIndex);
    }

    // Parses INI-style text: "[section]" headers followed by "key=value" lines; lines starting with ';' are comments.
    public static CommandConfig parse(byte[] bytes) {
        // Null or empty input throws a NullPointerException here, outside the try, so it is not
        // turned into a null return.
        if (bytes == null || bytes.length < 1) {
            throw null;
        }
        // sections maps each header name to its key table, and section gathers the keys for the
        // current header.
        Hashtable sections = new Hashtable();
        Hashtable section = new Hashtable();
        BufferedReader bufferedReader = null;
        String sectionName = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"), 10240);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                String trim = line.trim();
                // Lines under three characters after trimming are dropped, so "[a]" and "ab=" are
                // the shortest lines kept.
                if (trim.length() >= 3 && !trim.startsWith(";")) {
                    if (trim.startsWith("[") && trim.endsWith("]")) {
                        // The previous section is stored only if it gathered keys, so an empty
                        // section is dropped, and a repeated header replaces the earlier table.
                        // Keys that come before the first header have a null section name, which
                        // Hashtable rejects, so parse returns null.
                        if (section.size() > 0) {
                            sections.put(sectionName, section);
                        }
                        // "[func_ENDOK_command]" gives func_ENDOK_command; a name that contains
                        // ']' is cut at the first one.
                        sectionName = extractBetween(trim, "[", "]");
                        if (sectionName != null) {
                            section = new Hashtable();
                        }
                    } else {
                        // The '=' must sit at index 2 or later, so "ab=1" is kept and "a=1" is
                        // dropped; a later duplicate key overwrites the earlier value.
                        int equalsIndex = trim.indexOf('=');
                        if (equalsIndex > 1) {
                            section.put(trim.substring(0, equalsIndex).trim(), trim.substring(equalsIndex + 1).trim());
                        }
                    }
                }
            }
            // The last section has no header after it, so it is stored here.
            if (section.size() > 0) {
                sections.put(sectionName, section);
            }
            return new CommandConfig(sections);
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

    /**
     * Trims the text and cuts it at each occurrence of a one-character delimiter; the pieces
     * themselves are not trimmed. Null or empty text gives null, but whitespace-only text gives
     * [""]. The trailing piece is always added, so "a:1,b," gives ["a:1", "b", ""].
     */
    private static String[] split(String text, String delimiter) {
        if (text == null || text.length() < 1) {
            return null;
        }
        String trim = text.trim();
        Vector pieces = new Vector();
        int i = 0;
        int start = 0;
        int indexOf;
        while (true) {
            indexOf = trim.indexOf(delimiter, start);
            if (indexOf == -1) {
                break;
            }
            pieces.addElement(trim.substring(start, indexOf));
            start = indexOf + 1;
        }
        if (start != indexOf || start < trim.length()) {
            pieces.addElement(trim.substring(start));
        }
        String[] result = new String[pieces.size()];
        while (i < result.length) {
            result[i] = (String) pieces.elementAt(i);
            i++;
        }
        return result;
    }
}

/*
 * Stand-in for the PDF/seal SDK's native middle layer srvSeal.SrvSealUtil, which no registry serves.
 * One opened document per object: its path, its page count (the "/Type /Page" objects of a PDF, else
 * 1) and the field values, embedded files and merged files set on it, kept in memory. There are no
 * seal keys, so login refuses (0); saveFile writes the opened document's bytes to the new path.
 * Calls return 1 for success, 0 for failure.
 */
package srvSeal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrvSealUtil {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private static int lastObjID;

    public int objID;
    public int numPages;
    private File file;
    private final Map<String, String> values = new HashMap<String, String>();
    private final List<String> embFiles = new ArrayList<String>();

    public int openTempFile(String filePath) {
        File f = new File(filePath);
        if (!f.isFile()) {
            return 0;
        }
        file = f;
        objID = ++lastObjID;
        numPages = countPages(f);
        values.clear();
        embFiles.clear();
        return objID;
    }

    private boolean isOpen(int objID) {
        return file != null && objID == this.objID;
    }

    public int setValue(int objID, String key, String value) {
        // Settings such as the font folder may come before a document is opened.
        values.put(key, value);
        return 1;
    }

    public int setValueEx(int objID, String type, int index, int datatype, String data) {
        if (!isOpen(objID)) {
            return 0;
        }
        values.put(type + "." + index, data);
        return 1;
    }

    public int login(int objID, String sealSN, int sealSNLen, String key) {
        return 0;
    }

    public int mergeFile(int objID, String data, int openType) {
        File merged = new File(data);
        if (!isOpen(objID) || !merged.isFile()) {
            return 0;
        }
        numPages += countPages(merged);
        return 1;
    }

    public int getPageCount(int objID) {
        return isOpen(objID) ? numPages : 0;
    }

    public int insertEmbFile(int objID, String attName, String attDesc, int dataTemp, int dataTempLen,
            int datatype) {
        if (!isOpen(objID)) {
            return 0;
        }
        embFiles.add(attName);
        return 1;
    }

    public int saveFile(int objID, String outFile) {
        if (!isOpen(objID)) {
            return 0;
        }
        try {
            Files.write(new File(outFile).toPath(), Files.readAllBytes(file.toPath()));
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    private static int countPages(File f) {
        try {
            Matcher m = PAGE.matcher(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
            int count = 0;
            while (m.find()) {
                count++;
            }
            return Math.max(count, 1);
        } catch (IOException e) {
            return 0;
        }
    }
}

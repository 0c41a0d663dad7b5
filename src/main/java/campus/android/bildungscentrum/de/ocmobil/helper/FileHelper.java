package campus.android.bildungscentrum.de.ocmobil.helper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Hilfsfunktionen für das Arbeiten mit Dateien.
 */

public class FileHelper {

    /**
     * Konvertiert eine Dateigröße in Bytes in einen String zur Anzeige
     * @param numberOfBytes Größe in Bytes
     * @return beispielsweise '1.2 MB' für 1.234.567 Bytes
     */
    public static String humanReadableByteCount(long numberOfBytes) {
        int unit = 1024;
        if (numberOfBytes < unit) return numberOfBytes + " B";
        int exp = (int) (Math.log(numberOfBytes) / Math.log(unit));
        String pre = "" + "KMGTPE".charAt(exp-1);
        return String.format(Locale.getDefault(), "%.1f %sB", numberOfBytes / Math.pow(unit, exp), pre);
    }


    /**
     * Gibt den Dateityp aus dem Dateinamen zurück
     * @param fileName filename
     * @return the suffix in lower case without dot
     */
    public static String fileExt(String fileName) {
        String result = fileName;
        if (fileName.contains("?")) {
            result = fileName.substring(0, fileName.indexOf("?"));
        }

        if (result.lastIndexOf(".") == -1) {
            return null;
        } else {
            result = result.substring(result.lastIndexOf(".") + 1);
            if ((result.contains("%"))) {
                result = result.substring(0, result.indexOf("%"));
            }
            if ((result.contains("/"))) {
                result = result.substring(0, result.indexOf("/"));
            }
            return result.toLowerCase();
        }
    }

    public static byte[] toByteArray(File file) throws IOException {
        byte[] result = new byte[(int) file.length()];
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
        DataInputStream dis = new DataInputStream(input);
        try {
            dis.readFully(result);
        } finally {
            dis.close();
        }
        return result;
    }
}

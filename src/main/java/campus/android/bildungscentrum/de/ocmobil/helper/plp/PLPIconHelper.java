/*
 * Maps a content type name, given as text, to the drawable resource id of its icon. Matching is
 * exact and case-sensitive. A null or unknown name yields null, so callers must check the result
 * before unboxing it.
 */
package campus.android.bildungscentrum.de.ocmobil.helper.plp;

import campus.android.bildungscentrum.de.ocmobil.R;

public class PLPIconHelper {
    public static Integer getIconRessource (String typeName) {
        // A switch on a null String throws NullPointerException, so null is checked first.
        if(typeName != null) {
            switch (typeName) {
                case "Dateiupload":
                    return R.drawable.plp_dateiupload;
                case "PDF":
                    return R.drawable.plp_pdf;
                case "Video":
                    return R.drawable.plp_video;
                case "Literatur":
                    return R.drawable.plp_literatur;
                case "Glossar":
                    return R.drawable.plp_glossar;
                case "Link":
                    return R.drawable.plp_link;
                case "Textelement":
                    return R.drawable.plp_textelement;
                case "Umfrage":
                    return R.drawable.plp_umfrage;
                // Themengebiet and Themenbereich share the same icon.
                case "Themengebiet":
                    return R.drawable.plp_themenbereich;
                case "Themenbereich":
                    return R.drawable.plp_themenbereich;
                case "Archiv":
                    return R.drawable.plp_archiv;
                case "Audio":
                    return R.drawable.plp_audio;
                case "Bild":
                    return R.drawable.plp_bild;
                case "DOC":
                    return R.drawable.plp_doc;
                case "PPT":
                    return R.drawable.plp_ppt;
                case "TXT":
                    return R.drawable.plp_txt;
                case "XLS":
                    return R.drawable.plp_xls;
                case "Terminmarker":
                    return R.drawable.plp_terminmarker;
                case "MultipleChoice":
                    return R.drawable.plp_multiplechoice;
                case "Lueckentext":
                    return R.drawable.plp_lueckentext;
                // This key is lower-case, unlike the others, so "Memory" would not match it.
                case "memory":
                    return R.drawable.plp_memory;
                case "AudioMemo":
                    return R.drawable.plp_megaphone;
                case "WBT":
                    return R.drawable.plp_wbt;
                case "Webinar":
                    return R.drawable.plp_webinar;
                case "Veranstaltung":
                    return R.drawable.plp_veranstaltung;
                default:
                    break;
            }
        }
        // This line is reached for null and for any name without a case. Because the return type
        // is Integer, null is possible, and assigning it to an int throws NullPointerException.
        return null;
    }
}

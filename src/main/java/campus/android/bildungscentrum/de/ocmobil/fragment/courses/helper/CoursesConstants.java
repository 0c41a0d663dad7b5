/*
 * Integer codes for the kinds of course content, each a distinct value from 1 to 31. Prefixes
 * group them: parent types use 1–13 and 26–29, content entries 14–19, events 20–21 and 30–31, and
 * special list entries 22–25. Names such as TYPE_PARENT_MENORY stand as written, so callers must
 * use those exact identifiers.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper;

/**
 * Helfer Klasse für die Typen der Inhalte
 */

public class CoursesConstants {

    //Zuweisung der numerischen Typen
    public static final int TYPE_PARENT_SCRIPT = 1;
    public static final int TYPE_PARENT_VIDEO_AUDIO = 2;
    public static final int TYPE_PARENT_UPLOAD_MISC = 3;
    public static final int TYPE_PARENT_LITERATURE = 4;
    public static final int TYPE_PARENT_LINK = 5;
    public static final int TYPE_PARENT_TEXT_NEWS = 6;
    public static final int TYPE_PARENT_SURVEY = 7;
    public static final int TYPE_PARENT_GLOSSAR = 8;
    public static final int TYPE_PARENT_CONTAINER = 9;
    public static final int TYPE_PARENT_CURRICULUM = 10;
    public static final int TYPE_PARENT_STORY_MODULE = 11;
    public static final int TYPE_PARENT_STORY_COURSE = 12;
    public static final int TYPE_PARENT_STORY_PERSON = 13;
    public static final int TYPE_CONTENT_UPLOAD = 14;
    public static final int TYPE_CONTENT_TEXT = 15;
    public static final int TYPE_CONTENT_LINK = 16;
    public static final int TYPE_CONTENT_GLOSSAR = 17;
    public static final int TYPE_CONTENT_QUESTION = 18;
    public static final int TYPE_CONTENT_LITERATURE = 19;
    public static final int TYPE_UE_EVENT = 20;
    public static final int TYPE_FIX_EVENT = 21;
    public static final int TYPE_SPECIAL_MASTERHEADLINE = 22;
    public static final int TYPE_SPECIAL_NEW = 23;
    public static final int TYPE_SPECIAL_DELETED = 24;
    public static final int TYPE_SPECIAL_ENDOFLIST = 25;
    /**
     * Numbering carries on after the special entries at 25 so every code stays unique, which
     * splits the parent group into two ranges.
     */
    public static final int TYPE_PARENT_MULTIPLE_CHOICE = 26;
    public static final int TYPE_PARENT_GAP_TEXT = 27;
    public static final int TYPE_PARENT_MENORY = 28;
    public static final int TYPE_PARENT_WBT = 29;
    public static final int TYPE_EVENT = 30;
    public static final int TYPE_WEBINAR = 31;
}

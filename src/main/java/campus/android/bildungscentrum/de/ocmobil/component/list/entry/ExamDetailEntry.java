package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

/**
 * Row of an exam detail list: a value as title and, below it, an optional label as subtitle.
 * Section headers carry only a title.
 */
public class ExamDetailEntry {

    private String title;
    private String subtitle;

    public ExamDetailEntry(String title) {
        this.title = title;
    }

    public ExamDetailEntry(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}

package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import android.net.Uri;

/**
 * Row of the download container: either a section header carrying only the module name as
 * title, or a downloaded file with its name on disk (internal title), display title, location,
 * date, size text and file type, plus the row's downloading and selection state.
 */
public class FileEntry {

    private String internalTitle;
    private String title;
    private Uri uri;
    private String date;
    private String size;
    private String fileType;
    private String moduleName;
    private boolean downloading;
    private boolean selected;

    public FileEntry(String title) {
        this.title = title;
    }

    public FileEntry(String internalTitle, String title, Uri uri, String date, String size, String fileType, String moduleName) {
        this.internalTitle = internalTitle;
        this.title = title;
        this.uri = uri;
        this.date = date;
        this.size = size;
        this.fileType = fileType;
        this.moduleName = moduleName;
    }

    public String getInternalTitle() {
        return internalTitle;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileType() {
        return fileType;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

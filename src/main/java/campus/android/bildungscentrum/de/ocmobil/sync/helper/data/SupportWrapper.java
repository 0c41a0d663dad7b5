package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import java.util.Collection;

/**
 * Support request entered by the user: title, text, ASSL flag and the paths of files to attach.
 */
public class SupportWrapper {

    private String title;
    private String text;
    private boolean assl;
    private Collection<String> filePaths;

    public SupportWrapper(String title, String text, boolean assl, Collection<String> filePaths) {
        this.title = title;
        this.text = text;
        this.assl = assl;
        this.filePaths = filePaths;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean isAssl() {
        return assl;
    }

    public Collection<String> getFilePaths() {
        return filePaths;
    }
}

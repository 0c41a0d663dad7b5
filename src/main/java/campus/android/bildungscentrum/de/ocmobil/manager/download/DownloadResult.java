/*
 * Serializable so DownloadManager can broadcast it as its RESULT extra.
 */
package campus.android.bildungscentrum.de.ocmobil.manager.download;

import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

public class DownloadResult implements Serializable {
    public Long fileId;
    public FileManager.Result fileResult;
    /**
     * Set only when wifi-only rules block a download; fileResult stays null then.
     */
    public DownloadManager.Error downloadError;
    public TaskError taskError;
}

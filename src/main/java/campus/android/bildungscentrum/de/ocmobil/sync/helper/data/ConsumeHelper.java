package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

/**
 * Content id and playback position in seconds for a consume report.
 */
public class ConsumeHelper {

    private long id;
    private int seconds;

    public ConsumeHelper(long id, int seconds) {
        this.id = id;
        this.seconds = seconds;
    }

    public long getId() {
        return id;
    }

    public int getSeconds() {
        return seconds;
    }
}

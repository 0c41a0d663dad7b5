/*
 * Four viewer kinds Content.viewer can hold; it is null until set.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

public enum FileViewer {

    VIDEO,
    AUDIO,
    IMAGE,
    LINK;

}

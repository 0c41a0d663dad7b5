/*
 * Holds a titled category with two separate lists of WsContent, one named normal and one named
 * accordion. The class only stores them, so which list an item goes into is decided by whoever
 * calls the setters. Both lists, like the id and title, are null until set.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

public class WsModuleCategory implements Serializable {
    private Long objectid;
    private String title;
    private List<WsContent> contentNormalList;
    private List<WsContent> contentAccordionList;

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<WsContent> getContentNormalList() {
        return contentNormalList;
    }

    public void setContentNormalList(List<WsContent> contentNormalList) {
        this.contentNormalList = contentNormalList;
    }

    public List<WsContent> getContentAccordionList() {
        return contentAccordionList;
    }

    public void setContentAccordionList(List<WsContent> contentAccordionList) {
        this.contentAccordionList = contentAccordionList;
    }
}

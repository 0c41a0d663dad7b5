/*
 * Serializable container that groups WsContent items into four separately held lists and also
 * holds a list of WsModuleCategory. Each list starts as null and is stored and returned by
 * reference. Callers should check for null before iterating, because no list is created empty.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

public class WsContentView implements Serializable
{

    /**
     * The four WsContent lists are independent. Nothing here keeps an item from appearing in more
     * than one of them.
     */
    private List<WsContent> contentListLinks;

    private List<WsContent> contentListRechts;

    private List<WsContent> contentNoAccordionList;

    private List<WsContent> contentAccordionList;

    /**
     * Unlike the other fields, this list holds WsModuleCategory rather than WsContent.
     */
    private List<WsModuleCategory> moduleCategories;


    public List<WsContent> getContentListLinks()
    {
        return contentListLinks;
    }

    public void setContentListLinks( List<WsContent> contentListLinks )
    {
        this.contentListLinks = contentListLinks;
    }

    public List<WsContent> getContentListRechts()
    {
        return contentListRechts;
    }

    public void setContentListRechts( List<WsContent> contentListRechts )
    {
        this.contentListRechts = contentListRechts;
    }

    public List<WsContent> getContentNoAccordionList()
    {
        return contentNoAccordionList;
    }

    public void setContentNoAccordionList( List<WsContent> contentNoAccordionList )
    {
        this.contentNoAccordionList = contentNoAccordionList;
    }


    public List<WsContent> getContentAccordionList()
    {
        return contentAccordionList;
    }

    public void setContentAccordionList( List<WsContent> contentAccordionList )
    {
        this.contentAccordionList = contentAccordionList;
    }

    public List<WsModuleCategory> getModuleCategories() {
        return moduleCategories;
    }

    public void setModuleCategories(List<WsModuleCategory> moduleCategories) {
        this.moduleCategories = moduleCategories;
    }
}

package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * A badge of a person. The icon names a PNG on the server; iconData holds its bytes once
 * loaded locally, and color is a "#RRGGBB" string.
 */
public class WsBadge implements Serializable {

    private String category;
    private String title;
    private String icon;
    private byte[] iconData;
    private String color;
    private String description;
    private int level;

    public WsBadge(String category, String title, String icon, byte[] iconData, String color, String description, int level) {
        this.category = category;
        this.title = title;
        this.icon = icon;
        this.iconData = iconData;
        this.color = color;
        this.description = description;
        this.level = level;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public byte[] getIconData() {
        return iconData;
    }

    public void setIconData(byte[] iconData) {
        this.iconData = iconData;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }
}

package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

/**
 * Normal row of the navigation drawer: a name and an icon resource.
 */
public class DrawerItem implements Item {

    private String name;
    private int imageResID;

    public DrawerItem(String name, int imageResID) {
        this.name = name;
        this.imageResID = imageResID;
    }

    public String getName() {
        return name;
    }

    public int getImageResID() {
        return imageResID;
    }

    @Override
    public boolean isDivider() {
        return false;
    }
}

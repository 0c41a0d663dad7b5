/*
 * Drawer list item that always reports itself as a divider.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

public class DrawerDivider implements Item {

    @Override
    public boolean isDivider() {
        return true;
    }
}

/*
 * List item contract: reports whether the item is a divider.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

public interface Item
{
    boolean isDivider();
}

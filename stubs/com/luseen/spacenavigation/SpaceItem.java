// Stand-in for com.luseen.spacenavigation.SpaceItem (Space Navigation View library): one item of
// the bottom bar, a name and a drawable resource id for its icon.
package com.luseen.spacenavigation;

public class SpaceItem {

    private final String itemName;
    private final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }
}

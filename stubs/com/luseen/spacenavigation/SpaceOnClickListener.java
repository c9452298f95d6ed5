// Stand-in for com.luseen.spacenavigation.SpaceOnClickListener (Space Navigation View library):
// the callbacks of the bottom bar.
package com.luseen.spacenavigation;

public interface SpaceOnClickListener {

    /** The round button in the middle of the bar was tapped. */
    void onCentreButtonClick();

    /** An item other than the selected one was tapped; it is now the selected one. */
    void onItemClick(int itemIndex, String itemName);

    /** The already selected item was tapped again. */
    void onItemReselected(int itemIndex, String itemName);
}

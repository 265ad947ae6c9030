// Small replacement for the viewpagerindicator fork (not served): what a pager adapter tells the
// indicator besides its titles. The fork's per-page colour entity belongs to the app, so it is
// typed Object here (the app's adapter narrows it).
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    Object getColorEntity(int position);
}

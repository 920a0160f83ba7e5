// Stand-in for FabSpeedDial (SimpleMenuListenerAdapter): a MenuListener that opens the menu and does nothing else.
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

import com.google.android.material.internal.NavigationMenu;

public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {
    @Override
    public boolean onPrepareMenu(NavigationMenu navigationMenu) {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuClosed() {
    }
}

// Stand-in for FabSpeedDial (io.github.yavski.fabspeeddial): a layout around a main FloatingActionButton whose
// click opens a menu of small buttons. The menu listener fills the menu when it opens (returning false keeps
// it closed), hears the chosen item, and hears when the menu closes.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

import java.util.ArrayList;
import java.util.List;

public class FabSpeedDial extends LinearLayout {
    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final List<View> menuButtons = new ArrayList<View>();
    private MenuListener menuListener;
    private FloatingActionButton mainButton;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The layout's own FloatingActionButton is the main button; without one the dial makes it. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && mainButton == null; i++) {
            if (getChildAt(i) instanceof FloatingActionButton) {
                mainButton = (FloatingActionButton) getChildAt(i);
            }
        }
        if (mainButton == null) {
            mainButton = new FloatingActionButton(getContext());
            addView(mainButton);
        }
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen()) closeMenu();
                else openMenu();
            }
        });
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public boolean isMenuOpen() {
        return !menuButtons.isEmpty();
    }

    /**
     * The menu always starts empty because this stub reads no menu resource, unlike the library's
     * fabMenu attribute, so only the items onPrepareMenu adds are shown.
     */
    public void openMenu() {
        if (isMenuOpen() || menuListener == null) return;
        NavigationMenu menu = new NavigationMenu(getContext());
        if (!menuListener.onPrepareMenu(menu)) return;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            FloatingActionButton button = new FloatingActionButton(getContext());
            button.setSize(FloatingActionButton.SIZE_MINI);
            button.setImageDrawable(item.getIcon());
            button.setContentDescription(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListener.onMenuItemSelected(item);
                    closeMenu();
                }
            });
            menuButtons.add(button);
            addView(button, indexOfChild(mainButton));
        }
    }

    public void closeMenu() {
        if (!isMenuOpen()) return;
        for (View button : menuButtons) removeView(button);
        menuButtons.clear();
        if (menuListener != null) menuListener.onMenuClosed();
    }
}

/*
 * Plain FrameLayout subclass whose only constructor is protected and takes no arguments.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.widget.FrameLayout;

public class BaseFrameLayout extends FrameLayout {

    protected BaseFrameLayout() {
        super(null);
    }
}

/*
 * Abstract base for views that display a single object. set stores the object and hands it to the
 * subclass's bindObj, and subclasses supply the layout, the color and the fare kind.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.widget.FrameLayout;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public abstract class BaseObjView extends FrameLayout {

    private ClientObjDataExtended obj;

    protected BaseObjView() {
        super(null);
    }

    protected abstract int getLayoutResId();

    private void refresh() {
        bindObj(this.obj);
    }

    public abstract void setColor(int color);

    public void set(ClientObjDataExtended obj) {
        this.obj = obj;

        refresh();
    }

    protected abstract void bindObj(ClientObjDataExtended obj);

    public abstract ReservationData.FareKinds getFareKind();

}

/*
 * Abstract base for rent views that gather six pieces of display state through separate setters.
 * Each setter stores its piece and calls refresh, which passes every cached value to the
 * subclass's bindData. So bindData runs once per setter call and sees null or zero for any piece
 * not yet supplied.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.widget.FrameLayout;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

public abstract class BaseRentView extends FrameLayout {

    private ClientObjDataExtended obj;
    private RentData rentData;
    private String label;
    private int count;
    private ObjInputStateData inputState;
    private double time;

    protected BaseRentView() {
        super(null);
    }

    protected abstract int getLayoutResId();

    private void refresh() {
        bindData(obj, rentData, inputState, time,label,count);
    }

    public abstract void setSlidingViewVisible(boolean visible);

    public abstract void setColor(int color);

    /**
     * Empty by default, so the listener is ignored unless a subclass overrides this.
     */
    public void setCustomReservationListener(CustomReservationListener l) {}

    public void bind(ClientObjDataExtended obj, RentData rentData) {
        this.obj = obj;
        this.rentData = rentData;

        refresh();
    }

    public void setLabel(String label, int count){
        this.label = label;
        this.count = count;

        refresh();
    }

    public void setInputStateData(ObjInputStateData inputState) {
        this.inputState = inputState;

        refresh();
    }

    public void setTime(double time){
        this.time = time;

        refresh();
    }

    protected abstract void bindData(ClientObjDataExtended obj, RentData rentData, ObjInputStateData inputStateData, double time,String label, int count);

    public interface CustomReservationListener {}
}

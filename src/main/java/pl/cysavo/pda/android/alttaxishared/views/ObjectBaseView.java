/*
 * Abstract base for views that show one object. bind stores the object and getObj returns it. Both
 * button id getters return -1 unless a subclass overrides them.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.FrameLayout;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public abstract class ObjectBaseView extends FrameLayout {

    protected ClientObjDataExtended objData;

    protected ObjectBaseView(Context context) {
        super(context);
    }

    public ClientObjDataExtended getObj() {
        return objData;
    }

    /**
     * Returns -1 here; subclasses may override it.
     */
    protected int getReserveButtonId() {
        return -1;
    }

    protected int getEstimatedCostButtonId() {
        return -1;
    }

    protected abstract int getLayoutResId();

    /**
     * ownerCompany is not used at this level.
     */
    public void bind(ClientObjDataExtended objData, ClientSimpleCompanyData ownerCompany) {
        this.objData = objData;
    }

    /**
     * Does nothing here, and Listener declares no methods.
     */
    public void setListener(Listener listener) {
    }

    public interface Listener {
    }
}

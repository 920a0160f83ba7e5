/*
 * Wraps a ServiceOrder together with the ClientObjDataExtended object it concerns, so the order
 * can be drawn as a map marker and matched by search text. Order queries (status, flags, problems,
 * photos, id, description) read the wrapped order, while position, name and search text come from
 * the object. The current rent is only stored here for callers. The map icon and z-index depend on
 * the inherited selection flag and on whether the order is new or finished.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import map.items.AbstractMarkerItem;
import app.common.search.SearchableItem;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class ClientServiceOrder extends AbstractMarkerItem implements SearchableItem, Serializable {

    /**
     * The wrapped order: every status, flag, problem, photo, id and description query reads from
     * it, and the setters write into it.
     */
    private ServiceOrder order;
    /**
     * Supplies the marker position, the displayed name and the text that search input is matched
     * against.
     */
    private ClientObjDataExtended obj;
    private RentData CurrentRentForObj;

    public RentData getCurrentRentForObj() {
        return CurrentRentForObj;
    }

    public void setCurrentRentForObj(RentData currentRentForObj) {
        CurrentRentForObj = currentRentForObj;
    }

    public ClientServiceOrder(ServiceOrder order, ClientObjDataExtended obj) {
        this.order = order;
        this.obj = obj;
    }

    public boolean activate() {
        // order.activate is a Boolean, so a null flag reads as false; inactivate() follows the
        // same rule.
        return order.activate != null && order.activate.booleanValue();
    }

    public void setActivate(boolean activate) {
        // Writes into the wrapped ServiceOrder, so any other holder of that same order object sees
        // the change.
        this.order.activate = activate;
    }

    public boolean inactivate() {
        return order.inactivate != null && order.inactivate.booleanValue();
    }

    public void setInactivate(boolean inactivate) {
        this.order.inactivate = inactivate;
    }

    public String getStatusText(Context context) {
        return order.getStatusText(context);
    }

    public boolean isNew() {
        // The status checks compare the order's numeric status with ServiceOrderStatus values; a
        // status that matches none of New, Started or Ended makes all three checks false.
        return order.status == ServiceOrder.ServiceOrderStatus.New.getValue();
    }

    public boolean isInProgress() {
        return order.status == ServiceOrder.ServiceOrderStatus.Started.getValue();
    }

    public boolean isFinished() {
        return order.status == ServiceOrder.ServiceOrderStatus.Ended.getValue();
    }

    public ArrayList<ServiceProblem> getProblems() {
        // Returns the order's own list, which can be null.
        return order.problems;
    }

    public ArrayList<ServiceProblem> getExistingProblemsOnly() {
        // Builds a new list, empty when the order has no problem list, and keeps in their order
        // only the problems whose status is not DoesNotExist.
        ArrayList<ServiceProblem> problems = new ArrayList<ServiceProblem>();

        if (order.problems != null) {
            for (ServiceProblem problem : order.problems) {
                if (problem.status != ServiceProblem.ServiceProblemStatus.DoesNotExist.getValue()) {
                    problems.add(problem);
                }
            }
        }

        return problems;
    }

    @Override
    public String getDetails(Context context) {
        String details = order.getDescription(context);
        return details;
    }

    @Override
    public long getId() {
        return order.id;
    }

    @Override
    public LatLng getPosition() {
        return obj.getPosition();
    }

    @Override
    public String getName(Context context) {
        return obj.ObjName;
    }

    public ClientObjDataExtended getObj() {
        return obj;
    }

    /**
     * Worked values: a selected marker gets 2147483646, an unselected new order 1000001, and any
     * other unselected order 1000000.
     */
    @Override
    public int getZIndex() {
        // Selected marker on top, new orders above the rest
        return isSelected ? 2147483646 : isNew() ? 1000000 + 1 : 1000000;
    }

    public int getDefaultDrawableResId() {
        // Uses the first problem's icon, and falls back to DEFAULT_PROBLEM_ICON when the problem
        // list is null or empty.
        return order.problems != null && order.problems.size() > 0 ? order.problems.get(0).getDefaultDrawableResId() : R.drawable.DEFAULT_PROBLEM_ICON;
    }

    @Override
    public boolean meetsCondition(CharSequence typedText) {
        String text = obj.ObjName;
        // Case-sensitive substring match on the object's name, so ObjName must not be null.
        return text.contains(typedText);
    }

    @Override
    public Bitmap getMapImage(Context context) {


        // Picks one of four icons from the selection and finished states, for example selected and
        // finished gives SELECTED_FINISHED_ICON; a new bitmap is built on every call.
        int resId = isSelected ?
                (isFinished() ? R.drawable.SELECTED_FINISHED_ICON : R.drawable.SELECTED_ICON) :
                (isFinished() ? R.drawable.FINISHED_ICON : R.drawable.ICON);

        return ColorUtils.createBitmap(context, resId);
    }

    public int getUserId() {
        return order.getServiceManId();
    }


    public ArrayList<String> getPhotoUrls() {
        return order.getPhotoUrls();
    }

    public boolean hasPhotoUrl() {
        // Requires getPhotoUrls to return a list rather than null; an empty list gives false.
        ArrayList<String> photos = getPhotoUrls();
        return photos.size() > 0;
    }
}

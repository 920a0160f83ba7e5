/*
 * A service order grouping several problems. Its description is made by collecting each problem's
 * type label, removing repeats, joining with commas and capitalising the first letter. Its photo
 * list concatenates the photos of its problems in list order. Status and service-man id come as a
 * short code and a prefix_number string. getStatusText maps the code to a string resource, with an
 * unknown label for codes outside New to Overdue.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.easysharebusiness.R;

public class ServiceOrder extends ServiceObject
{
    /**
     * These short codes are compared with the inherited status field in getStatusText.
     */
    public enum ServiceOrderStatus implements Serializable
    {
        New((short)0),
        Started((short)1),
        Ended((short)2),
        Cancelled((short)3),
        Overdue((short)4)
        ;

        private short value;

        private ServiceOrderStatus(short value)
        {
            this.value = value;
        }

        public short getValue()
        {
            return value;
        }
    }

    public String service_man_id;
    public DateTime max_planned_time, creation_time, realization_time;
    public ArrayList<ServiceProblem> problems;
    public Boolean activate, inactivate;
    public Float cost_of_processing;
    public Short vehicle_element;

    public ArrayList<Integer> problem_ids;

    /**
     * Null problems give "", as in getPhotoUrls. Duplicate type texts collapse to one,
     * in HashSet order. Damage, Fuel, Damage gives "Damage, fuel" or "Fuel, damage". An empty list
     * gives "".
     */
    public String getDescription(Context ctx)
    {
        ArrayList<String> allTypes = new ArrayList();

        if (problems != null)
        {
            for (ServiceProblem problem : problems)
            {
                // A problem with no problem_type returns null and adds no label. Unknown type
                // codes resolve to Other, so they do add the Other label.
                String typeDescription = problem.getTypeDescription(ctx);
                if (typeDescription != null)
                {
                    allTypes.add(typeDescription);
                }
            }
        }

        Set temp = new HashSet(allTypes);

        allTypes = new ArrayList<>(temp);

        // The whole text is lowercased first. A label that starts with a capital keeps that
        // capital only when it comes first in the joined text.
        String descrr = TextUtils.join(", ", allTypes).toLowerCase();

        if(descrr.length() > 0)
        {
            // Example: "damage, fuel" becomes "Damage, fuel". The length check guards the empty
            // case, where substring(0, 1) would throw.
            descrr = descrr.substring(0, 1).toUpperCase() + descrr.substring(1);
        }

        return descrr;
    }

    @Override
    public ArrayList<String> getPhotoUrls()
    {
        // Photos are appended problem by problem, so URLs keep the order of the problems list and
        // repeats are kept.
        ArrayList<String> photoUrls = new ArrayList<>();
        if (problems != null)
        {
            for (ServiceProblem problem : problems)
            {
                photoUrls.addAll(problem.getPhotoUrls());
            }
        }
        return photoUrls;
    }

    public int getServiceManId()
    {
        // Same parse as getObjId: the digits after the first underscore, or the whole string when
        // there is none.
        return Integer.parseInt(service_man_id.substring(service_man_id.indexOf("_") + 1));
    }

    /**
     * status is unboxed for each comparison, so it must be set. Codes outside 0 to 4 fall through
     * to the unknown label.
     */
    public String getStatusText(Context ctx)
    {
        if(status == ServiceOrderStatus.New.getValue())
        {
            return ctx.getString(R.string.service_order_status_new);
        }
        else if(status == ServiceOrderStatus.Started.getValue())
        {
            return ctx.getString(R.string.service_order_status_started);
        }
        else if(status == ServiceOrderStatus.Ended.getValue())
        {
            return ctx.getString(R.string.service_order_status_ended);
        }
        else if(status == ServiceOrderStatus.Cancelled.getValue())
        {
            return ctx.getString(R.string.service_order_status_cancelled);
        }
        else if(status == ServiceOrderStatus.Overdue.getValue())
        {
            return ctx.getString(R.string.service_order_status_overdue);
        }

        return ctx.getString(R.string.service_order_status_unknown);
    }
}

/*
 * One reported problem on an object, carrying priority, status and type as short codes, a
 * location, and photo names. The nested enums hold the codes for those fields. ServiceProblemType
 * also converts a code back to a constant and a constant to its localized label. Codes are read
 * back lazily: getTypeDescription and getDefaultDrawableResId turn the stored problem_type into
 * text or an icon. getPhotoUrls hands the photos list to the base class to build URLs.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.easysharebusiness.R;

public class ServiceProblem extends ServiceObject
{
    /**
     * The short codes are meant for the priority field; this class itself never compares against
     * them.
     */
    public enum ServiceProblemPriority implements Serializable
    {
        Normal((short)0),
        High((short)1),
        Immediate((short)2)
        ;

        private short value;

        private ServiceProblemPriority(short value)
        {
            this.value = value;
        }

        public short getValue()
        {
            return value;
        }
    }

    /**
     * These codes are compared with the inherited status field; isSolved checks only Solved.
     */
    public enum ServiceProblemStatus implements Serializable
    {
        New((short)0),
        Deleted((short)1),
        Solved((short)2),
        MovedToKnownProblem((short)3),
        DoesNotExist((short)4)
        ;

        private short value;

        private ServiceProblemStatus(short value)
        {
            this.value = value;
        }

        public short getValue()
        {
            return value;
        }
    }

    public enum ServiceProblemType implements Serializable
    {
        Other((short)0),
        ExteriorDirty((short)1),
        InteriorDirty((short)2),
        Damage((short)3),
        Fuel((short)4),
        Relocation((short)5)
        ;

        private short value;

        private ServiceProblemType(short value)
        {
            this.value = value;
        }

        /**
         * Every code that is not listed, for example 9, maps to Other instead of null, so callers
         * always get a constant.
         */
        public static ServiceProblemType from(short value)
        {
            if(value == Other.getValue()) return Other;
            if(value == ExteriorDirty.getValue()) return ExteriorDirty;
            if(value == InteriorDirty.getValue()) return InteriorDirty;
            if(value == Damage.getValue()) return Damage;
            if(value == Fuel.getValue()) return Fuel;
            if(value == Relocation.getValue()) return Relocation;
            return Other;
        }

        public short getValue()
        {
            return value;
        }

        /**
         * Each of the six constants replaces the initial resource id with its own label, so the
         * result depends only on the constant.
         */
        public String getDescription(Context ctx)
        {
            int resId = R.string.service_order_status_unknown;

            if(this == Other)
            {
                resId = R.string.service_problem_type_other;
            }
            else if(this == ExteriorDirty)
            {
                resId = R.string.service_problem_type_exterior_dirty;
            }
            else if(this == InteriorDirty)
            {
                resId = R.string.service_problem_type_interior_dirty;
            }
            else if(this == Damage)
            {
                resId = R.string.service_problem_type_damage;
            }
            else if(this == Fuel)
            {
                resId = R.string.service_problem_type_fuel;
            }
            else if(this == Relocation)
            {
                resId = R.string.service_problem_type_relocation;
            }

            return ctx.getResources().getString(resId);
        }
    }

    public String description;
    public String service_man_description;
    public Short priority;
    public Float location_lat, location_lon;
    public DateTime creation_time;
    public Short problem_type;

    /**
     * A missing status counts as not solved instead of throwing.
     */
    public boolean isSolved()
    {
        return status != null && status == ServiceProblemStatus.Solved.getValue();
    }

    /**
     * Null only when problem_type is unset. A set but unknown code still yields the Other label,
     * through from.
     */
    public String getTypeDescription(Context ctx)
    {
        if(problem_type != null)
        {
            return ServiceProblemType.from(problem_type).getDescription(ctx);
        }

        return null;
    }

    /**
     * problem_type is unboxed for each comparison, so it must be set. Both dirt types share one
     * icon, and Other or unknown codes get the generic icon.
     */
    public int getDefaultDrawableResId()
    {
        if(problem_type == ServiceProblemType.ExteriorDirty.getValue() || problem_type == ServiceProblemType.InteriorDirty.getValue())
        {
            return R.drawable.ic_service_problem_dirt;
        }
        else if(problem_type == ServiceProblemType.Damage.getValue())
        {
            return R.drawable.ic_service_problem_damage;
        }
        else if(problem_type == ServiceProblemType.Fuel.getValue())
        {
            return R.drawable.ic_service_problem_fuel;
        }
        else if(problem_type == ServiceProblemType.Relocation.getValue())
        {
            return R.drawable.ic_service_problem_relocation;
        }

        return R.drawable.ic_service_problem_other;
    }

    /**
     * Only photos feeds getPhotoUrls; photos_base64 is not read by this class.
     */
    public ArrayList<String> photos, photos_base64;

    @Override
    public ArrayList<String> getPhotoUrls()
    {
        // Passes photos to the base-class overload, which returns an empty list when photos is
        // null.
        return getPhotoUrls(photos);
    }
}

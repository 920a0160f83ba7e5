/*
 * Resolves Android resources at run time: theme attributes into raw data, resource ids or pixel
 * sizes, and resource names into ids. For ClientObjData items it picks object-type wording:
 * getObjectName chooses among fixed string resources by object type, grammatical form and number,
 * while getObjectKeyResId appends a type suffix to a string resource's entry name and looks the
 * result up by name. getObjectStringResId and getObjectString build on that lookup and fall back
 * to the base resource when no variant exists.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ResourceUtils {
    public static int getThemeData(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs is true, so an attribute that points at another resource is followed to its
        // final value.
        theme.resolveAttribute(attr, typedValue, true);
        // The resolved value's raw data field, such as a packed color for a color attribute.
        return typedValue.data;
    }

    public static int getDrawableIdByName(@NonNull Context context, @NonNull String name) {
        final String packageName = context.getPackageName();
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    public static int getThemeResourceId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        // Id of the resource the attribute finally points to, such as a style or drawable
        // reference.
        return typedValue.resourceId;
    }

    public static int getThemeDimensionPixelSize(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // Resolve the theme attribute and get the dimension value
        if (theme.resolveAttribute(attr, typedValue, true)) {
            // Converts a packed dimension to whole pixels for the current display; 16dp at density
            // 2.0 gives 32.
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        } else {
            // -1 marks an attribute that the theme does not define.
            return -1;
        }
	}
	
	public static String getObjectName(Context context, ClientObjData item, int mode, boolean lowerCase, boolean plural) {
		// A null item gives an empty string, not null.
		if (item == null) return "";

		String name;
		// Modes 1 and 4 select those numbered forms; 0 and any other value use form 0 wording,
		// except that kick scooters in other modes get the FormOther strings.
		switch (mode) {
			case 1: {
				// Checks run in order, so an item that is both car-like and an office gets vehicle
				// wording; items matching no check also fall back to vehicle wording.
				name = item != null && (item.isCarOrSimilar() || item.isBase())
						? context.getString(plural ? R.string.vehiclesForm1 : R.string.vehicleForm1)
						: item.isKickScooter()
						? context.getString(plural ? R.string.kickScootersForm1 : R.string.kickScooterForm1)
						: item.isOfficeItem() || item.isOffice()
						? context.getString(plural ? R.string.officesForm1 : R.string.officeForm1)
						: item.isHotelItem() || item.isHotel()
						? context.getString(plural ? R.string.roomsForm1 : R.string.roomForm1)
						: item.isGateItem()
						? context.getString(plural ? R.string.gatesForm1 : R.string.gateForm1)
						: context.getString(plural ? R.string.vehiclesForm1 : R.string.vehicleForm1);
				break;
			}

			case 4: {
				name = item != null && (item.isCarOrSimilar() || item.isBase())
						? context.getString(plural ? R.string.vehiclesForm4 : R.string.vehicleForm4)
						: item.isKickScooter()
						? context.getString(plural ? R.string.kickScootersForm4 : R.string.kickScooterForm4)
						: item.isOfficeItem() || item.isOffice()
						? context.getString(plural ? R.string.officesForm4 : R.string.officeForm4)
						: item.isHotelItem() || item.isHotel()
						? context.getString(plural ? R.string.roomsForm4 : R.string.roomForm4)
						: item.isGateItem()
						? context.getString(plural ? R.string.gatesForm4 : R.string.gateForm4)
						: context.getString(plural ? R.string.vehiclesForm4 : R.string.vehicleForm4);
				break;
			}

			case 0:
			default: {
				name = item != null && (item.isCarOrSimilar() || item.isBase())
						? context.getString(plural ? R.string.vehiclesForm0 : R.string.vehicleForm0)
						: item.isKickScooter()
						? context.getString(mode == 0
											? (plural ? R.string.kickScootersForm0 : R.string.kickScooterForm0)
											: (plural ? R.string.kickScootersFormOther : R.string.kickScooterFormOther))
						: item.isOfficeItem() || item.isOffice()
						? context.getString(plural ? R.string.officesForm0 : R.string.officeForm0)
						: item.isHotelItem() || item.isHotel()
						? context.getString(plural ? R.string.roomsForm0 : R.string.roomForm0)
						: item.isGateItem()
						? context.getString(plural ? R.string.gatesForm0 : R.string.gateForm0)
						: context.getString(plural ? R.string.vehiclesForm0 : R.string.vehicleForm0);
				break;
			}
		}

		// Lowercasing uses the default locale.
		return name != null ? (lowerCase ? name.toLowerCase() : name) : null;
	}

	@StringRes
	public static int getObjectKeyResId(@NonNull Context context, @StringRes int resId, ClientObjData data) {
		// getResourceEntryName throws Resources.NotFoundException if resId is not a valid
		// resource.
		String name = context.getResources().getResourceEntryName(resId);
		// Null data and kick scooters both get __kick_scooter; otherwise the first matching type
		// wins, and no match adds nothing, so the lookup finds resId's own name again. E.g. an
		// entry named unlock for a vehicle looks up unlock__vehicle.
		name += data != null && !data.isKickScooter() ? (data.isScooter() ? "__scooter"
																						   : data.isVehicle() ? "__vehicle" : data.isOfficeItem() ? "__office" : data.isHotelItem() ? "__room" : data.isGateItem() ? "__gate" : "") : "__kick_scooter";
		// Returns 0 when the suffixed name has no string resource.
		return getStringIdByName(context, name);
	}

	/**
	 * The type-specific variant of resId, or resId itself when there is none.
	 */
	@StringRes
	public static int getObjectStringResId(@NonNull Context context, @StringRes int resId, ClientObjData data) {
		int resKeyId = getObjectKeyResId(context, resId, data);
		return resKeyId > 0 ? resKeyId : resId;
	}

	public static @StringRes
	int getStringIdByName(@NonNull Context context, @NonNull String name) {
		final String packageName = context.getPackageName();
		return context.getResources().getIdentifier(name, "string", packageName);
	}

	public static String getObjectString(Context context, @StringRes int resId, ClientObjData data, Object... args) {
		int resKeyId = getObjectKeyResId(context, resId, data);
		// The same args fill whichever string is chosen, so a variant must accept the base
		// string's format arguments.
		return resKeyId > 0
			   ? context.getString(resKeyId, args)
			   : context.getString(resId, args);
	}
}

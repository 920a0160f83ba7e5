package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.res.StringIds;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ResourceUtils {
    /**
     * Returns the raw resolved data, e.g. a color int. An unresolved attribute leaves the
     * TypedValue default of 0.
     */
    public static int getThemeData(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static int getDrawableIdByName(@NonNull Context context, @NonNull String name) {
        final String packageName = context.getPackageName();
        // Returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    public static int getThemeResourceId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        // 0 when the attribute does not resolve to a resource reference.
        return typedValue.resourceId;
    }

    public static int getThemeDimensionPixelSize(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // Resolve the theme attribute and get the dimension value
        if (theme.resolveAttribute(attr, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        } else {
            // −1 marks an unresolved attribute, so callers must check for it before using the
            // value as a size.
            return -1;
        }
	}
	
	/**
	 * Localized noun for the object type in grammatical form mode 1, 4 or otherwise 0. Type checks
	 * run in order: car/base, kick scooter, office, hotel, gate, and vehicle is the fallback. A
	 * null item gives an empty string.
	 */
	public static String getObjectName(Context context, ClientObjData item, int mode, boolean lowerCase, boolean plural) {
		if (item == null) return "";

		String name;
		switch (mode) {
			case 1: {
				name = item != null && (item.isCarOrSimilar() || item.isBase())
						? context.getString(plural ? StringIds.vehiclesForm1 : StringIds.vehicleForm1)
						: item.isKickScooter()
						? context.getString(plural ? StringIds.kickScootersForm1 : StringIds.kickScooterForm1)
						: item.isOfficeItem() || item.isOffice()
						? context.getString(plural ? StringIds.officesForm1 : StringIds.officeForm1)
						: item.isHotelItem() || item.isHotel()
						? context.getString(plural ? StringIds.roomsForm1 : StringIds.roomForm1)
						: item.isGateItem()
						? context.getString(plural ? StringIds.gatesForm1 : StringIds.gateForm1)
						: context.getString(plural ? StringIds.vehiclesForm1 : StringIds.vehicleForm1);
				break;
			}

			case 4: {
				name = item != null && (item.isCarOrSimilar() || item.isBase())
						? context.getString(plural ? StringIds.vehiclesForm4 : StringIds.vehicleForm4)
						: item.isKickScooter()
						? context.getString(plural ? StringIds.kickScootersForm4 : StringIds.kickScooterForm4)
						: item.isOfficeItem() || item.isOffice()
						? context.getString(plural ? StringIds.officesForm4 : StringIds.officeForm4)
						: item.isHotelItem() || item.isHotel()
						? context.getString(plural ? StringIds.roomsForm4 : StringIds.roomForm4)
						: item.isGateItem()
						? context.getString(plural ? StringIds.gatesForm4 : StringIds.gateForm4)
						: context.getString(plural ? StringIds.vehiclesForm4 : StringIds.vehicleForm4);
				break;
			}

			case 0:
			default: {
				name = item != null && (item.isCarOrSimilar() || item.isBase())
						? context.getString(plural ? StringIds.vehiclesForm0 : StringIds.vehicleForm0)
						: item.isKickScooter()
						? context.getString(mode == 0
											? (plural ? StringIds.kickScootersForm0 : StringIds.kickScooterForm0)
											: (plural ? StringIds.kickScootersFormOther : StringIds.kickScooterFormOther))
						: item.isOfficeItem() || item.isOffice()
						? context.getString(plural ? StringIds.officesForm0 : StringIds.officeForm0)
						: item.isHotelItem() || item.isHotel()
						? context.getString(plural ? StringIds.roomsForm0 : StringIds.roomForm0)
						: item.isGateItem()
						? context.getString(plural ? StringIds.gatesForm0 : StringIds.gateForm0)
						: context.getString(plural ? StringIds.vehiclesForm0 : StringIds.vehicleForm0);
				break;
			}
		}

		// Lowercasing uses the default locale.
		return name != null ? (lowerCase ? name.toLowerCase() : name) : null;
	}

	@StringRes
	public static int getObjectKeyResId(@NonNull Context context, @StringRes int resId, ClientObjData data) {
		// The entry name gets a type suffix, e.g. "__vehicle". Null data or a kick scooter gets
		// "__kick_scooter", and scooter is tested before vehicle. No matching type leaves the name
		// unchanged.
		String name = context.getResources().getResourceEntryName(resId);
		name += data != null && !data.isKickScooter() ? (data.isScooter() ? "__scooter"
																						   : data.isVehicle() ? "__vehicle" : data.isOfficeItem() ? "__office" : data.isHotelItem() ? "__room" : data.isGateItem() ? "__gate" : "") : "__kick_scooter";
		return getStringIdByName(context, name);
	}

	public static @StringRes
	int getStringIdByName(@NonNull Context context, @NonNull String name) {
		final String packageName = context.getPackageName();
		// Returns 0 when no string has that name.
		return context.getResources().getIdentifier(name, "string", packageName);
	}

	public static String getObjectString(Context context, @StringRes int resId, ClientObjData data, Object... args) {
		int resKeyId = getObjectKeyResId(context, resId, data);
		// Falls back to the base string when no type-specific variant exists.
		return resKeyId > 0
			   ? context.getString(resKeyId, args)
			   : context.getString(resId, args);
	}
}

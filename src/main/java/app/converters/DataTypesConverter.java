package app.converters;

import pl.cysavo.pda.android.shared.data.OnlineDataInfo.DataTypes;

/**
 * Stores an OnlineDataInfo data type in an INTEGER column as its ordinal.
 */
public final class DataTypesConverter {

    private DataTypesConverter() {
    }

    public static int fromDataType(DataTypes dataType) {
        return dataType.ordinal();
    }

    public static DataTypes toDataType(int value) {
        return DataTypes.values()[value];
    }
}

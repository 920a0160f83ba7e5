/*
 * Decides whether a client object passes the current filter. All accepts every object, and
 * OnlyForeSale accepts only objects whose isForSale() returns true. The filter can be replaced at
 * any time through setFilter.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public final class ObjFiltering {
    private FilterType filter;

    public ObjFiltering(FilterType filter) {
        this.filter = filter;
    }

    public final FilterType getFilter() {
        return this.filter;
    }

    public final boolean matches(ClientObjDataExtended clientObjDataExtended) {
        boolean result = true;
        switch (this.filter) {
            case All:
                break;
            case OnlyForeSale:
                result = clientObjDataExtended.isForSale();
                break;
        }
        return result;
    }

    public final void setFilter(FilterType filterType) {
        this.filter = filterType;
    }

    /**
     * The no-argument form starts with All, so matches accepts every object until the filter is
     * changed.
     */
    public ObjFiltering() {
        this(FilterType.All);
    }

    public enum FilterType {
        All,
        OnlyForeSale
    }
}

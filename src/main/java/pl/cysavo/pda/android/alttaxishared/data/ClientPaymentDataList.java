/*
 * An ArrayList of ClientPaymentData whose Object-typed lookup and removal methods first check the
 * argument's type, then call a typed overload that passes the call to ArrayList. It also adds
 * finders that return the first card of a given kind in list order. size() goes through getSize()
 * in the same way.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.List;

public final class ClientPaymentDataList extends ArrayList<ClientPaymentData>{
    /**
     * A null argument, or one that is not a ClientPaymentData, gets false without any search, so
     * contains(null) is false even when the list holds a null element.
     */
    @Override
    public final boolean contains(Object o) {
        return o instanceof ClientPaymentData ? contains((ClientPaymentData) o) : false;
    }

    public boolean contains(ClientPaymentData element) {
        return super.contains(element);
    }

    @Override
    public final int indexOf(Object o) {
        // Returns -1 for null or for any other type; the same check guards lastIndexOf and
        // remove(Object).
        return o instanceof ClientPaymentData ? indexOf((ClientPaymentData) o) : -1;
    }

    public int indexOf(ClientPaymentData element) {
        return super.indexOf(element);
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof ClientPaymentData ? lastIndexOf((ClientPaymentData) o) : -1;
    }

    public int lastIndexOf(ClientPaymentData element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean remove(Object o) {
        return o instanceof ClientPaymentData ? remove((ClientPaymentData) o) : false;
    }

    public boolean remove(ClientPaymentData element) {
        return super.remove(element);
    }

    /**
     * Removes by position and returns the removed element. The separate name keeps it apart from
     * remove(ClientPaymentData), and an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public ClientPaymentData removeAt(int index) {
        return super.remove(index);
    }

    public final ClientPaymentData removeAtIndex(int index) {
        return removeAt(index);
    }

    public int getSize() {
        return super.size();
    }

    @Override
    public final int size() {
        return getSize();
    }

    public final boolean containsCompanyCard() {
        // True when any element reports isCompany(); the matching element itself is thrown away.
        return this.stream().filter(item -> item.isCompany()).findFirst().orElse(null) != null;
    }

    public final boolean containsPrivateCard() {
        return getPrivateCard() != null;
    }

    public final boolean containsVirtualCorporateCard() {
        return getVirtualCorporateCard() != null;
    }

    public final ClientPaymentData getPrivateCard() {
        // Each finder returns the first element in list order that matches its predicate, or null
        // when none does, and the contains methods test for that null.
        return this.stream().filter(item -> item.isPersonal()).findFirst().orElse(null);
    }

    public final ClientPaymentData getVirtualServiceCard() {
        return this.stream().filter(item -> item.isVirtualService()).findFirst().orElse(null);
    }

    public final ClientPaymentData getVirtualNonServiceCard() {
        return this.stream().filter(item -> item.isVirtualNonService()).findFirst().orElse(null);
    }

    public final ClientPaymentData getVirtualCorporateCard() {
        return this.stream().filter(item -> item.isVirtualCorporate()).findFirst().orElse(null);
    }

    public ClientPaymentDataList() {
    }

    public ClientPaymentDataList(List<? extends ClientPaymentData> other) {
        // Copies the other list's elements in their order.
        this();
        addAll(other);
    }
}

// Stand-in for Google Play services Maps (Dot pattern item).
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super(1, null);
    }
}

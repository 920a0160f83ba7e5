// Stand-in for Google Play services Maps (CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                return position;
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map view less the
     * padding on each side; a map view not laid out yet keeps its zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                float zoom = current.zoom;
                int width = map.getWidth() - 2 * padding;
                int height = map.getHeight() - 2 * padding;
                // Unlike Play services, which throws IllegalStateException for a map with no size
                // yet, this stub falls back to the current zoom.
                if (width > 0 && height > 0) {
                    double[] sw = Projection.worldPoint(bounds.southwest, 0);
                    double[] ne = Projection.worldPoint(bounds.northeast, 0);
                    double dx = Math.abs(ne[0] - sw[0]);
                    double dy = Math.abs(sw[1] - ne[1]);
                    double scaleX = dx > 0 ? width / dx : Double.MAX_VALUE;
                    double scaleY = dy > 0 ? height / dy : Double.MAX_VALUE;
                    double scale = Math.min(scaleX, scaleY);
                    zoom = scale == Double.MAX_VALUE ? GoogleMap.MAX_ZOOM : (float) (Math.log(scale) / Math.log(2));
                }
                return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
            }
        });
    }
}

// Stand-in for Google Play services Maps (SupportMapFragment): a real AndroidX fragment showing a plain view that
// draws the map's areas, lines and markers (no tiles); its GoogleMap is ready once the view exists, and
// getMapAsync callbacks wait until then.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new MapView(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.setView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<OnMapReadyCallback>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    /** The map's view: draws what the map holds at the camera's projection. */
    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (map == null) return;
            Projection projection = map.getProjection();
            // Circles the map holds are never drawn here, although the real map draws them.
            for (Polygon polygon : map.getPolygons()) {
                if (!polygon.isVisible() || polygon.getPoints().isEmpty()) continue;
                Path path = path(projection, polygon.getPoints());
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                // Outlines use a fixed 2 px width rather than the polygon's own stroke width as on
                // the real map.
                paint.setStrokeWidth(2);
                paint.setColor(polygon.getStrokeColor());
                canvas.drawPath(path, paint);
            }
            for (Polyline line : map.getPolylines()) {
                if (!line.isVisible() || line.getPoints().isEmpty()) continue;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.getWidth());
                paint.setColor(line.getColor());
                canvas.drawPath(path(projection, line.getPoints()), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            // labels that would cover one already drawn are left out, as the real map drops colliding labels
            java.util.List<android.graphics.RectF> labels = new java.util.ArrayList<android.graphics.RectF>();
            // icons first, then the labels above them
            java.util.List<float[]> anchors = new java.util.ArrayList<float[]>();
            java.util.List<Marker> shown = new java.util.ArrayList<Marker>();
            // Markers are drawn in list order, not sorted by z-index as on the real map.
            for (Marker marker : map.getMarkers()) {
                if (!marker.isVisible() || marker.getPosition() == null) continue;
                Point p = projection.toScreenLocation(marker.getPosition());
                Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
                int top = p.y;
                if (icon != null) {
                    // anchored at the bottom centre, as the real map's default anchor
                    top = p.y - icon.getHeight();
                    canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, top, null);
                } else {
                    // A red dot stands in for the real map's default pin when no icon is set.
                    paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                    canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
                }
                anchors.add(new float[]{p.x, top});
                shown.add(marker);
            }
            for (int i = 0; i < shown.size(); i++) {
                Marker marker = shown.get(i);
                float x = anchors.get(i)[0];
                float top = anchors.get(i)[1];
                // Titles are painted on the map as labels here, whereas the real map shows a title
                // only in the marker's info window.
                if (marker.getTitle() != null && marker.getTitle().length() > 0) {
                    float w = paint.measureText(marker.getTitle());
                    android.graphics.RectF label = new android.graphics.RectF(x - w / 2f, top - paint.descent() + paint.ascent(),
                            x + w / 2f, top);
                    boolean free = true;
                    for (android.graphics.RectF other : labels) {
                        if (android.graphics.RectF.intersects(label, other)) free = false;
                    }
                    if (free) {
                        labels.add(label);
                        paint.setColor(Color.WHITE);
                        canvas.drawRect(label, paint);
                        paint.setColor(Color.BLACK);
                        canvas.drawText(marker.getTitle(), label.left, top - paint.descent(), paint);
                    }
                }
            }
        }

        private Path path(Projection projection, java.util.List<LatLng> points) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            return path;
        }
    }
}

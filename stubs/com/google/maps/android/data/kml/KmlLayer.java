// Stand-in for the Google Maps Android utility library (KmlLayer): reads a KML document (Documents, Folders,
// Placemarks with Point, LineString, Polygon and MultiGeometry, ExtendedData, Style/LineStyle/PolyStyle) with
// XmlPullParser and puts its placemarks on the stand-in GoogleMap as markers, polylines and polygons.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.data.Layer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmlLayer extends Layer {
    private final GoogleMap map;
    private final List<KmlContainer> containers = new ArrayList<KmlContainer>();
    private final List<KmlPlacemark> loosePlacemarks = new ArrayList<KmlPlacemark>();
    private final Map<String, KmlStyle> styles = new HashMap<String, KmlStyle>();
    private final Map<Object, KmlPlacemark> drawn = new HashMap<Object, KmlPlacemark>();
    private boolean onMap;

    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(stream, null);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("Document") || name.equals("Folder")) {
                        containers.add(readContainer(parser));
                    } else if (name.equals("Placemark")) {
                        loosePlacemarks.add(readPlacemark(parser));
                    } else if (name.equals("Style")) {
                        readStyle(parser);
                    }
                }
                event = parser.next();
            }
        } finally {
            stream.close();
        }
    }

    public Iterable<KmlContainer> getContainers() {
        return containers;
    }

    private KmlContainer readContainer(XmlPullParser parser) throws XmlPullParserException, IOException {
        KmlContainer container = new KmlContainer();
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("Document") || name.equals("Folder")) {
                    container.containers.add(readContainer(parser));
                } else if (name.equals("Placemark")) {
                    container.placemarks.add(readPlacemark(parser));
                } else if (name.equals("Style")) {
                    readStyle(parser);
                }
            }
            event = parser.next();
        }
        return container;
    }

    /**
     * Only the colour, width, fill and outline of LineStyle and PolyStyle are read in this stub,
     * and StyleMap elements are not handled at all, whereas the utility library also reads
     * IconStyle and BalloonStyle and resolves StyleMap ids.
     */
    private KmlStyle readStyle(XmlPullParser parser) throws XmlPullParserException, IOException {
        KmlStyle style = new KmlStyle();
        String id = parser.getAttributeValue(null, "id");
        int depth = parser.getDepth();
        String section = "";
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("LineStyle") || name.equals("PolyStyle")) {
                    section = name;
                } else if (name.equals("color")) {
                    int color = KmlStyle.parseColor(parser.nextText());
                    if (section.equals("LineStyle")) style.lineColor = color;
                    else if (section.equals("PolyStyle")) style.polyColor = color;
                } else if (name.equals("width")) {
                    style.lineWidth = Float.parseFloat(parser.nextText().trim());
                } else if (name.equals("fill")) {
                    style.fill = !parser.nextText().trim().equals("0");
                } else if (name.equals("outline")) {
                    style.outline = !parser.nextText().trim().equals("0");
                }
            }
            event = parser.next();
        }
        if (id != null) styles.put(id, style);
        return style;
    }

    private KmlPlacemark readPlacemark(XmlPullParser parser) throws XmlPullParserException, IOException {
        KmlPlacemark placemark = new KmlPlacemark();
        int depth = parser.getDepth();
        KmlPlacemark.Geometry geometry = null;
        String dataName = null;
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ((name.equals("name") || name.equals("description")) && parser.getDepth() == depth + 1) {
                    placemark.setProperty(name, parser.nextText().trim());
                } else if (name.equals("styleUrl")) {
                    placemark.styleUrl = parser.nextText().trim();
                } else if (name.equals("Style")) {
                    placemark.inlineStyle = readStyle(parser);
                } else if (name.equals("Data")) {
                    dataName = parser.getAttributeValue(null, "name");
                } else if (name.equals("value") && dataName != null) {
                    placemark.setProperty(dataName, parser.nextText().trim());
                } else if (name.equals("SimpleData")) {
                    placemark.setProperty(parser.getAttributeValue(null, "name"), parser.nextText().trim());
                } else if (name.equals("Point")) {
                    geometry = new KmlPlacemark.Geometry(KmlPlacemark.POINT);
                    placemark.geometries.add(geometry);
                } else if (name.equals("LineString")) {
                    geometry = new KmlPlacemark.Geometry(KmlPlacemark.LINE);
                    placemark.geometries.add(geometry);
                } else if (name.equals("Polygon")) {
                    geometry = new KmlPlacemark.Geometry(KmlPlacemark.POLYGON);
                    placemark.geometries.add(geometry);
                } else if (name.equals("coordinates") && geometry != null) {
                    geometry.rings.add(readCoordinates(parser.nextText()));
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("Data")) {
                dataName = null;
            }
            event = parser.next();
        }
        return placemark;
    }

    /** "lng,lat[,alt]" tuples separated by white space. */
    private static List<LatLng> readCoordinates(String text) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.isEmpty()) continue;
            String[] parts = tuple.split(",");
            points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
        }
        return points;
    }

    private KmlStyle styleOf(KmlPlacemark placemark) {
        if (placemark.inlineStyle != null) return placemark.inlineStyle;
        if (placemark.styleUrl != null && placemark.styleUrl.startsWith("#")) {
            KmlStyle style = styles.get(placemark.styleUrl.substring(1));
            if (style != null) return style;
        }
        return new KmlStyle();
    }

    @Override
    public void addLayerToMap() throws IOException, XmlPullParserException {
        if (onMap) return;
        onMap = true;
        for (KmlPlacemark placemark : loosePlacemarks) draw(placemark);
        for (KmlContainer container : containers) draw(container);
    }

    private void draw(KmlContainer container) {
        for (KmlPlacemark placemark : container.placemarks) draw(placemark);
        for (KmlContainer child : container.containers) draw(child);
    }

    private void draw(KmlPlacemark placemark) {
        KmlStyle style = styleOf(placemark);
        for (KmlPlacemark.Geometry geometry : placemark.geometries) {
            if (geometry.rings.isEmpty()) continue;
            if (geometry.type == KmlPlacemark.POINT) {
                drawn.put(map.addMarker(new MarkerOptions().position(geometry.rings.get(0).get(0))
                        .title(placemark.getProperty("name")).snippet(placemark.getProperty("description"))), placemark);
            } else if (geometry.type == KmlPlacemark.LINE) {
                drawn.put(map.addPolyline(new PolylineOptions().addAll(geometry.rings.get(0))
                        .color(style.lineColor).width(style.lineWidth)), placemark);
            } else {
                // Only the first (outer) ring is drawn in this stub, so a polygon's inner
                // boundaries are dropped, while the utility library draws them as holes.
                drawn.put(map.addPolygon(new PolygonOptions().addAll(geometry.rings.get(0))
                        .fillColor(style.fill ? style.polyColor : 0)
                        .strokeColor(style.outline ? style.lineColor : 0)
                        .strokeWidth(style.lineWidth)
                        .clickable(true)), placemark);
            }
        }
    }

    @Override
    public void removeLayerFromMap() {
        for (Object shape : drawn.keySet()) {
            if (shape instanceof Marker) ((Marker) shape).remove();
            else if (shape instanceof Polyline) ((Polyline) shape).remove();
            else if (shape instanceof Polygon) ((Polygon) shape).remove();
        }
        drawn.clear();
        onMap = false;
    }

    @Override
    public boolean isLayerOnMap() {
        return onMap;
    }

    /** Clicks on this layer's areas reach the listener with the placemark they belong to. */
    @Override
    public void setOnFeatureClickListener(final OnFeatureClickListener listener) {
        // Only polygon clicks are passed to the listener in this stub, while the utility library
        // also reports clicks on the layer's markers and polylines.
        map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                KmlPlacemark placemark = drawn.get(polygon);
                if (placemark != null && listener != null) {
                    listener.onFeatureClick(placemark);
                }
            }
        });
    }
}

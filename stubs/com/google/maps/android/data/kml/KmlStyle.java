// Stand-in for the Google Maps Android utility library (KmlStyle): line and area colours of a KML Style.
package com.google.maps.android.data.kml;

class KmlStyle {
    int lineColor = 0xff000000;
    float lineWidth = 1f;
    int polyColor = 0xffffffff;
    boolean fill = true;
    boolean outline = true;

    /** KML writes colours as aabbggrr. */
    static int parseColor(String text) {
        String hex = text.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        long value = Long.parseLong(hex, 16);
        int a = (int) ((value >> 24) & 0xff);
        int b = (int) ((value >> 16) & 0xff);
        int g = (int) ((value >> 8) & 0xff);
        int r = (int) (value & 0xff);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}

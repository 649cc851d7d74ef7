/* Stand-in for the Baidu map SDK (not served): a marker icon; the stand-in MapView draws markers as dots, not their icons. */
package com.baidu.mapapi.map;

/**
 * Holds no image in this stub, unlike Baidu's descriptor, which carries the icon's bitmap.
 */
public class BitmapDescriptor {
}

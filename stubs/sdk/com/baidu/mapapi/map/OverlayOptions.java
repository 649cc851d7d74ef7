/* Stand-in for the Baidu map SDK (not served): what BaiduMap.addOverlay takes; markers are the only kind. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

/* Stand-in for the Baidu map SDK (not served): a change of the map's status, applied by BaiduMap. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}

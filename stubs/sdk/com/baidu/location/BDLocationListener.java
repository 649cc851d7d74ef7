/* Stand-in for the Baidu location SDK (not served): receives the fix LocationClient reports. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

/* Stand-in for Baidu's location SDK (see LocationClient): receives the located position. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

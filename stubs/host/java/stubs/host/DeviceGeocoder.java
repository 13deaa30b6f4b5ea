/*
 * Stands for the device's geocoder (Robolectric's answers nothing): a point gets the address of the
 * nearest city that it knows, with the city's name in Address.getLocality().
 */
package stubs.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {

	private static final String[][] CITIES = {
			{ "浙江省", "嘉兴市", "南湖区", "中山东路", "1号", "30.7522", "120.7555" },
			{ "浙江省", "杭州市", "西湖区", "文三路", "90号", "30.2741", "120.1551" } };

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		String[] best = null;
		double bestD = Double.MAX_VALUE;
		for (String[] c : CITIES) {
			double d = Math.pow(lat - Double.parseDouble(c[5]), 2) + Math.pow(lng - Double.parseDouble(c[6]), 2);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(best[0]);
		a.setLocality(best[1]);
		a.setSubLocality(best[2]);
		a.setThoroughfare(best[3]);
		a.setSubThoroughfare(best[4]);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return Collections.singletonList(a);
	}
}

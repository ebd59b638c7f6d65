package cn.com.ixdato.travel_second_phase.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syledex.map.core.model.Point;

/**
 * Plane geometry for the map route, and the device's MAC address.
 */
public class Comment {

	public static double distance(Point a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	/** The point of segment AB nearest to p: the foot of the perpendicular, or an end. */
	public static Point pointminLine(Point lineA, Point lineB, Point p) {
		double dx = lineB.x - lineA.x;
		double dy = lineB.y - lineA.y;
		double length2 = dx * dx + dy * dy;
		if (length2 == 0) {
			return new Point(lineA.x, lineA.y);
		}
		double t = ((p.x - lineA.x) * dx + (p.y - lineA.y) * dy) / length2;
		t = Math.max(0, Math.min(1, t));
		return new Point(lineA.x + t * dx, lineA.y + t * dy);
	}

	/** The distance from p to segment AB. */
	public static double pointToLine(Point lineA, Point lineB, Point p) {
		return distance(p, pointminLine(lineA, lineB, p));
	}

	/** The cross product v1 x v2: positive when v2 turns counter-clockwise from v1, 0 when parallel. */
	public static double getVector(Point v1, Point v2) {
		return v1.x * v2.y - v1.y * v2.x;
	}

	/** The Wi-Fi MAC address, or null when it can't be read. */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}

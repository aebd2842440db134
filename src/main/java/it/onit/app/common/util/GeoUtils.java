/*
 * Converts kilometres to degree offsets: latitude by a fixed factor, longitude also divided by the
 * cosine of the given latitude.
 */
package it.onit.app.common.util;

public class GeoUtils {


   public static double kmToDegreeLatitude(double km)  {
		double distLat = 0.00904649900488511;
		double lat = km * distLat;
		return lat;
	}	


	public static double kmToDegreeLongitude(double km , double currentLatitude)  {

		double distLong = 1 / (111.320 * Math.cos(currentLatitude));
		double lon = km * distLong;
		
		return lon;
	}

}

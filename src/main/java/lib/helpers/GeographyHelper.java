/*
 * Distance and bearing helpers for latitude/longitude pairs in degrees. getDistance applies the
 * haversine formula, using an Earth radius from earthRadiusAtLatitude at the first point. The
 * angle methods give the initial bearing from one point to the other.
 */
package lib.helpers;

public class GeographyHelper {
    public static class LatLng {
        public double lat;
        public double lng;
        public LatLng (double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Geocentric radius in metres of an ellipsoid with the WGS-84 equatorial (A) and polar (B)
     * radii; at latitude 0 the formula reduces to sqrt(A^4/A^2) = A, and at latitude 90 it gives
     * B.
     */
    public static double earthRadiusAtLatitude (double lat) {
        double A = 6378137;
        double B = 6356752.3;
        lat = lat * Math.PI / 180;
        double r = Math.sqrt(
                (Math.pow(Math.pow(A,2)*Math.cos(lat),2) + Math.pow(Math.pow(B,2)*Math.sin(lat),2))
                / (Math.pow(A*Math.cos(lat),2) + Math.pow(B*Math.sin(lat),2))
        );

        return r;
    }

    public static double getDistance (LatLng a, LatLng b) {
        double latA = a.lat * Math.PI / 180;
        double lngA = a.lng * Math.PI / 180;
        double latB = b.lat * Math.PI / 180;
        double lngB = b.lng * Math.PI / 180;

        // The radius at the start point's latitude is used for the whole path, so swapping a and b
        // can change the result slightly.
        double R = earthRadiusAtLatitude(a.lat);
        double d1 = latB - latA;
        double d2 = lngB - lngA;

        double c = 2 * Math.atan2(Math.sqrt(Math.pow(Math.sin(d1/2), 2) + Math.cos(latA) * Math.cos(latB) * Math.pow(Math.sin(d2/2), 2)),
                                  Math.sqrt(1 - (Math.pow(Math.sin(d1/2), 2) + Math.cos(latA) * Math.cos(latB) * Math.pow(Math.sin(d2/2), 2))));

        double dist = R * c;

        // Keeps two decimals, so 1234.5678 becomes 123456.78, rounds to 123457 and returns
        // 1234.57.
        double distRounded = Math.round(dist * 100) / 100d;

        return distRounded;
    }

    public static double getAngleRadians (LatLng a, LatLng b) {
        double startLat = Math.toRadians(a.lat);
        double startLng = Math.toRadians(a.lng);
        double endLat = Math.toRadians(b.lat);
        double endLng = Math.toRadians(b.lng);
        double dLng = endLng - startLng;
        double x = Math.sin(dLng) * Math.cos(endLat);
        double y = Math.cos(startLat) * Math.sin(endLat) - Math.sin(startLat) * Math.cos(endLat) * Math.cos(dLng);
        // Measured clockwise from north in the range (-π, π], so westward bearings come out
        // negative.
        double bearing = Math.atan2(x, y); // <- this is the result in radians, not degrees
        return bearing;
    }

    public static double getAngleDegrees (LatLng a, LatLng b) {
        return Math.toDegrees(getAngleRadians(a, b));
    }
}

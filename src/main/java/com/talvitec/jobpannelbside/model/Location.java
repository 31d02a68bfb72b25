/*
 * Holds a latitude and longitude in degrees and formats the great-circle distance to another
 * point. It uses the haversine formula on a sphere with the equatorial radius in metres.
 */
package com.talvitec.jobpannelbside.model;

public class Location {

    public double lat;
    public double lng;
    private static final double EARTH_RADIUS = 6378137.0;//赤道半径(单位m)

    public Location(double latitude, double longitude) {
        lat = latitude;
        lng = longitude;
    }

    /**
     * 计算与另一位置之间的距离
     *
     * @param anotherlocation 另一位置
     */
    public String distanceStringWithLocation(Location anotherlocation) {
        double Lat1 = rad(lat);
        double Lat2 = rad(anotherlocation.lat);
        double a = Lat1 - Lat2;
        double b = rad(lng) - rad(anotherlocation.lng);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round returns a long, so dividing by the long 10000 truncates and s ends up as
        // whole metres; for example, 1234.56 becomes 12345600/10000 = 1234.
        s = Math.round(s * 10000) / 10000;
        // Below 1000 m the result is whole metres, such as 850 m; otherwise it is kilometres with
        // one decimal, so 1234 gives 1.2 km.
        return s < 1000 ? (int) s + " m" : String.format("%.1f km", s / 1000);
    }


    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}

// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps SDK, whose real classes
// run only inside Google Play services on a device): the south-west and north-east corners; the
// Builder grows them around every point included, taking the shorter way round in longitude.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The middle of the bounds; across the antimeridian the east side is unwrapped first. */
    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (east < west) {
            east += 360.0;
        }
        return new LatLng(lat, (west + east) / 2.0);
    }

    public boolean contains(LatLng point) {
        boolean inLat = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        double west = southwest.longitude;
        double east = northeast.longitude;
        boolean inLng = west <= east
                ? west <= point.longitude && point.longitude <= east
                : west <= point.longitude || point.longitude <= east;
        return inLat && inLng;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLongitude(lng)) {
                // Grow the side that makes the span smaller.
                if (eastwardDistance(lng, west) < eastwardDistance(east, lng)) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }

        private boolean containsLongitude(double lng) {
            return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
        }

        private static double eastwardDistance(double from, double to) {
            return ((to - from) % 360.0 + 360.0) % 360.0;
        }
    }
}

package com.briratro.reveal.driver.stubserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shape of stubs/server/seed.json (read with Gson). The loaded object is also the server's
 * in-memory state: requests and test accessors change it in place. Transient fields are
 * computed when the seed is loaded (dates relative to "now", change stamps).
 */
final class Seed {

    /** Base64url secret for /v1/googlemap/sign, as URL-signing secrets are given. */
    String signingKey;
    /** javax.crypto Mac name: HmacSHA1 or HmacSHA256. */
    String signingAlgorithm = "HmacSHA1";
    /** 0 = tokens never expire; otherwise an older token is answered with X-Token-Active: False. */
    long tokenLifetimeSeconds;
    /** Vehicle search: most results returned unless X-Return-All-Results is true. */
    int searchLimit = 3;
    /** Nearby vehicles: only vehicles closer than this are listed. */
    double nearbyRadiusMeters = 1000;
    /** Metrics with a leaderboard; others answer an empty leaderboard. */
    List<Integer> leaderboardMetrics = new ArrayList<>();
    /** Metrics where the lowest score ranks first. */
    List<Integer> lowerIsBetterMetrics = new ArrayList<>();
    Versions versions = new Versions();
    List<Account> accounts = new ArrayList<>();
    List<Driver> drivers = new ArrayList<>();
    List<Vehicle> vehicles = new ArrayList<>();
    List<AssignmentSeed> assignments = new ArrayList<>();
    List<Stop> stops = new ArrayList<>();

    static final class Versions {
        String minimumVersion = "0";
        String latestVersion = "0";
        String storeUrl = "";
        List<AppVersion> list = new ArrayList<>();
    }

    static final class AppVersion {
        String version;
        int status;
        String title;
        String message;
    }

    static final class Account {
        long accountId;
        String name;
        String universalAccountId;
        long regionId;
        boolean vehicleLimitExceeded;
        List<Feature> features = new ArrayList<>();
        List<StopStatus> stopStatuses = new ArrayList<>();
    }

    static final class Feature {
        String name;
        boolean enabled;
    }

    static final class StopStatus {
        long statusId;
        int statusType;
        String statusCode;
        int objectRowState = 1;
        transient long stamp;
    }

    static final class Driver {
        long driverId;
        long accountId;
        String username;
        String password;
        String platform = "REVEAL";
        /** Where user discovery finds the user ({systemId, regionId}); none: own platform, account region. */
        List<Location> locations = new ArrayList<>();
        String firstName;
        String lastName;
        String guid;
        String authToken;
        int speedUnit;
        int distanceUnit;
        String dateFormat;
        String timeFormat;
        List<Metric> scorecardMetrics = new ArrayList<>();
        /** Key: metric type as a string. */
        Map<String, Score> scores = new LinkedHashMap<>();
    }

    static final class Location {
        int systemId;
        int regionId;
    }

    static final class Metric {
        int metricType;
        boolean isHero;
    }

    static final class Score {
        double[] scores;
        double[] previousScores;
        double benchmark;
        /** One score array per day of the current week, Monday first. */
        List<double[]> daily = new ArrayList<>();
    }

    static final class Vehicle {
        long vehicleId;
        long accountId;
        String label;
        String vin;
        double latitude;
        double longitude;
        int objectRowState = 1;
        double ignitionMinutesAgo;
        List<Journey> journeys = new ArrayList<>();
        transient Instant ignitionOn;
        transient long stamp;
    }

    static final class Journey {
        double hoursAgo;
        double duration;
        double distance;
        String address;
    }

    static final class AssignmentSeed {
        long driverId;
        long vehicleId;
        double hoursAgo;
    }

    static final class Stop {
        long stopId;
        long driverId;
        long order;
        int priority;
        double latitude;
        double longitude;
        String clientStopId;
        /** Scheduled day relative to today (-1 yesterday, 0 today, 1 tomorrow) ... */
        int dayOffset;
        /** ... at this local time HH:mm (JVM default zone); null = no scheduled date. */
        String time;
        long status;
        /** Status date = now minus this many hours. */
        double statusHoursAgo;
        String description;
        String addressLine1;
        String addressLine2;
        String city;
        String state;
        String country;
        String zipcode;
        int objectRowState = 1;
        transient Instant scheduled;
        transient Instant statusDate;
        transient long stamp;
    }
}

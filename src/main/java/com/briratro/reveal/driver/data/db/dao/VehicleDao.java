/*
 * Queries and stores an account's Vehicle rows and finds the vehicles a driver was assigned, using
 * the Assignment table of the AssignmentDao from dbHelper. Every lookup excludes vehicles with id
 * -1 or assignments with vehicleId -1. updateVehicle and updateVehicles clear the whole table
 * before saving, while saveVehicles adds to it. Query failures are logged and return null or an
 * empty list.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class VehicleDao extends BaseDao<Vehicle> {

    public VehicleDao(ConnectionSource source) throws SQLException {
        super(source, Vehicle.class);
    }

    /**
     * Joins vehicles to the driver's assignments that have a vehicle, ordered by assignmentDateUtc
     * newest first, and takes the first row. Returns null when there is none or on SQLException.
     */
    public Vehicle getLastAssignedVehicle(Long driverId) {
        Vehicle vehicle = null;
        try {

            QueryBuilder<Vehicle, Long> vehicleQueryBuilder = queryBuilder();
            // queryForFirst already limits the query to one row (a second LIMIT is a syntax error).

            QueryBuilder<Assignment, Long> assignmentQueryBuilder = dbHelper.getAssignmentDao().queryBuilder();
            assignmentQueryBuilder.where()
                    .eq("driverId", driverId)
                    .and()
                    .ne("vehicleId", -1L);

            assignmentQueryBuilder.orderBy("assignmentDateUtc", false);

            vehicle = vehicleQueryBuilder
                    .join(assignmentQueryBuilder)
                    .queryForFirst();

        } catch (SQLException e) {
            logError(e, "getLastAssignedVehicle");
        }
        return vehicle;
    }

    /**
     * A null or zero driverId or limit gives an empty list without a query. Example: with limit 3,
     * the subquery selects the vehicleIds of the 3 groups with the latest MAX(assignmentDateUtc),
     * and the outer limit also caps the result at 3; the outer query sets no ordering.
     */
    public List<Vehicle> getRecentVehicles(Long driverId, Long recentVehiclesLimit) {
        List<Vehicle> recentVehicles;
        if (driverId == null || driverId == 0 || recentVehiclesLimit == null || recentVehiclesLimit == 0) {
            recentVehicles = Collections.emptyList();
        } else {
            try {
                QueryBuilder<Vehicle, Long> vehicleQueryBuilder = queryBuilder();
                QueryBuilder<Assignment, Long> assignmentQueryBuilder = dbHelper.getAssignmentDao().queryBuilder();
                assignmentQueryBuilder.where()
                        .eq("driverId", driverId)
                        .and()
                        .ne("vehicleId", -1L);
                // Grouping per vehicle and limiting the subquery keeps only the most recently assigned vehicles.
                assignmentQueryBuilder.groupBy("vehicleId");
                // An aggregate expression cannot be given to orderBy, which takes a column name,
                // so the raw form is used.
                assignmentQueryBuilder.orderByRaw("MAX(assignmentDateUtc) DESC");
                assignmentQueryBuilder.limit(recentVehiclesLimit);
                // The subquery must select exactly the one column that IN compares with id.
                assignmentQueryBuilder.selectColumns("vehicleId");
                vehicleQueryBuilder.where().in("id", assignmentQueryBuilder);
                recentVehicles = vehicleQueryBuilder
                        .limit(recentVehiclesLimit)
                        .query();
            } catch (SQLException e) {
                recentVehicles = Collections.emptyList();
                logError(e, "getRecentVehicles");
            }
        }
        return recentVehicles;
    }

    /**
     * Every vehicle of the account except the one with id -1.
     */
    public List<Vehicle> getVehiclesForAccount(Long accountId) {
        List<Vehicle> vehicles;
        try {
            Where<Vehicle, Long> where = queryBuilder().where();
            where
                    .eq("accountId", accountId)
                    .and()
                    .ne("id", -1L);
            vehicles = where.query();
        } catch (SQLException e) {
            vehicles = Collections.emptyList();
            logError(e, "getVehiclesForAccount");
        }
        return vehicles;
    }

    /**
     * Matches labels that contain locationTag anywhere. A null tag becomes the text null in the
     * pattern, and % or _ in the tag act as wildcards.
     */
    public List<Vehicle> getVehiclesForAccount(Long accountId, String locationTag) {
        List<Vehicle> vehicles;
        try {
            QueryBuilder<Vehicle, Long> queryBuilder = queryBuilder();
            queryBuilder.where()
                    .eq("accountId", accountId)
                    .and()
                    .ne("id", -1L)
                    .and()
                    .like("label", "%" + locationTag + "%");
            vehicles = queryBuilder.query();
        } catch (SQLException e) {
            vehicles = Collections.emptyList();
            logError(e, "getVehiclesForAccount");
        }
        return vehicles;
    }

    /**
     * The table is cleared first, even for null, so a null vehicle leaves it empty; otherwise only
     * this vehicle is stored afterwards.
     */
    public void updateVehicle(Vehicle vehicle) throws SQLException {
        clearTable();
        if (vehicle == null) {
            return;
        }
        save(vehicle);
    }

    /**
     * Replaces the whole table with the given vehicles; an empty or null collection just clears
     * it, and save results are ignored.
     */
    public void updateVehicles(Collection<Vehicle> vehicles) throws SQLException {
        clearTable();
        if (vehicles == null || vehicles.size() == 0) {
            return;
        }
        for (Vehicle v : vehicles) {
            save(v);
        }
    }

    /**
     * Adds without clearing the table, giving each vehicle a new Account holding only the id.
     * Example: 4 vehicles with 3 saved give FAILURE, and the 3 rows stay.
     */
    public DBOperationState saveVehicles(List<Vehicle> vehicles, final long accountId) {
        if (vehicles == null || vehicles.size() == 0) {
            return DBOperationState.NOT_UPDATED;
        }

        int savedVehiclesCount = 0;
        for (Vehicle vehicle : vehicles) {
            vehicle.setAccount(new Account(accountId));

            if (save(vehicle) == DBOperationState.SUCCESS) {
                savedVehiclesCount++;
            }
        }
        return (savedVehiclesCount == vehicles.size()) ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }
}

/*
 * Keeps the nearby-vehicle table and reads it back in an order that depends on the driver.
 * updateNearbyVehicles replaces the stored set by clearing the table and then batch-saving the new
 * vehicles. getSortedNearbyVehicles runs a raw SQL join against the assignment table. The row
 * mapper turns each result row into a NearbyVehicle by building a JSON object from column names
 * and values and parsing it with the Gson from GsonUtils.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.util.json.GsonUtils;
import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyVehicleDao extends BaseDao<NearbyVehicle> {

    public NearbyVehicleDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, NearbyVehicle.class);
    }

    // maps a raw result row to a NearbyVehicle through a JSON object keyed by column name
    private final RawRowMapper<NearbyVehicle> nearbyVehicleRawRowMapper = new RawRowMapper<NearbyVehicle>() {

        @Override
        public NearbyVehicle mapRow(String[] columnNames, String[] resultColumns) {
            JSONObject jObj = new JSONObject();
            Long idIndex = 0L;
            for (int n = 0; n < columnNames.length; n++) {
                try {
                    // Every value goes in as a string; a column whose put throws is skipped, which
                    // leaves that field unset.
                    jObj.put(columnNames[n], resultColumns[n]);
                }
                catch (JSONException e) {
                }
            }

            Gson gson = GsonUtils.createGsonForOrmlite();
            return gson.fromJson(jObj.toString(), NearbyVehicle.class);
        }
    };

    public void updateNearbyVehicles(Collection<NearbyVehicle> nearbyVehicleCollection) throws SQLException {
        // The clear and the save are separate steps, so a failed save leaves the table empty.
        clearTable();
        saveNearbyVehicles(nearbyVehicleCollection);
    }

    public DBOperationState saveNearbyVehicles(Collection<NearbyVehicle> nearbyVehicleCollection) {
        if (nearbyVehicleCollection != null && nearbyVehicleCollection.size() != 0) {
            return saveAll(nearbyVehicleCollection);
        }
        // Returns null, not a DBOperationState, for a null or empty collection, so callers must
        // check for null.
        return null;
    }

    /**
     * Orders vehicles by proximity ascending, then by the latest assignment date for this driver,
     * newest first, then by label ignoring case. Assignments with no driver also count toward a
     * vehicle's latest date. A vehicle with no such assignment gets a NULL date, which SQLite
     * sorts after dated rows in descending order.
     */
    public List<NearbyVehicle> getSortedNearbyVehicles(Long driverId) {

        List<NearbyVehicle> results = new ArrayList<NearbyVehicle>();
        try {
            StringBuilder queryString = new StringBuilder()
            .append("SELECT nearby_vehicle.* FROM nearby_vehicle")
            .append(" LEFT OUTER JOIN (")
                .append("SELECT MAX(assignment.assignmentDateUtc) AS LatestAssignmentDate,")
                    .append(" assignment.vehicleId ")
                    .append("FROM assignment ")
                    .append("WHERE (assignment.driverId = ").append(driverId)
                        .append(" OR assignment.driverId IS NULL) ")
                .append("GROUP BY assignment.vehicleId")
            .append(") AS ASSIGNMENT1 ON nearby_vehicle.id = ASSIGNMENT1.vehicleId")
            .append(" ORDER BY nearby_vehicle.proximity ASC,")
                .append(" ASSIGNMENT1.LatestAssignmentDate DESC,")
                .append(" nearby_vehicle.label COLLATE NOCASE ASC");

            Logger.d("Famous query %s", queryString.toString());
            // The iterator is closed in finally so the result set is released even if mapping a
            // row throws.
            CloseableIterator<NearbyVehicle> iterator = queryRaw(queryString.toString(), nearbyVehicleRawRowMapper).closeableIterator();

            try {
                while (iterator.hasNext()) {
                    NearbyVehicle nearbyVehicle = iterator.next();
                    results.add(nearbyVehicle);
                }
            }
            finally {
                iterator.close();
            }
        }
        catch (Exception e) {
            // Any error is only printed, so the caller receives the rows read so far, which may be
            // none.
            e.printStackTrace();
        }

        return results;
    }
}

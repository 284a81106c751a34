/*
 * Declares the contract for the driver app's local data store, which callers use without depending
 * on any implementation. Lookups return single model objects or collections of them. Saves,
 * updates and removals return a DBOperationState instead of the stored data. Methods are grouped
 * by area: drivers and stops, scorecard and leaderboard metrics, vehicles, stop status sync and
 * assignment sync.
 */
package com.briratro.reveal.driver.data.db;

import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.AccountFeature;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.DBModel;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.ScorecardMetric;
import com.briratro.reveal.driver.data.db.model.ScorecardMetricDetail;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;

import java.util.Collection;
import java.util.List;

public interface DBClient {

	Driver getDriver(Long driverId);
	<MODEL extends DBModel> DBOperationState saveDBEntity(MODEL model);
	<MODEL extends DBModel> DBOperationState saveDBEntityCollection(Collection<MODEL> modelCollection);
	Stop getStop(Long stopId);
	/**
	 * The user id is passed separately from the stops, so the caller supplies it for the whole
	 * batch in one argument.
	 */
	DBOperationState saveStops(Collection<Stop> stops, Long currentUserId);
	DBOperationState saveDriverConfiguration(DriverConfiguration configuration);
	DBOperationState saveAccountFeatures(Account account, Collection<AccountFeature> accountFeatures);
	Account getAccount(Long currentAccountId);
	DBOperationState removeAccountFeatureByAccountId(Long currentAccountId);
	DriverConfiguration getDriverConfiguration(Long driverId);
	/**
	 * Two overloads take either a driver id or a Driver object, so a caller holding only the id
	 * does not need to load the Driver first.
	 */
	Collection<Stop> getDriverStops(Long driverId);
	Collection<Stop> getCompletedStops(Driver driver);
	Collection<Stop> getIncompletedStops(Driver driver);
	Collection<Stop> getDriverStops(Driver driver);
	DBOperationState updateLastUpdateStopForDrivers(Long currentDriver);

	/*Scorecard*/
	Collection<ScorecardMetric> getScorecardMetricsByDriverId(Long driverId);
	Collection<ScorecardMetric> getScorecardMetricsByDriver(Driver currentDriver);
	/**
	 * A metric is chosen by driver, MetricType and a day flag, so each driver can have one metric
	 * per type for each of the two days the flag distinguishes.
	 */
	ScorecardMetric getScorecardMetricByDriverIdAndType(Long driverId, MetricType metricType, Boolean isYesterday);
	ScorecardMetric getScorecardMetricByDriverAndType(Driver currentDriver, MetricType metricType, Boolean isYesterday);
	ScorecardMetricDetail getScorecardMetricDetailByDriverIdAndType(Long driverId, MetricType metricType);
	/*Leaderboard*/
	Collection<LeaderBoardMetric> getListByDriverIdAndType(Long driverId, MetricType metricType);
	DBOperationState saveLeaderBoardMetrics(Driver currentDriver, Collection<LeaderBoardMetric> metricCollection, MetricType metricType);
	Collection<Vehicle> getVehiclesCollectionForAccount(Long accountId);
	Collection<Vehicle> getVehiclesForAccount(Long accountId,String queryString);
	/**
	 * The account id here is a primitive long, so unlike the Long ids elsewhere a null account
	 * cannot be passed.
	 */
	DBOperationState saveVehicles(List<Vehicle> vehicles,long accountId);

	Collection<NearbyVehicle> getSortedNearbyVehicles(Long driverId);
	StopStatus getStopStatus(Long stopId, Long stopStatusId);
	/**
	 * This overload picks the status by StopStatusType instead of by status id.
	 */
	StopStatus getStopStatus(Long stopId, StopStatusType stopStatusType);
	StopStatusHistory getLastStopHistoryItemForStop(Long stopId);
	DBOperationState deleteDriverMetricsByDriverId(Long driverId);

	/*Sync StopStatuses*/
	Long getDriverPendingStopStatusHistoryCount(Long driverId);
	/**
	 * Takes both driver id and stop, so the change can be limited to one stop's pending history
	 * for that driver; removePendingStopStatusHistory uses the same pair.
	 */
	DBOperationState markPendingStopStatusHistoryAsUnsynced(Long driverId,Stop stop);
	StopStatusHistory getLastStopHistoryItemForDriver(Long currentUserId);
	Collection<StopStatusHistory> getUnsyncedStopStatusCollection();
	DBOperationState removeDriverStops(Long driverId);
	DBOperationState removeDriverStops(Driver driver);
	Collection<StopStatusHistory> getSyncedStopStatusCollection();
	DBOperationState saveStopStatuses(Collection<StopStatus> stopStatusCollection,Long driverId);
	DBOperationState removeSyncedStopStatusHistory();

	/*Sync Assignments*/
	DBOperationState saveAssignment(Assignment assignment);
	Assignment getLastAssignmentForDriver(Long driverId);

	Collection<Vehicle> getRecentAssignedVehicles(Long currentDriverId);

	Assignment getLastAssignmentForVehicle(Long vehicleId);
	DBOperationState updateNearbyVehicles(Collection<NearbyVehicle> nearbyVehicles);

	DBOperationState removePendingStopStatusHistory(Long driverId,Stop stop);
	List<Assignment> getUnsyncedAssignments();
	List<Assignment> getSyncedAssignments();
	DBOperationState removeAssignment(Assignment assignment);
	Assignment getAssignment(Long assignmentId);
	/**
	 * The extra Integer argument sets a vehicle count that the other getRecentAssignedVehicles
	 * overload does not take.
	 */
	Collection<Vehicle> getRecentAssignedVehicles(Long currentDriverId, Integer accountVehicleCount);
	Vehicle getLastAssignedVehicle(Long currentDriverId);
	long getCountPendingAssignmentsByDriver(long mDriverId);
	DBOperationState removeAssignmentCollection(Collection<Assignment> assignmentCollection);
	DBOperationState removeSyncedAssignments();
	DBOperationState removeAssignmentById(Long assignmentId);

	Vehicle getVehicle(Long vehicleId);
}

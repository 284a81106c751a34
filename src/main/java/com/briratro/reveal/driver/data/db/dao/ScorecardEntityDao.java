/*
 * Keeps the ScorecardEntity rows of one ScorecardMetricDetail and replaces them as a set. saveAll
 * first removes every row linked to the detail's id through deleteByScorecardMetricDetailId. It
 * then links each new entity to the detail and saves it through BaseDao.save, reporting the
 * outcome as a DBOperationState.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.model.ScorecardEntity;
import com.briratro.reveal.driver.data.db.model.ScorecardMetricDetail;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ScorecardEntityDao extends BaseDao<ScorecardEntity> {

    public ScorecardEntityDao(ConnectionSource source) throws SQLException {
        super(source, ScorecardEntity.class);
    }

    /**
     * A null detail or null entity list gives NOT_UPDATED. The old rows are deleted even for an
     * empty list, so an empty list clears the detail. Only FAILURE from the delete stops the save;
     * NOT_UPDATED (nothing to delete) is accepted. Example: with 3 entities and 2 saved, FAILURE
     * is returned and the 2 saved rows stay.
     */
    public DBOperationState saveAll(ScorecardMetricDetail scorecardMetricDetail) {
        if (scorecardMetricDetail == null || scorecardMetricDetail.getEntities() == null) {
            return DBOperationState.NOT_UPDATED;
        }
        if (deleteByScorecardMetricDetailId(scorecardMetricDetail.getId()) == DBOperationState.FAILURE) {
            return DBOperationState.FAILURE;
        }

        int savedEntitiesCount = 0;
        for (ScorecardEntity entity : scorecardMetricDetail.getEntities()) {
            // Setting the parent ties the stored row to this detail, which is what the delete
            // above matches on.
            entity.setScorecardMetricDetail(scorecardMetricDetail);
            if (save(entity) == DBOperationState.SUCCESS) {
                savedEntitiesCount++;
            }
        }

        return (savedEntitiesCount == scorecardMetricDetail.getEntities().size()) ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

    public DBOperationState deleteByScorecardMetricDetailId(Long scorecardMetricDetailId) {
        DBOperationState dbOperationState;
        try {
            DeleteBuilder<ScorecardEntity, Long> scorecardEntityDeleteBuilder = deleteBuilder();
          scorecardEntityDeleteBuilder.where().eq("scorecardMetricDetailId", scorecardMetricDetailId);
            // SUCCESS needs at least one deleted row; zero matches give NOT_UPDATED.
            dbOperationState = (scorecardEntityDeleteBuilder.delete() > 0) ? DBOperationState.SUCCESS : DBOperationState.NOT_UPDATED;
        } catch (SQLException e) {
            dbOperationState = DBOperationState.FAILURE;
            logError(e, "deleteStops");
        }
        return dbOperationState;
    }
}

/*
 * Wraps a list of LeaderBoardMetric entries. The list is stored and returned by reference without
 * copying, so a caller that modifies it changes what other readers of the same event see.
 */
package com.briratro.reveal.driver.eventbus.scorecard.leaderboard;

import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;

import java.util.List;

public class LeaderBoardSuccessEvent {

    private List<LeaderBoardMetric> leaderBoardDrivers;

    public LeaderBoardSuccessEvent(List<LeaderBoardMetric> leaderBoardDrivers) {
        this.leaderBoardDrivers = leaderBoardDrivers;
    }

    public List<LeaderBoardMetric> getLeaderBoardDrivers() {
        return leaderBoardDrivers;
    }
}

/*
 * Declares an asynchronous source of scorecard data. A caller asks for one metric's detail or
 * leaderboard and gets the outcome through the matching callback's success or failed method.
 * cancelBackgroundTasks stops requests that are still pending.
 */
package com.briratro.reveal.driver.api_client.scorecard

import com.briratro.reveal.driver.data.db.model.types.MetricType
import com.briratro.reveal.driver.data.network.responses.ScorecardDetailResponse
import com.briratro.reveal.driver.data.network.responses.ScorecardLeaderBoardResponse

interface ScorecardsDataSource {
    interface GetScorecardDetailCallback {
        fun success(
            scorecardDetailResponse: ScorecardDetailResponse,
            metricType: MetricType?
        )

        fun failed()
    }

    interface GetLeaderboardCallback {
        fun success(scorecardDetailResponse: ScorecardLeaderBoardResponse)
        fun failed()
    }

    fun getScorecardDetail(metricType: MetricType, callback: GetScorecardDetailCallback)
    fun getLeaderboard(metricType: MetricType, callback: GetLeaderboardCallback)
    fun cancelBackgroundTasks()
}

/*
 * Fetches scorecard detail and leaderboard data over the network on AsyncTasks and passes the
 * results to the ScorecardsDataSource callbacks. Each request gets a client from
 * getInstance(device), sets its metricType, wraps it in a task and keeps the task in a field so
 * cancelBackgroundTasks can reach it, then executes it. The client's run() makes the call in
 * doInBackground. onPostExecute then reports success or failed, unless the task was cancelled.
 */
package com.briratro.reveal.driver.api_client.scorecard

import android.os.AsyncTask

import com.briratro.reveal.driver.api_client.ClientResult
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient
import com.briratro.reveal.driver.data.db.model.types.MetricType
import com.briratro.reveal.driver.data.network.responses.ScorecardDetailResponse
import com.briratro.reveal.driver.data.network.responses.ScorecardLeaderBoardResponse
import com.briratro.reveal.driver.util.Device

class ScorecardsRemoteDataSource(val device: Device) : ScorecardsDataSource {

    /**
     * Only the latest task of each kind is kept. A new request overwrites the field, so
     * cancelBackgroundTasks can reach only the most recent task of each kind.
     */
    private var scorecardDetailAsyncTask: ScorecardDetailAsyncTask? = null
    private var leaderBoardAsyncTask: LeaderBoardAsyncTask? = null

    override fun cancelBackgroundTasks() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so neither success
        // nor failed reaches the callback.
        scorecardDetailAsyncTask?.cancel(true)
        leaderBoardAsyncTask?.cancel(true)
    }

    override fun getScorecardDetail(
        metricType: MetricType,
        callback: ScorecardsDataSource.GetScorecardDetailCallback
    ) {
        val getScorecardDetailClientRetrofit: GetScorecardDetailClientRetrofit =
            GetScorecardDetailClientRetrofit.getInstance(device)
        // This must be set before the task starts, because the task reads metricType back from
        // this same client object to pass to the success callback.
        getScorecardDetailClientRetrofit.metricType = metricType
        val task = ScorecardDetailAsyncTask(getScorecardDetailClientRetrofit, callback)
        scorecardDetailAsyncTask = task
        // execute() runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so callbacks are delivered on the main thread.
        task.execute()
    }

    override fun getLeaderboard(
        metricType: MetricType,
        callback: ScorecardsDataSource.GetLeaderboardCallback
    ) {
        val leaderboardClientRetrofit: GetLeaderBoardClientRetrofit =
            GetLeaderBoardClientRetrofit.getInstance(device)
        leaderboardClientRetrofit.metricType = metricType
        val task = LeaderBoardAsyncTask(leaderboardClientRetrofit, callback)
        leaderBoardAsyncTask = task
        task.execute()
    }

    private class ScorecardDetailAsyncTask(
        private val getScorecardDetailClientRetrofit: GetScorecardDetailClientRetrofit,
        private val scorecardDetailCallback: ScorecardsDataSource.GetScorecardDetailCallback
    ) : AsyncTask<Void, Void, RetrofitWebServiceClient.Response<ScorecardDetailResponse>?>() {

        /**
         * The task holds the callback and the client, so both stay reachable while it runs. The
         * source cancels it on teardown, and a cancelled task reports nothing.
         */
        override fun doInBackground(vararg params: Void): RetrofitWebServiceClient.Response<ScorecardDetailResponse>? {
            return getScorecardDetailClientRetrofit.run()
        }

        override fun onPostExecute(response: RetrofitWebServiceClient.Response<ScorecardDetailResponse>?) {
            super.onPostExecute(response)
            if (isCancelled) {
                return
            }
            // Success needs a non-null response, a SUCCESS result and a body. Anything else
            // goes to failed.
            if (response != null && response.result === ClientResult.SUCCESS && response.responseObject != null) {
                val scorecardDetailResponse: ScorecardDetailResponse = response.responseObject!!
                // This is read from the client when the result arrives.
                val type = getScorecardDetailClientRetrofit.metricType

                scorecardDetailCallback.success(scorecardDetailResponse, type)
            } else {
                scorecardDetailCallback.failed()
            }
        }
    }

    private class LeaderBoardAsyncTask(
        private val leaderboardClientRetrofit: GetLeaderBoardClientRetrofit,
        private val callback: ScorecardsDataSource.GetLeaderboardCallback
    ) : AsyncTask<Void, Void, RetrofitWebServiceClient.Response<ScorecardLeaderBoardResponse>?>() {

        override fun doInBackground(vararg params: Void): RetrofitWebServiceClient.Response<ScorecardLeaderBoardResponse>? {
            // run() blocks on the worker thread, and its result, which may be null, goes straight
            // to onPostExecute.
            return leaderboardClientRetrofit.run()
        }

        override fun onPostExecute(response: RetrofitWebServiceClient.Response<ScorecardLeaderBoardResponse>?) {
            super.onPostExecute(response)
            if (isCancelled) {
                return
            }
            // The same rule as in the detail task applies: a null response, a result other than
            // SUCCESS, or a missing body is reported as failed.
            if (response != null && response.result === ClientResult.SUCCESS && response.responseObject != null) {
                callback.success(response.responseObject!!)
            } else {
                callback.failed()
            }
        }
    }
}

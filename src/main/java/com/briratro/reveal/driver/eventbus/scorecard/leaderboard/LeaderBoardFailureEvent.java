package com.briratro.reveal.driver.eventbus.scorecard.leaderboard;

/**
 * Empty marker event; the class itself is the whole signal.
 */
public class LeaderBoardFailureEvent {
}

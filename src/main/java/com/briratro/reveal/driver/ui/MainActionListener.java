/*
 * Lets a caller show or hide the action bar, open a stop's detail page, reach the root view and
 * adjust margins for the navigation bar.
 */
package com.briratro.reveal.driver.ui;

import android.view.ViewGroup;

import com.briratro.reveal.driver.data.db.model.Stop;

/**
 * Interface to communicate with the main activity
 */
public interface MainActionListener {

	void showActionBar();
	void hideActionBar();
	void openStopDetailsPage(Stop route, boolean showDetails);
	ViewGroup getRootView();
    void adjustMarginsForNavigationBar();
}

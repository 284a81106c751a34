/*
 * Contract for a map that can enter and leave fullscreen.
 */
package com.briratro.reveal.driver.ui;

public interface FmMap {

	boolean isMapFullscreen();

	void toggleFullScreen();

}

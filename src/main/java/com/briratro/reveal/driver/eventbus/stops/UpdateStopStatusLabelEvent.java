/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.briratro.reveal.driver.eventbus.stops;

public class UpdateStopStatusLabelEvent {
}

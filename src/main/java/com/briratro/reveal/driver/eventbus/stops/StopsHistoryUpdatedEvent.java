/*
 * Empty class with no fields or methods, so only its type distinguishes it.
 */
package com.briratro.reveal.driver.eventbus.stops;

public class StopsHistoryUpdatedEvent {
}

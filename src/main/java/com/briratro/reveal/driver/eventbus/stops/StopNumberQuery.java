/*
 * Concrete StopModelQuery with no members, so its type alone identifies the query.
 */
package com.briratro.reveal.driver.eventbus.stops;

public class StopNumberQuery extends StopModelQuery {

}

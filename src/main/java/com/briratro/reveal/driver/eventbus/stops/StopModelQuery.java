/*
 * Abstract ModelQuery subtype that adds no members. StopNumberQuery extends it.
 */
package com.briratro.reveal.driver.eventbus.stops;

import com.briratro.reveal.driver.eventbus.ModelQuery;

public abstract class StopModelQuery extends ModelQuery {

}

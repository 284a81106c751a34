package com.briratro.reveal.driver.eventbus;

/**
 * We can create queries from this base class
 */
public abstract class ModelQuery {
}

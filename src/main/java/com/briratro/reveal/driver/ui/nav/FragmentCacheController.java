/*
 * Declares one boolean query that an implementer answers about whether its fragment is cached.
 */
package com.briratro.reveal.driver.ui.nav;

public interface FragmentCacheController {

    boolean isFragmentCached();

}

/*
 * Holds one signed URL string, set in the constructor and read back unchanged, since no setter
 * exists.
 */
package com.briratro.reveal.driver.eventbus.map;

public class GoogleMapUrlEvent {
    private String signedUrl;

    public GoogleMapUrlEvent(String signedUrl) {
        this.signedUrl = signedUrl;
    }

    public String getSignedUrl() {
        return signedUrl;
    }
}

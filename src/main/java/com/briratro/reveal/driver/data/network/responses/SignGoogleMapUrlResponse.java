/*
 * Exposes the signed URL decoded from a response, or null if it was absent.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.google.gson.annotations.Expose;

public class SignGoogleMapUrlResponse {

   @Expose
   private String signedUrl;

    public String getUrl() {
        return signedUrl;
    }
}

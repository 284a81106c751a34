/*
 * Carries one URL string for a signing request, exposed under the field name signGoogleMapURL and
 * read back through getUrl.
 */
package com.briratro.reveal.driver.data.network.requests;

import com.google.gson.annotations.Expose;

public class SignGoogleMapUrlRequest {

    @Expose
    private String signGoogleMapURL;

    public SignGoogleMapUrlRequest(final String signGoogleMapURL) {
        this.signGoogleMapURL = signGoogleMapURL;
    }

    public String getUrl() {
        return signGoogleMapURL;
    }
}

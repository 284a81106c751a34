// Stand-in for com.telmera.mavi.client.MaviRequestListener of the maker's Mavi version library (not served);
// written from its callers: the listener MaviAPIClient answers on the main thread.
package com.telmera.mavi.client;

import com.telmera.mavi.network.MaviResponse;

public interface MaviRequestListener {

    void onCallSuccess(MaviResponse maviResponse);

    void onCallFail();
}

// Stand-in for com.telmera.mavi.ui.mavi.OfflineActivity of the maker's Mavi version library (not served);
// shows the "offline / maintenance" answer (status 5).
package com.telmera.mavi.ui.mavi;

public class OfflineActivity extends MaviScreenActivity {

    @Override
    protected String getDefaultTitle() {
        return "The service is offline";
    }

    @Override
    protected boolean offersUpdate() {
        return false;
    }
}

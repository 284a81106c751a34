// Stand-in for com.telmera.mavi.ui.mavi.NearEolActivity of the maker's Mavi version library (not served);
// shows the "near end of life" answer (status 3) with a link to the store.
package com.telmera.mavi.ui.mavi;

public class NearEolActivity extends MaviScreenActivity {

    @Override
    protected String getDefaultTitle() {
        return "This version will stop working soon";
    }

    @Override
    protected boolean offersUpdate() {
        return true;
    }
}

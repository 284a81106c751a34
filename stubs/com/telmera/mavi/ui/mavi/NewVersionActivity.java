// Stand-in for com.telmera.mavi.ui.mavi.NewVersionActivity of the maker's Mavi version library (not served);
// shows the "new version" answer (status 2) with a link to the store.
package com.telmera.mavi.ui.mavi;

public class NewVersionActivity extends MaviScreenActivity {

    @Override
    protected String getDefaultTitle() {
        return "A new version is available";
    }

    @Override
    protected boolean offersUpdate() {
        return true;
    }
}

// Stand-in for com.telmera.mavi.ui.mavi.WhatsNewActivity of the maker's Mavi version library (not served);
// shows the response's text about the current version.
package com.telmera.mavi.ui.mavi;

public class WhatsNewActivity extends MaviScreenActivity {

    @Override
    protected String getDefaultTitle() {
        return "What's new";
    }

    @Override
    protected boolean offersUpdate() {
        return false;
    }
}

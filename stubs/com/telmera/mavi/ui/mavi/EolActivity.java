// Stand-in for com.telmera.mavi.ui.mavi.EolActivity of the maker's Mavi version library (not served);
// shows the "end of life" answer (status 4) with a link to the store; closing it does not lift the block.
package com.telmera.mavi.ui.mavi;

public class EolActivity extends MaviScreenActivity {

    @Override
    protected String getDefaultTitle() {
        return "This version is no longer supported";
    }

    @Override
    protected boolean offersUpdate() {
        return true;
    }
}

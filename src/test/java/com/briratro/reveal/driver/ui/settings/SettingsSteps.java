package com.briratro.reveal.driver.ui.settings;

import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.nav.MenuTile;

/** Steps the settings tests share: signed in as driver1 (all features, US region) at Settings, lists, fragments. */
final class SettingsSteps {

    private SettingsSteps() {
    }

    static MainActivity signedInSettings() {
        AppHost.start();
        MainActivity main = SignedInStart.signIn();
        AppHost.tapMenuTile(main, SettingsListFragment.TAG);
        return main;
    }

    /** The menu tile's position, or null when the menu has none with this tag. */
    static Integer menuPosition(MainActivity main, String tag) {
        GridView grid = (GridView) main.findViewById(R.id.menu_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (tag.equals(((MenuTile) grid.getAdapter().getItem(i)).getTag())) {
                return i;
            }
        }
        return null;
    }

    static ListView list(MainActivity main, Class<? extends ListFragment> type) {
        ListView list = AppHost.waitForFragment(main, type).getListView();
        AppHost.waitFor("rows", () -> list.getChildCount() > 0, 5000);
        return list;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.waitFor("click", () -> true, 1000);
    }
}

/*
 * Shows one row per region of RegionData, giving the region's key and its API security address.
 * The list row at the stored server index is checked, and each tap saves the tapped position as
 * the new index.
 */
package com.briratro.reveal.driver.ui.debugmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.region.RegionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen opened from LoginFragment.openDebugMenu: lists the servers (the regions of
 * RegionData, by key and address) and keeps the chosen position as the selected server index
 * preference. Views are built in code.
 */
public class DebugMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> servers = new ArrayList<>();
        for (Region region : RegionData.getRegions()) {
            // Each entry takes two lines: the region key, then its address.
            servers.add(region.getKey() + "\n" + region.getApiSecurityURLString());
        }

        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, servers));
        int selected = PersistentPrefs.get().getSelectedServerIndexPreference();
        // An index outside the list, such as a negative one or one past the end after the region
        // list shrinks, leaves no row checked.
        if (selected >= 0 && selected < servers.size()) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved value is a list position, so it refers to the order
                // RegionData.getRegions returns; the tap is stored at once, with no confirm step.
                PersistentPrefs.get().saveSelectedServerIndexPreference(position);
            }
        });
        setContentView(listView);
    }
}

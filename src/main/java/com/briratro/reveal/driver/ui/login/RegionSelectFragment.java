package com.briratro.reveal.driver.ui.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.region.RegionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Region picker that LoginFragment slides up on submit. It lists RegionData.getRegions() by
 * title; a tap hands the region to LoginFragment.setSelectedRegion and starts
 * LoginFragment.doLogin. Both fragments live in the same (platform) fragment manager, where
 * LoginFragment is registered under LoginFragment.TAG.
 */
public class RegionSelectFragment extends Fragment {

    public static final String TAG = "com.briratro.reveal.driver.ui.login.RegionSelectFragment";

    /**
     * Set on the first tap, so a second tap during the slide-away cannot start a second login.
     */
    private boolean regionChosen;

    public static RegionSelectFragment newInstance() {
        return new RegionSelectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Region> regions = new ArrayList<>(RegionData.getRegions());
        List<String> titles = new ArrayList<>();
        for (Region region : regions) {
            titles.add(region.getTitle(getActivity()));
        }

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRegionSelected(regions.get(position));
            }
        });
        return listView;
    }

    private void onRegionSelected(Region region) {
        if (regionChosen || getFragmentManager() == null) {
            return;
        }
        LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag(LoginFragment.TAG);
        if (loginFragment != null) {
            regionChosen = true;
            loginFragment.setSelectedRegion(region);
            loginFragment.doLogin();
        }
    }
}

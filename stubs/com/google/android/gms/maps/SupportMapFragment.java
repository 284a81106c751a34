// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, whose real classes
// run only inside Google Play services on a device): an androidx Fragment whose view is a
// FrameLayout holding the map's drawing surface, and whose getMapAsync hands its GoogleMap stand-in
// to the callback on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    // One map for the fragment's life; a retained fragment's new view shows the same map.
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        MapSurfaceView surface = new MapSurfaceView(inflater.getContext(), map);
        root.addView(surface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        map.attachView(surface);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.attachView(null);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}

// Stand-in for the Google Maps renderer (not served by any registry here): a support-v4 fragment
// that shows a plain empty view and hands out one stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.map = new GoogleMap(options);
        return fragment;
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}

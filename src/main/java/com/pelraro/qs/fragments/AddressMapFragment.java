/*
 * Shows a place's name, address and coordinates as text. newInstance packs the four values into
 * the fragment's arguments under fixed keys. onCreateView reads them back by the same keys, sets
 * the activity title and fills three text views.
 */
package com.pelraro.qs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelraro.qs.R;

/**
 * Stand-in for a map of a place's location. No map renderer is built in: the name, address and coordinates the caller
 * hands in are shown as plain text.
 */
public class AddressMapFragment extends BaseFragment {

    /**
     * Parameters come longitude first, while the location text formats latitude first. The bundle
     * keys, not the parameter order, carry each value to onCreateView.
     */
    public static AddressMapFragment newInstance(double longitude, double latitude, String name, String address) {
        AddressMapFragment fragment = new AddressMapFragment();
        Bundle args = new Bundle();
        args.putDouble("longitude", longitude);
        args.putDouble("latitude", latitude);
        args.putString("name", name);
        args.putString("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_map_layout, container, false);
        getActivity().setTitle(R.string.place_map);
        // This is the bundle newInstance filled; every key read below must match a key put there.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.address_map_name)).setText(args.getString("name"));
        ((TextView) view.findViewById(R.id.address_map_address)).setText(args.getString("address"));
        ((TextView) view.findViewById(R.id.address_map_location)).setText(getString(R.string.address_map_location,
                args.getDouble("latitude"), args.getDouble("longitude")));
        return view;
    }
}

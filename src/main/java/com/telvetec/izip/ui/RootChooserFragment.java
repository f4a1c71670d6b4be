/*
 * Presents a fixed two-row list of storage sources and forwards the tapped row's position to the
 * host activity's RootListener. The listener is taken from the activity in onAttach and dropped in
 * onDetach. The rows are built fresh in each onCreateView, so nothing is stored between views.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.StorageAdapter;

import res.LayoutRes;
import res.ViewIds;

import java.util.ArrayList;

/**
 * Offers a fixed list of storage sources. The host activity must implement
 * RootListener or onAttach throws ClassCastException.
 */
public class RootChooserFragment extends Fragment {
    private RootListener listener;

    /**
     * The arguments bundle stays empty, because the fragment takes no input.
     */
    public static RootChooserFragment newInstance() {
        RootChooserFragment fragment = new RootChooserFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Implemented by the host activity; pos is 0 or 1, the index of the tapped source in the list
     * built in onCreateView.
     */
    public interface RootListener {
        public void onStorageSelected(int pos);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without RootListener fails here with a ClassCastException whose message
            // carries the activity's toString.
            listener = (RootListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.STORAGE_LIST, container, false);
        ListView listView = (ListView) view.findViewById(ViewIds.LIST_VIEW);
        // The order of these adds defines the positions reported to the listener: 0 for "Local
        // Files", 1 for "SD Card". Reordering them changes what each position means.
        ArrayList<String> sources = new ArrayList<String>();
        sources.add("Local Files");
        sources.add("SD Card");
        // StorageAdapter draws each string in the platform's one-line row, in the order the list
        // holds them.
        StorageAdapter adapter = new StorageAdapter(getActivity(), sources);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed, so the host must map 0 and 1 to sources in the same
                // order as the list above.
                listener.onStorageSelected(position);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is no longer referenced.
        listener = null;
    }
}

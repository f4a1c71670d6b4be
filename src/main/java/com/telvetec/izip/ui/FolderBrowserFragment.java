/*
 * Shows one directory's entries as a plain list and reports taps by position to the host's
 * FolderListener. onCreate takes the path from the arguments and fills and sorts files.
 * onCreateView wraps that same list in a FileListAdapter with selection mode off. onAttach sets
 * the listener and onDetach clears it. It follows FileBrowserFragment's steps but keeps no
 * selection state.
 */
package com.telvetec.izip.ui;

import app.core.FileItem;
import app.core.SecurePrefs;

import adapter.FileListAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import res.LayoutRes;
import res.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Plain directory listing without selection. The host activity must implement FolderListener
 * or attaching fails.
 */
public class FolderBrowserFragment extends Fragment {
    /**
     * onCreate overwrites this with the full_path argument. A Bundle without that key yields null,
     * and loading is then skipped.
     */
    public String path = "";
    /**
     * It is null until loadFiles runs. The adapter wraps this same list, so the positions it
     * reports index into it.
     */
    public ArrayList<FileItem> files;
    private ListView listView;
    private FileListAdapter<FileItem> adapter;
    private FolderListener listener;

    /**
     * The list is refilled in place so an adapter already holding it sees the change. A null
     * listFiles result leaves it empty.
     */
    private void loadFiles() {
        if (files == null) {
            files = new ArrayList<FileItem>();
        } else {
            files.clear();
        }

        File[] fileArray = new File(path).listFiles();
        if (fileArray == null) {
            return;
        }

        for (File f : fileArray) {
            // Every entry gets its parent path, and entries marked ignored are left out, so list
            // positions count only the kept entries.
            FileItem file = new FileItem(f);
            file.setPath(path);
            if (file.isIgnored()) {
                continue;
            }
            this.files.add(file);
        }
        // Sorting runs after filtering and works in place, so the adapter, which holds the same
        // list, shows the sorted order.
        if (fileArray.length != 0) {
            sortFiles();
        }
    }

    /**
     * path is also put into the arguments so onCreate restores it when the fragment is recreated.
     */
    public static FolderBrowserFragment newInstance(String fullPath) {
        FolderBrowserFragment fragment = new FolderBrowserFragment();
        fragment.path = fullPath;

        Bundle args = new Bundle();
        args.putString("full_path", fullPath);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * An empty preference sorts by date. Values outside 0..3 keep the directory order.
     */
    private void sortFiles() {
        String sortingMethod = SecurePrefs.getPlain("sorting_method");
        // Example: a stored "1" parses to 1 and sorts by name. A non-numeric value makes parseInt
        // throw NumberFormatException.
        int method = !sortingMethod.equals("") ? Integer.parseInt(sortingMethod) : 0;
        switch (method) {
            case 0:
                Collections.sort(files, FileItem.byDate);
                break;
            case 1:
                Collections.sort(files, FileItem.byName);
                break;
            case 2:
                Collections.sort(files, FileItem.bySize);
                break;
            case 3:
                Collections.sort(files, FileItem.byExtension);
                break;
        }
    }

    public interface FolderListener {
        public void onFileClick(int pos);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without FolderListener fails here with a ClassCastException whose message
            // carries the activity's toString.
            listener = (FolderListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            path = args.getString("full_path");
        }
        // Loading happens here, before onCreateView, so the adapter is created around a list that
        // is already filled.
        if (path != null) {
            loadFiles();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.FILE_LIST, container, false);
        listView = (ListView) view.findViewById(ViewIds.LIST_VIEW);
        // Passing false turns selection mode off, so the default showsCheckBox returns false and
        // no row shows a check box.
        adapter = new FileListAdapter<FileItem>(getActivity(), files, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the sorted files list of this fragment.
                listener.onFileClick(position);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no detached activity stays referenced; a tap after detach finds no listener.
        listener = null;
    }
}

/*
 * Shows one directory's entries as a checkable list for choosing files. onCreate reads the path
 * from the arguments and loads and sorts files. onCreateView wraps that same list in a
 * SelectableFileAdapter, and row taps go by position to the host activity's BrowserListener.
 * getSelectedFiles reads the selected flags that the row check boxes set on those shared items.
 * The listener exists only between onAttach and onDetach.
 */
package com.telvetec.izip.ui;

import app.core.FileItem;
import app.core.SecurePrefs;

import adapter.SelectableFileAdapter;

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
 * Lists one directory's files with optional selection checkboxes. The host activity must implement
 * BrowserListener, or attaching throws ClassCastException.
 */
public class FileBrowserFragment extends Fragment {
    /**
     * onCreate overwrites this with the full_path argument. A Bundle without that key gives null,
     * which skips loading.
     */
    public String path = "";
    /**
     * Shared with the adapter and read by getSelectedFiles; it stays null until loadFiles first
     * runs.
     */
    public ArrayList<FileItem> files;
    /**
     * Set only by newInstance and handed to the adapter, where true hides the boxes on folder
     * rows.
     */
    private boolean noFolderSelected;
    private ListView listView;
    private SelectableFileAdapter adapter;
    private BrowserListener listener;

    /**
     * An existing list is cleared rather than replaced so an adapter already holding it keeps
     * seeing the same object.
     */
    private void loadFiles() {
        if (files == null) {
            files = new ArrayList<FileItem>();
        } else {
            files.clear();
        }

        File[] fileArray = new File(path).listFiles();
        // listFiles returns null when path is not a readable directory, which leaves the list
        // empty.
        if (fileArray == null) {
            return;
        }

        for (File f : fileArray) {
            // Each item is given its parent path. Ignored entries are dropped before reaching the
            // list, so positions count only the entries shown.
            FileItem file = new FileItem(f);
            file.setPath(path);
            if (file.isIgnored()) {
                continue;
            }
            this.files.add(file);
        }
        // The check uses the raw array length, so sorting also runs when every file was ignored,
        // which is harmless on an empty list.
        if (fileArray.length != 0) {
            sortFiles();
        }
    }

    /**
     * path goes into the arguments so onCreate can read it back after the fragment is recreated.
     * noFolderSelected is not stored there, so a recreated fragment falls back to false.
     */
    public static FileBrowserFragment newInstance(String fullPath, boolean noFolderSelected) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.path = fullPath;
        fragment.noFolderSelected = noFolderSelected;

        Bundle args = new Bundle();
        args.putString("full_path", fullPath);
        fragment.setArguments(args);

        return fragment;
    }

    private void sortFiles() {
        String sortingMethod = SecurePrefs.getPlain("sorting_method");
        // Example: a stored "2" parses to 2 and sorts by size. An empty value means 0, by date. A
        // number outside 0 to 3 matches no case and keeps listFiles order. A non-numeric value
        // makes parseInt throw NumberFormatException.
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

    /**
     * Builds a new list on each call, in the current sorted order, from the flags the row check
     * boxes set; it is empty when nothing is ticked.
     */
    public ArrayList<FileItem> getSelectedFiles() {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (FileItem f : files) {
            if (f.isSelected()) {
                list.add(f);
            }
        }

        return list;
    }

    public interface BrowserListener {
        public void onFileClick(int pos);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without BrowserListener fails this cast, and the rethrown exception carries
            // the activity's toString in its message.
            listener = (BrowserListener) activity;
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
        // With no path the list stays unloaded, and onCreateView passes files to the adapter as it
        // is.
        if (path != null) {
            // Loading here runs before onCreateView, so the adapter is built around a list that is
            // already filled and sorted.
            loadFiles();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.SELECTABLE_FILE_LIST, container, false);
        listView = (ListView) view.findViewById(ViewIds.LIST_VIEW);
        // The adapter wraps files itself, not a copy, so ticks land on the same items that
        // getSelectedFiles scans.
        adapter = new SelectableFileAdapter(getActivity(), files, noFolderSelected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes files in its sorted order, so the listener must read from
                // this fragment's files.
                listener.onFileClick(position);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity. Taps after detach
        // would have no listener.
        listener = null;
    }
}

/*
 * Provides the shared screen for browsing a list of archive entries: it builds the action bar, the
 * list and its adapter, and leaves loading, opening folders, deleting and acting on selections to
 * subclasses. refresh starts the subclass's loadItems, and results are expected back through
 * setItems, which sorts by the stored preference, notifies the adapter and hides the progress bar.
 * Selection is kept on each entry, so countSelected and getSelectedItems scan the whole list.
 * Adding files goes through a separate chooser started with request code 1, whose picks are read
 * from the FileListHolder singleton in onActivityResult.
 */
package com.telvetec.izip.ui;

import app.core.ArchiveEntry;
import app.core.FileItem;
import app.core.FileListHolder;
import app.core.MainActivity;
import app.core.SecurePrefs;

import adapter.EntryAdapter;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import res.LayoutRes;
import res.MenuRes;
import res.StringRes;
import res.ViewIds;

import util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseFileChooserActivity extends MainActivity {
    protected String title = "";
    /**
     * Directory above the one shown; taken from the parent_dir extra in onCreate, or set to "/"
     * when that extra is missing or empty.
     */
    protected String parentDir = "";
    /**
     * Set once in onCreate by joining parentDir and currentDir with FileUtils.joinPath.
     */
    protected String fullPath = "";
    protected String currentDir = "";
    /**
     * Within this class the list is created once in onCreate and handed to the adapter, so it is
     * cleared and refilled rather than reassigned.
     */
    protected ArrayList<ArchiveEntry> items;
    protected ProgressBar progressBar;
    protected EntryAdapter adapter;
    protected TextView emptyView, pathView;
    protected ListView listView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a new list of the selected entries in their current display order; it is empty when
     * nothing is selected.
     */
    private ArrayList<ArchiveEntry> getSelectedItems() {
        ArrayList<ArchiveEntry> selected = new ArrayList<ArchiveEntry>();
        for (ArchiveEntry entry : items) {
            if (entry.isSelected()) {
                selected.add(entry);
            }
        }
        return selected;
    }

    /**
     * Counts without building a list; the action menu uses it to reject an empty selection.
     */
    protected int countSelected() {
        int count = 0;
        for (ArchiveEntry entry : items) {
            if (entry.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only the positive button acts, handing off to the subclass's deleteSelected; the negative
     * button just closes the dialog.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getResources().getString(StringRes.DIALOG_TITLE))
                .setMessage(getResources().getString(StringRes.DELETE_CONFIRM_MESSAGE))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    private void sortItems() {
        String sortingMethod = SecurePrefs.getPlain("sorting_method");
        // An empty stored value falls back to 0, sorting by date; a stored "2", for example, sorts
        // by size. A number outside 0 to 3 matches no case and leaves the list in load order.
        int method = !sortingMethod.equals("") ? Integer.parseInt(sortingMethod) : 0;
        switch (method) {
            case 0:
                Collections.sort(items, FileItem.byDate);
                break;
            case 1:
                Collections.sort(items, FileItem.byName);
                break;
            case 2:
                Collections.sort(items, FileItem.bySize);
                break;
            case 3:
                Collections.sort(items, FileItem.byExtension);
                break;
        }
    }

    /**
     * Shows the progress bar before handing off to loadItems; setItems hides it again once results
     * arrive.
     */
    protected void refresh() {
        progressBar.setVisibility(View.VISIBLE);
        loadItems();
    }

    protected void setItems(ArrayList<ArchiveEntry> newItems) {
        // Refilled in place so the adapter, which was built on this same list, sees the new
        // contents when notified.
        items.clear();
        items.addAll(newItems);
        // Sorting comes before notifyDataSetChanged so the list is redrawn in its final order.
        sortItems();
        adapter.notifyDataSetChanged();
        // The empty message is set on every call, so it goes away again when a later load returns
        // entries.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }

        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call for the add menu item; a
        // cancelled chooser does nothing here.
        if (requestCode == 1) { //file chooser returned
            if (resultCode == RESULT_OK) {
                // The data Intent is ignored; the picked files come from the FileListHolder
                // singleton.
                ArrayList<FileItem> files = FileListHolder.getInstance().getFiles();
                // Both a null and an empty list lead to the no-files notice instead of calling
                // onFilesChosen.
                if (files != null && files.size() != 0) {
                    onFilesChosen(files);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("")
                            .setMessage(getResources().getString(StringRes.NO_FILES_SELECTED_MESSAGE))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.FILE_CHOOSER);
        trackScreen(this.getLocalClassName());

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(LayoutRes.ACTION_BAR);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        View v = actionBar.getCustomView();

        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        pathView = (TextView) v.findViewById(ViewIds.PATH_VIEW);

        // Despite its view id, this button opens the delete confirmation rather than navigating back.
        ImageButton deleteButton = (ImageButton) v.findViewById(ViewIds.BACK_BUTTON);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        Bundle extras = getIntent().getExtras();
        // A non-empty parent_dir hides the delete button; without one the screen is treated as the
        // root and parentDir becomes "/".
        parentDir = extras.getString("parent_dir");
        if (parentDir != null && !parentDir.equals("")) {
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            parentDir = "/";
        }

        title = "";
        currentDir = extras.getString("current_dir");
        fullPath = FileUtils.joinPath(parentDir, currentDir);

        ImageButton refresh = (ImageButton) v.findViewById(ViewIds.REFRESH_BUTTON);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        emptyView = (TextView) findViewById(ViewIds.EMPTY_VIEW);
        items = new ArrayList<ArchiveEntry>();
        listView = (ListView) findViewById(ViewIds.LIST_VIEW);
        adapter = new EntryAdapter(this, items);
        listView.setAdapter(adapter);
        // Only entries whose isFolder is true react to a tap; other entries are ignored by this
        // listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ArchiveEntry entry = items.get(position);
                if (entry.isFolder()) {
                    openFolder(entry);
                }
            }
        });

        // refresh and setItems both use this bar, so neither may run before onCreate has reached
        // this line.
        progressBar = (ProgressBar) findViewById(ViewIds.PROGRESS_BAR);
    }

    /**
     * Called from onActivityResult only with a non-null, non-empty list.
     */
    protected abstract void onFilesChosen(ArrayList<FileItem> files);

    /**
     * Started by refresh; results are expected to be delivered through setItems so the progress
     * bar is hidden again.
     */
    protected abstract void loadItems();

    /**
     * Receives a freshly built list of the selected entries, which is never empty when called from
     * the action menu.
     */
    protected abstract void performActionOnSelected(ArrayList<ArchiveEntry> items);

    /**
     * Called from the list's tap listener only for folder entries.
     */
    protected abstract void openFolder(ArchiveEntry item);

    /**
     * Runs only after the user confirms the delete dialog.
     */
    protected abstract void deleteSelected();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.MENU_ACTIONS, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home arrow behaves like the back key.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (id == ViewIds.MENU_ADD) {
            Intent intent = new Intent(getApplicationContext(), FileChooserActivity.class);
            // Starts the chooser with request code 1, which onActivityResult handles.
            intent.putExtra("no_folder_selected", true);
            startActivityForResult(intent, 1);
            return true;
        } else if (id == ViewIds.MENU_ACTION) {

                int selectedCount = countSelected();
                // With nothing selected, a notice is shown and false is returned so
                // performActionOnSelected is not called.
                if (selectedCount == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle(getResources().getString(StringRes.DIALOG_TITLE))
                            .setMessage(getResources().getString(StringRes.NO_FILES_SELECTED_MESSAGE))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                    return false;
                }

                // After the subclass acts, control falls through to the superclass's handling
                // rather than returning true here.
                performActionOnSelected(getSelectedItems());
        }

        return super.onOptionsItemSelected(item);
    }
}

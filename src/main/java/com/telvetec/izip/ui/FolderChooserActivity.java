/*
 * Lets the user browse to one folder and returns its path. As in the file chooser, a root chooser
 * comes first, picking a root pushes a FolderBrowserFragment, each folder click pushes another,
 * and back pops the stack. Only the folder on top of the stack counts when select is pressed. Its
 * path is sent back in the "selected_folder" extra with result code 9999. The title comes from the
 * launching Intent, and onCreate sets up all the state the callbacks use.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import res.LayoutRes;
import res.ViewIds;

import util.FileUtils;

import java.util.Stack;

public class FolderChooserActivity extends Activity implements FolderBrowserFragment.FolderListener, RootChooserFragment.RootListener {

    String title;
    String rootLabel;
    FragmentManager fragmentManager;
    Button selectButton;
    Button backButton;
    Button cancelButton;

    /**
     * Folder fragments from the chosen root (bottom) to the folder on screen (top); the stack is
     * empty while the root chooser is showing.
     */
    private Stack<FolderBrowserFragment> pathStack;
    private RootChooserFragment rootFragment;
    private ProgressBar progressBar;

    /**
     * Callback for folder clicks.
     */
    @Override
    public void onFileClick(int index) {
        // The index refers to the list of the fragment currently on top; the clicked entry's full
        // path becomes the directory of the fragment that is pushed.
        FolderBrowserFragment fragment = FolderBrowserFragment.newInstance(pathStack.peek().files.get(index).getFullPath());
        pathStack.push(fragment);
        fragmentManager.beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment)
                .commit();

        backButton.setText("\u3008 " + FileUtils.getFileName(fragment.path));
    }

    /**
     * Callback for selecting a root device (files or removable).
     * @param index Index of the root item.
     */
    @Override
    public void onStorageSelected(int index) {

        FolderBrowserFragment fragment;

        // Index 0 opens the app's internal files directory and any other index opens external
        // storage; rootLabel is stored for goUp to reuse when only the root is left.
        if (index == 0) {
            fragment = FolderBrowserFragment.newInstance(getFilesDir().getAbsolutePath());
            rootLabel = "Files";
        } else {
            fragment = FolderBrowserFragment.newInstance(Environment.getExternalStorageDirectory().getAbsolutePath());
            rootLabel = "SD Card";
        }

        pathStack.push(fragment);
        fragmentManager.beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment)
                .commit();

        backButton.setText("\u3008 " + rootLabel);
        // Back and select become visible only here, once the stack holds at least one fragment, so
        // goUp and confirmSelection never see an empty stack from a button press.
        backButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);
    }

    /**
     * Navigates to the parent directory.
     */
    public void goUp() {
        // The top fragment is discarded; if that leaves the stack empty, the saved root chooser is
        // shown again and both buttons are hidden.
        pathStack.pop();

        if (pathStack.isEmpty()) {
            fragmentManager.beginTransaction()
                    .replace(ViewIds.fragmentContainer, rootFragment)
                    .commit();
            backButton.setVisibility(View.INVISIBLE);
            selectButton.setVisibility(View.INVISIBLE);
        } else {
            FolderBrowserFragment fragment = pathStack.peek();
            fragmentManager.beginTransaction()
                    .replace(ViewIds.fragmentContainer, fragment)
                    .commit();

            // A single remaining entry is the root, which shows the storage name; deeper entries
            // show their own folder name, e.g. from SD Card > music > live, going up shows
            // "music".
            if (pathStack.size() == 1) {
                backButton.setText("\u3008 " + rootLabel);
            } else {
                backButton.setText("\u3008 " + FileUtils.getFileName(fragment.path));
            }
        }
    }

    /**
     * Confirms the selection and returns the current folder to the caller.
     */
    public void confirmSelection() {

        // Only the folder currently displayed is returned; folders visited on the way there are
        // ignored.
        FolderBrowserFragment fbf = pathStack.peek();

        Intent intent = new Intent();
        intent.putExtra("selected_folder", fbf.path);
        // The caller must check for result code 9999, not RESULT_OK, and read the path from the
        // "selected_folder" extra.
        setResult(9999, intent);
        finish();
    }

    /**
     * Creates the activity.
     * @param savedInstanceState Contains the activity's previously saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.chooserLayout);
        pathStack = new Stack<>();

        // Remove the up caret on the action bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Custom action bar
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // Get the data
        title = getIntent().getStringExtra("folder_chooser_title");

        View customView = LayoutInflater.from(this).inflate(LayoutRes.actionBarLayout, null);
        actionBar.setCustomView(customView);

        TextView titleView = (TextView) customView.findViewById(ViewIds.titleView);
        // The title comes only from the "folder_chooser_title" extra; there is no fallback text.
        titleView.setText(title);

        // Cancel button
        cancelButton = (Button) customView.findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel finishes without setting a result, so the caller gets the default
                // canceled result and no folder path.
                finish();
            }
        });

        // Select button
        selectButton = (Button) customView.findViewById(ViewIds.selectButton);

        // Backbutton
        backButton = (Button) customView.findViewById(ViewIds.backButton);

        // Disable both select and back buttons in the action bar.
        selectButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goUp();
            }
        });

        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        // The instance is kept so goUp can show the same root chooser again when the stack
        // empties.
        rootFragment = RootChooserFragment.newInstance();
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(ViewIds.fragmentContainer, rootFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu);
    }
}

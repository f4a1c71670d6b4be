/*
 * Home screen that turns a six-entry feature list into launches of file browsers (the app's files
 * directory, external storage, DCIM, Music), the system document picker and a Dropbox browser,
 * passing each browser its starting directories as intent extras. onCreate builds that list,
 * copies the bundled Example.zip into internal storage and creates the imports directory. When the
 * activity is started with a data URI, it copies that content into the files directory and opens
 * FilesActivity on it. Picker results come back to onActivityResult under request code 1000 and
 * are copied into imports by a background ImportFileTask, which reports the outcome in a toast. A
 * right-edge drawer fragment sends its item selections to onDrawerItemSelected, and FlagObservable
 * updates refresh that drawer's list.
 */
package com.telvetec.izip.ui;

import app.core.AdConfig;
import app.core.FlagObservable;
import app.core.HelpItem;
import app.core.MainActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import adapter.ItemAdapter;

import res.R;

import util.AppHelper;
import util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Implementing NavigationDrawerCallbacks is required, because the drawer fragment casts its host
 * activity to that interface in onAttach and throws if the cast fails.
 */
public class HomeActivity extends MainActivity implements NavigationDrawerFragmentRight.NavigationDrawerCallbacks {

    /**
     * Assigned in onCreate from the fragment manager; onOptionsItemSelected and update both
     * dereference it, so they rely on onCreate having run.
     */
    private NavigationDrawerFragmentRight drawerFragment;

    /**
     * Resolves a file name for a content URI by reading the DISPLAY_NAME column of its first row
     * and keeping only the last path segment, so "a/b/report.zip" becomes "report.zip" and "." or
     * ".." become null. Any other failure, such as a null cursor or an empty result, falls back to
     * the last segment of the URI path. SecurityException is rethrown so callers can tell a denied
     * permission apart from a missing name.
     */
    public static String getFileName(ContentResolver cr, Uri uri)
            throws SecurityException {
        String result = null;
        Cursor cursor = null;

        try {
            cursor = cr.query(uri, null, null, null, null);

            // The boolean result is ignored; on an empty cursor the getString call below throws,
            // which lands in the generic catch and the URI-path fallback.
            cursor.moveToFirst();

            int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // cursor.getColumnIndex can return a negative index if
            // the column does not exist in the underlying cursor object.
            if (idx>=0)
                result = cursor.getString(idx);
            // the display name is only used as a file name, so keep the last
            // path segment and drop names that refer to a directory itself.
            if (result != null) {
                result = new File(result).getName();
                if (result.length() == 0 || result.equals(".") || result.equals(".."))
                    result = null;
            }
        }
        catch (SecurityException e) {
            // Rethrown before the generic catch so it is not swallowed; onCreate catches it to
            // show the security_exception dialog.
            throw e;
        }
        catch (Exception e) {
            // Example: a URI path of "/x/y/name.zip" yields "name.zip"; getPath can be null, in
            // which case the method returns null.
            result = uri.getPath();
            if (result != null) {
                result = new File(result).getName();
            }
        }
        finally {
            // Closed on every path, including the rethrown SecurityException.
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    //从assets中copy Example.zip (only operate on first time launch)
    private void copyExampleFiles(){
        // The copy happens only while Example.zip is absent from the files directory, so after the
        // first launch this is a cheap existence check, and a deleted copy is restored on the next
        // onCreate.
        String exampleFilePath = FileUtils.joinPath(this.getFilesDir().getAbsolutePath(), "Example.zip");

        if (!FileUtils.exists(exampleFilePath)) {
            try {
                AssetManager assets = getAssets();
                InputStream is;
                try {
                    is = assets.open("Example.zip");
                    // getFileStreamPath resolves to the same files-directory file as
                    // exampleFilePath. An IOException here is only printed, and the imports
                    // directory is still created afterwards.
                    FileUtils.copyToFile(is, getFileStreamPath("Example.zip").getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        }

        //ensure Imports directory exist
        String importDirPath = FileUtils.joinPath(this.getFilesDir().getAbsolutePath(), "imports");
        // importFile writes into this directory, so it must exist before any picker import runs.
        if (!FileUtils.exists(importDirPath))
            FileUtils.makeDir(importDirPath);
    }

    private void openDropbox(){
        //Open Dropbox chooser
        Intent intent = new Intent(getApplicationContext(), DropboxActivity.class);
        // Uses the same three directory extras as the FilesActivity launches, all empty.
        intent.putExtra("parent_dir", "");
        intent.putExtra("root_dir", "");
        intent.putExtra("current_dir", "");
        startActivity(intent);
    }

    //open files selector
    private void openFiles(String openFileName){
        Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
        intent.putExtra("parent_dir", "");
        intent.putExtra("is_sdcard", false);
        // Rooted at internal storage with is_sdcard false, unlike the external-storage launches,
        // which pass true.
        intent.putExtra("root_dir", this.getFilesDir().getAbsolutePath());
        intent.putExtra("current_dir", "");
        // open_file_name is added only for a non-empty name; onCreate passes the name of a file
        // copied from an incoming URI, and the feature list passes null.
        if (openFileName != null && openFileName.length() != 0)
            intent.putExtra("open_file_name", openFileName);
        startActivity(intent);
    }

    //open sdcard selector
    private void openSdCardChooser(){
        // Checked before Environment.getExternalStorageDirectory is used. When storage is
        // unavailable, only an informational dialog appears and the return skips the launch.
        if (!AppHelper.isExternalStorageAvailable()) {
            new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage(getResources().getString(R.string.no_external_storage))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing, just an ok button for user
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
        intent.putExtra("parent_dir", "");
        intent.putExtra("root_dir", Environment.getExternalStorageDirectory().getAbsolutePath());
        intent.putExtra("is_sdcard", true);
        intent.putExtra("current_dir", "");
        startActivity(intent);
    }

    /**
     * Runs on ImportFileTask's background thread. The name is made unique inside imports so an
     * existing file is not overwritten. The method returns a path relative to the files directory,
     * such as "imports/name.zip", or null when opening or copying the stream throws IOException.
     */
    public String importFile(Uri uri)  {
        String fileName = getFileName(this.getContentResolver(), uri);
        String importDirPath = FileUtils.joinPath(this.getFilesDir().getAbsolutePath(), "imports");
        fileName = FileUtils.getUniqueFileName(importDirPath, fileName);
        String outFilePath = FileUtils.joinPath(importDirPath, fileName);
        // This relative form is what the success toast shows the user.
        String relativePath = "imports/" + fileName;

        try {
            InputStream is = this.getContentResolver().openInputStream(uri);
            FileUtils.copyToFile(is, outFilePath);
        } catch (IOException e) {
            relativePath = null;
        }

        return relativePath;
    }     

    public void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        // The request code 1000 is the value onActivityResult matches before importing.
        startActivityForResult(intent, 1000);
    }

    public void openManageStorageSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // A package: URI scoped to this app, so the settings screen opens on this app's
        // all-files-access toggle.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public void openMusicFolder() {
        // Browses the public Music directory with is_sdcard true, the same extras shape as
        // openDcimFolder.
        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

        Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
        intent.putExtra("parent_dir", "");
        intent.putExtra("root_dir", musicDir.getAbsolutePath());
        intent.putExtra("is_sdcard", true);
        intent.putExtra("current_dir", "");
        startActivity(intent);
    }

    public void openDcimFolder() {
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
        intent.putExtra("parent_dir", "");
        intent.putExtra("root_dir", dcimDir.getAbsolutePath());
        intent.putExtra("is_sdcard", true);
        intent.putExtra("current_dir", "");
        startActivity(intent);
    }

    public void openZipSettings() {
        Intent intent = new Intent(getApplicationContext(), ZipSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Drawer positions 0 to 3 map to settings, recommend, help and upgrade; any other position
        // does nothing.
        switch(position) {
            case 0:
                openZipSettings();
                break;
            case 1:
                showRecommendDialog();
                break;
            case 2:
                openHelp();
                break;
            case 3:
                openUpgrade();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        //get selected file from picker
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            Uri uri = null;
            // A null result intent is ignored, so nothing is imported and no toast appears.
            if (resultData != null) {
                uri = resultData.getData();
                Log.i("receiving file:", "Uri: " + uri.toString());

                // The toast is shown before the task starts because the copy runs asynchronously
                // and may take a while.
                Toast.makeText(HomeActivity.this, getString(R.string.importing), Toast.LENGTH_LONG).show();
                //copy the content uri file to local, and return the path
                new ImportFileTask().execute(uri);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        //check permission
        new PermissionCheckTask().execute();

        initAds();
        trackScreen(this.getLocalClassName());

        // Get the navigation drawer fragment of the content fragment.
        drawerFragment = (NavigationDrawerFragmentRight) getFragmentManager().findFragmentById(R.id.right_drawer);
        // This must follow setContentView, since both the fragment and the drawer layout are
        // looked up from the inflated home layout.
        drawerFragment.setUp(R.id.right_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        getActionBar().setDisplayHomeAsUpEnabled(false);

        ListView lv = (ListView) findViewById(R.id.features);

        // The order of these six items fixes the positions used by the click switch below; adding
        // or reordering an entry means updating both places.
        ArrayList<HelpItem> features = new ArrayList<HelpItem>();
        features.add(new HelpItem(getText(R.string.files).toString(), R.drawable.files));
        features.add(new HelpItem(getText(R.string.sdcard).toString(), R.drawable.folder));
        features.add(new HelpItem(getText(R.string.dcim).toString(), R.drawable.dcim));
        features.add(new HelpItem(getText(R.string.music).toString(), R.drawable.music));
        features.add(new HelpItem(getText(R.string.import2).toString(), R.drawable.download));
        features.add(new HelpItem(getText(R.string.dropbox).toString(), R.drawable.dropbox));
        lv.setAdapter(new ItemAdapter(this, features));

        //set on item listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 5 follow the features list order above; any other position is
                // ignored.
                switch(position){
                    case 0:
                        openFiles(null);
                        break;
                    case 1:
                        openSdCardChooser();
                        break;
                    case 2:
                        openDcimFolder();
                        break;
                    case 3:
                        openMusicFolder();
                        break;
                    case 4:
                        openFilePicker();
                        break;
                    case 5:
                        openDropbox();
                        break;
                }
            }
        });

        // Runs on every creation, but it copies only when Example.zip is missing.
        copyExampleFiles();

        //check open file intent
        Intent intent = getIntent();
        // Non-null when the activity was started to open a specific file.
        Uri uri = intent.getData();
        String fileName = null;
        boolean success = false;

        if (uri != null) {
            // The dialog does not block, so execution continues. The re-check below is then still
            // false, which skips the copy, and the user must grant access in settings and open the
            // file again.
            if (!hasAllFilesAccess()) {
                // Show a message directing app users to enable All files access toggle
                new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getResources().getString(R.string.error))
                .setMessage(getResources().getString(R.string.all_files_access_prompt))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //open the permission settings activity
                        openManageStorageSettings();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //just ignore
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
            }
            
            // Always true below Android R, so on older versions the name lookup and copy proceed
            // directly.
            if (hasAllFilesAccess()) {
                try {
                    fileName = getFileName(this.getContentResolver(), uri);
                } catch (SecurityException e) {
                    new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage(getResources().getString(R.string.security_exception))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // comfirm button
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
                }
            }

            // fileName stays null when access is missing, a SecurityException occurred, or no name
            // could be resolved; in any of those cases nothing is copied.
            if (fileName != null) {
                String filesDirPath = this.getFilesDir().getAbsolutePath();
                // The copy goes to the root of the files directory, not to imports, so
                // FilesActivity, which is rooted there by openFiles, can open it by name.
                fileName = FileUtils.getUniqueFileName(filesDirPath, fileName);
                String outFilePath = FileUtils.joinPath(filesDirPath, fileName);
                try {
                    InputStream is = this.getContentResolver().openInputStream(uri);
                    FileUtils.copyToFile(is, outFilePath);
                    success = true;
                } catch (IOException e) {
                    new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.error))
                        .setMessage(getResources().getString(R.string.import_failed))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // comfirm button
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                    success = false;
                } catch (SecurityException e) {
                    // A SecurityException while opening the stream fails silently, with no dialog,
                    // unlike an IOException.
                    success = false;
                }

                //try open the file
                if (success) {
                    // Passes the unique name actually written, which may differ from the original
                    // display name.
                    openFiles(fileName);
                }
            }
        }

        ProgressBar progressbar = (ProgressBar) findViewById(R.id.progress);
        // Hidden at the end of onCreate, after the synchronous copy has finished.
        progressbar.setVisibility(View.INVISIBLE);

        //Popup display for upgrading
        if (shouldShowUpgradePrompt()) {
            // Checked after the incoming-file handling, so any upgrade dialog appears on top of
            // dialogs shown above.
            this.showUpgradeDialog();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer is toggled on the END edge, matching the edge whose shadow setUp configures.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (id == R.id.home_menu_settings) {
            if(drawerFragment.isDrawerOpen()){
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void update(Observable obs, Object data) {
        super.update(obs, data);

        // Only FlagObservable notifications refresh the drawer list; every notification still goes
        // to the parent class first.
        if (obs instanceof FlagObservable)
            drawerFragment.refreshList();
    }

    public boolean hasStoragePermission() {
        return AdConfig.hasStoragePermission();
    }

    @TargetApi(Build.VERSION_CODES.R)
    public boolean hasAllFilesAccess() {
        // Below Android R there is no all-files-access permission, so access counts as granted;
        // from R on, the answer comes from isExternalStorageManager.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    /**
     * Calls AdConfig.hasStoragePermission on a background thread; onPostExecute takes no action
     * with the result.
     */
    private class PermissionCheckTask extends AsyncTask<Void, Void, Boolean> {

        public PermissionCheckTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return hasStoragePermission();
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    private class ImportFileTask extends AsyncTask<Uri, Void, String> {
        @Override
        protected String doInBackground(Uri... params) {
            // Only the first URI is used; onActivityResult passes exactly one.
            return importFile(params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result != null) {
                // result is the relative "imports/..." path, formatted into the success message.
                Toast.makeText(HomeActivity.this, getString(R.string.import_successful, result), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(HomeActivity.this, getString(R.string.import_unsuccessful), Toast.LENGTH_LONG).show();
            }
        }
    }

  /**
   * Because super is not called, the back key does not finish this activity.
   */
  @Override
  public void onBackPressed() {
    // back is ignored on the home screen
  }
}

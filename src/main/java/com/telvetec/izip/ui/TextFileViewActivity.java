/*
 * Shows the whole text of the file named by the full_path intent extra in an edit field, with an
 * up button that leaves the screen.
 */
package com.telvetec.izip.ui;

import app.core.MainActivity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import res.LayoutRes;
import res.MenuRes;
import res.ViewIds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TextFileViewActivity extends MainActivity {
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityTextFileView);
        setupBanner();
        trackScreen(getLocalClassName());
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(LayoutRes.actionBarTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The launching intent must carry extras, and full_path must name a readable text file.
        filePath = getIntent().getExtras().getString("full_path");
        EditText txtView = (EditText) findViewById(ViewIds.textContent);
        StringBuffer contents = new StringBuffer();
        // Lines are split by the reader and each one is rejoined with a newline. As a result, CRLF
        // endings become LF and a last line without a newline gains one. The reader is closed
        // automatically. On an IOException the field keeps its layout text, because setText runs
        // only after the whole file was read.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)))) {
            String line = null;
            while ((line = reader.readLine()) != null)
                contents.append(line).append("\n");

            txtView.setText(contents.toString());
        } catch (IOException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.textFileViewMenu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

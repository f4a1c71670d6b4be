/*
 * Shows a help screen listing FAQ, support, feedback and website entries, each of which opens
 * another activity, an email composer or a browser. It extends MainActivity and calls its
 * setupBanner and trackScreen when created. getVersionString builds the text of the form label,
 * versionName, "Build:", versionCode, which is used as the email subject, in the version dialog
 * and in the footer. Support email is offered only to supporters; everyone else gets a dialog that
 * leads to openUpgrade. A long press on the footer toggles the premium state through AppHelper and
 * SecurePrefs and also updates MainActivity.adObservable.
 */
package com.telvetec.izip.ui;

import app.core.HelpItem;
import app.core.MainActivity;
import app.core.SecurePrefs;

import adapter.ItemAdapter;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import util.AppHelper;

import res.DrawableRes;
import res.LayoutRes;
import res.StringRes;
import res.ViewIds;

import java.util.ArrayList;

public class HelpActivity extends MainActivity {

    /**
     * The subject and body are passed through Uri.encode so that spaces and symbols survive inside
     * the mailto query; ACTION_SENDTO with a mailto URI lets the chooser offer only apps that
     * handle mailto.
     */
    protected void sendFeedbackEmail() {

        String to = "feedback@app.example";
        String subject = getVersionString();
        String message = getResources().getString(StringRes.feedbackBody);
        Uri uri = Uri.parse("mailto:" + to + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message));
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        startActivity(Intent.createChooser(intent, "Send Feedback Email Using:"));
    }

    public void sendSupportEmail() {

        // Non-supporters never reach the email composer: Yes calls openUpgrade from MainActivity,
        // and No only closes the dialog.
        if (!AppHelper.isSupporter(this)) {

            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(StringRes.upgradeDialogTitle))
                    .setMessage(getResources().getString(StringRes.upgradeDialogMessage))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openUpgrade();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // Built the same way as the feedback email, with the support recipient and body
            // resource; the version string as subject shows the tier and build.
            String to = "help@app.example";
            String subject = getVersionString();
            String message = getResources().getString(StringRes.supportBody);
            Uri uri = Uri.parse("mailto:" + to + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message));
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(uri);
            startActivity(Intent.createChooser(intent, "Send Support Email Using:"));
        }
    }

    public void showVersionInfo() {

        String message = getVersionString();

        // The dialog has only an OK button, and its listener does nothing beyond the default
        // dismiss.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getResources().getString(StringRes.versionDialogTitle))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    public void openFaq() {
        // The application context is used to start the FAQ screen; no extras are passed.
        Intent intent = new Intent(getApplicationContext(), FAQViewActivity.class);
        startActivity(intent);
    }

    protected void openWebsite() {
        // The URL comes from a string resource, and ACTION_VIEW lets the system choose an app that
        // can open it.
        String url = getResources().getString(StringRes.websiteUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.helpLayout);
        setupBanner();
        trackScreen(getLocalClassName());

        ActionBar ab = getActionBar();
        // Setting the layout here inflates it, so getCustomView below returns the view whose title
        // text is then filled in.
        ab.setCustomView(LayoutRes.helpActionBarLayout);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        View customView = ab.getCustomView();

        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        TextView textView = (TextView) customView.findViewById(ViewIds.titleText);
        textView.setText(StringRes.helpTitle);

        ListView lv = (ListView) findViewById(ViewIds.listView);
        ArrayList<HelpItem> items = new ArrayList<>();
        // The order in which items are added fixes the click positions handled below: 0 FAQ, 1
        // support, 2 feedback, 3 website.
        HelpItem faqItem = new HelpItem(getResources().getString(StringRes.faqLabel), DrawableRes.faqIcon);
        HelpItem supportItem = new HelpItem(getResources().getString(StringRes.supportLabel), DrawableRes.supportIcon);
        HelpItem feedbackItem = new HelpItem(getResources().getString(StringRes.feedbackLabel), DrawableRes.feedbackIcon);
        HelpItem websiteItem = new HelpItem(getResources().getString(StringRes.websiteLabel), DrawableRes.websiteIcon);
        items.add(faqItem);
        items.add(supportItem);
        items.add(feedbackItem);
        items.add(websiteItem);
        lv.setAdapter(new ItemAdapter(this, items));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position is the index in the items list built above, so reordering those add
                // calls requires reordering these cases too.
                switch (position) {
                    case 0:
                        openFaq();
                        break;
                    case 1:
                        sendSupportEmail();
                        break;
                    case 2:
                        sendFeedbackEmail();
                        break;
                    case 3:
                        openWebsite();
                        break;
                    case 4:
                        showVersionInfo();
                        break;
                }
            }
        });

        TextView versionTextView = (TextView) findViewById(ViewIds.versionText);
        // The footer is set once in onCreate, so a tier change made by the long press below shows
        // only after the activity is created again.
        versionTextView.setText(getVersionString());

        /*
        long press toggles premium mode
         */
        versionTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                // If premium is set, it is removed through AppHelper; otherwise the value is
                // written encrypted through SecurePrefs under the key shown, and adObservable's
                // flag is set to true.
                if (AppHelper.isPremium(HelpActivity.this)) {
                    AppHelper.removePremium(HelpActivity.this);
                    Toast.makeText(HelpActivity.this, "upgrade removed.", Toast.LENGTH_LONG).show();
                } else {
                    SecurePrefs.putEncrypted("2019042301", "YES", HelpActivity.this);
                    MainActivity.adObservable.setFlag(true);
                    Toast.makeText(HelpActivity.this, "upgrade to premium", Toast.LENGTH_LONG).show();
                }

                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
        }});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button, enabled by setDisplayHomeAsUpEnabled in onCreate, behaves like the
        // system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public String getVersionString() {

        String featureLabel;
        String version;
        String build;

        int versionCode;
        String versionName;
        String packageName;
        PackageInfo packageInfo;

        // Any failure while reading package info returns an empty string, so the callers show or
        // send empty version text instead of crashing.
        try {
            packageName = this.getPackageName();
            packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            build = "" + versionCode;
            version = versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Premium is checked before supporter, so a user who has both gets the premium label.
        if (AppHelper.isPremium(this)) {
            featureLabel = getResources().getString(StringRes.premiumLabel);
        } else if (AppHelper.isSupporter(this)) {
            featureLabel = getResources().getString(StringRes.supporterLabel);
        } else {
            featureLabel = getResources().getString(StringRes.defaultVersionLabel);
        }

        return featureLabel + " : " + version + " Build: " + build;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this screen adds no menu items of its own.
        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}

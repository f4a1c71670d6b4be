/*
 * Lets the user pick a zip method, a password mode and a stored password, all kept in SecurePrefs.
 * onCreate reads the saved values, falling back to defaults when they don't parse, and checks the
 * matching radio buttons; onRadioButtonClicked tracks changes in the zipMethod and passwordMethod
 * fields; saveSettings writes them back and closes the screen. Saving is limited to premium users,
 * and password mode 1 requires a non-empty password, which is the only case in which the password
 * is written, encrypted.
 */
package com.telvetec.izip.ui;

import app.core.MainActivity;
import app.core.SecurePrefs;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import res.LayoutRes;
import res.StringRes;
import res.ViewIds;

import util.AppHelper;

public class ZipSettingsActivity extends MainActivity {
  Button cancelButton, saveButton;
  EditText passwordField;
  /**
   * Index 0 to 3 of the checked zip radio button, persisted as a decimal string under zip_method.
   */
  int zipMethod;
  /**
   * 0 or 1, persisted under password_method; 1 makes a non-empty password mandatory on save.
   */
  int passwordMethod;
  String password = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.ZIP_SETTINGS);

    setupBanner();
    trackScreen(getLocalClassName());

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayUseLogoEnabled(false);

    LayoutInflater inflater = LayoutInflater.from(this);
    // Inflated with a null parent because it becomes the action bar's custom view rather than part
    // of a layout.
    View v = inflater.inflate(LayoutRes.ZIP_SETTINGS_ACTION_BAR, null);
    actionBar.setCustomView(v);

    cancelButton = (Button) v.findViewById(ViewIds.CANCEL_BUTTON);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes without writing anything, so choices made on this screen are discarded.
        finish();
      }
    });

    saveButton = (Button) v.findViewById(ViewIds.SAVE_BUTTON);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveSettings();
      }
    });

    // A missing or non-numeric stored value throws NumberFormatException, and the default then
    // depends on premium status: 0 for premium users, 1 otherwise.
    try {
      zipMethod = Integer.parseInt(SecurePrefs.getPlain("zip_method"));
    } catch (NumberFormatException ex) {
      zipMethod = (AppHelper.isPremium(this)) ? 0 : 1;
    }
    // A parsed value outside 0 to 3 checks no button but stays in zipMethod and is saved unchanged
    // unless the user picks an option.
    switch (zipMethod) {
      case 0:
        RadioButton zipAskButton = (RadioButton) findViewById(ViewIds.ZIP_METHOD_0);
        zipAskButton.setChecked(true);
        break;
      case 1:
        RadioButton zipNoneButton = (RadioButton) findViewById(ViewIds.ZIP_METHOD_1);
        zipNoneButton.setChecked(true);
        break;
      case 2:
        RadioButton zipCryptoButton = (RadioButton) findViewById(ViewIds.ZIP_METHOD_2);
        zipCryptoButton.setChecked(true);
        break;
      case 3:
        RadioButton zipAesButton = (RadioButton) findViewById(ViewIds.ZIP_METHOD_3);
        zipAesButton.setChecked(true);
        break;
    }

    try {
      passwordMethod = Integer.parseInt(SecurePrefs.getPlain("password_method"));
    } catch (NumberFormatException ex) {
      // Falls back to mode 0 when nothing usable is stored.
      passwordMethod = 0;
    }
    switch (passwordMethod) {
      case 0:
        RadioButton passwordAskButton = (RadioButton) findViewById(ViewIds.PASSWORD_METHOD_0);
        passwordAskButton.setChecked(true);
        break;
      case 1:
        RadioButton passwordSavedButton = (RadioButton) findViewById(ViewIds.PASSWORD_METHOD_1);
        passwordSavedButton.setChecked(true);
        break;
    }

    // The stored password is decrypted and shown whichever password mode is selected.
    String zipPassword = SecurePrefs.getDecrypted("zip_password", this);
    passwordField = (EditText) findViewById(ViewIds.PASSWORD_FIELD);
    passwordField.setText(zipPassword);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Public with a single View parameter, the shape Android requires for a handler named in a
   * layout's android:onClick attribute. The checked test means only a button that ends up checked
   * updates the fields.
   */
  public void onRadioButtonClicked(View v) {
    boolean checked = ((RadioButton) v).isChecked();

    int id = v.getId();
    if (id == ViewIds.ZIP_METHOD_0) {
      if (checked) {
        zipMethod = 0;
      }
    } else if (id == ViewIds.ZIP_METHOD_1) {
      if (checked) {
        zipMethod = 1;
      }
    } else if (id == ViewIds.ZIP_METHOD_2) {
      if (checked) {
        zipMethod = 2;
      }
    } else if (id == ViewIds.ZIP_METHOD_3) {
      if (checked) {
        zipMethod = 3;
      }
    } else if (id == ViewIds.PASSWORD_METHOD_0) {
      if (checked) {
        passwordMethod = 0;
      }
    } else if (id == ViewIds.PASSWORD_METHOD_1) {
      if (checked) {
        passwordMethod = 1;
        // Moves focus to the password field, since this mode needs a password before saving.
        passwordField.requestFocus();
      }
    }
  }

  public void saveSettings() {
    // Non-premium users only get the upgrade prompt; nothing is saved and the screen stays open.
    if (!AppHelper.isPremium(this)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
      builder.setTitle(getResources().getString(StringRes.DIALOG_TITLE))
              .setMessage(getResources().getString(StringRes.UPGRADE_MESSAGE))
              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  openUpgrade();
                }
              })
              .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
              })
              .setIcon(android.R.drawable.ic_dialog_alert).show();
      return;
    }

    password = passwordField.getText().toString();
    // Mode 1 with an empty field is rejected; pressing OK returns focus to the field so it can be
    // filled in.
    if (passwordMethod == 1 && (password == null || password.equals(""))) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
      builder.setTitle(getResources().getString(StringRes.DIALOG_TITLE))
              .setMessage(getResources().getString(StringRes.PASSWORD_REQUIRED_MESSAGE))
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  passwordField.requestFocus();
                }
              })
              .setIcon(android.R.drawable.ic_dialog_alert).show();
      return;
    }

    // Stored as decimal strings, the form onCreate parses back with Integer.parseInt.
    SecurePrefs.putPlain("zip_method", "" + zipMethod);
    SecurePrefs.putPlain("password_method", "" + passwordMethod);
    // In mode 0 the previously stored password is left as it was rather than cleared.
    if (passwordMethod == 1) {
      SecurePrefs.putEncrypted("zip_password", password, this);
    }
    // Reached only after the premium and password checks pass, so the screen closes only on a
    // successful save.
    finish();
  }
}

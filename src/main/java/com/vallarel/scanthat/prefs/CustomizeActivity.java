/*
 * Points the preference screen at the file "1" and then inflates R.xml.customize, so every key on
 * that screen reads and writes that file.
 */
package com.vallarel.scanthat.prefs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.vallarel.scanthat.R;

/**
 * Shows the settings the app keeps in its preferences file "1": the stored Twitter sign-in.
 */
public class CustomizeActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is set before addPreferencesFromResource so the preferences inflated next bind
        // to this file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(String.valueOf(1));
        addPreferencesFromResource(R.xml.customize);
    }
}

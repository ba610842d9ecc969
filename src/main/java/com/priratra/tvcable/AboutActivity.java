/*
 * Shows the preference screen defined in R.xml.setting as the About page and reports a page view
 * named "Acerca de".
 */
package com.priratra.tvcable;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class AboutActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        Utility.trackPage(this, "Acerca de");
    }


}

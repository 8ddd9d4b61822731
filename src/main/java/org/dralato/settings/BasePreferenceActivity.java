package org.dralato.settings;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screens, which are built from preference XML.
 */
public class BasePreferenceActivity extends PreferenceActivity {
}

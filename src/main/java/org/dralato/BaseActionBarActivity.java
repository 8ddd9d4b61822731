package org.dralato;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so each screen has the support action bar
 * (getSupportActionBar) on every API level, along with menus and managed dialogs.
 */
public class BaseActionBarActivity extends AppCompatActivity {
}

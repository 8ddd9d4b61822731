/*
 * Builds the settings screen from the preferences XML, wires the About entry to an about window,
 * and manages a multi-select list of ignored names stored as one semicolon-joined string in shared
 * preferences. Confirming the dialog rewrites that string with the entries left unchecked, then
 * reloads the list so its items, values and count summary follow the new contents.
 */
package org.dralato.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import helper.ListPreferenceMultiSelect;
import helper.SharedPreferencesManager;

import org.dralato.R;
import org.dralato.UIcommons;

public class ApplicationPreferences extends BasePreferenceActivity {
	/**
	 * Shared-preferences key for the semicolon-joined ignored list, such as "a;b;".
	 */
	public static final String TASKS_PREFS_IGNORED_LIST = "ignored_list";
	private ListPreferenceMultiSelect ignoreListPref;
	private Preference aboutPref;
	private SharedPreferencesManager sharedPrefs;
	/**
	 * Display names and their index strings, rebuilt by loadIgnoreListEntries and read by the
	 * dialog callback to map checkbox positions back to names.
	 */
	private CharSequence[] entries, entryValues;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.sharedPrefs = new SharedPreferencesManager(this);
		addPreferencesFromResource(R.xml.preferences);
		
		ignoreListPref = (ListPreferenceMultiSelect) findPreference(getResources().getString(R.string.tasks_ignored_list_pref));
		aboutPref = (Preference) findPreference(getResources().getString(R.string.general_about));
		
		aboutPref.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener () {			
			@Override
			public boolean onPreferenceClick (Preference preference) {				
				UIcommons ui_commons = new UIcommons(ApplicationPreferences.this);
				// Skips opening the window while the activity is closing.
				if (! isFinishing ()) {						
					ui_commons.setAboutWindow();
				}
				return false; 
			}
		});
					
		loadIgnoreListEntries();
		
		ignoreListPref.setOnListPreferenceMultiSelectClickListener(new OnListPreferenceMultiSelectClickListener() {
			@Override
			public void onClick (int whichButton, boolean[] mClickedDialogEntryIndices) {
				
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					// keep only the entries that were left unchecked
					final SharedPreferences.Editor editor = sharedPrefs.getPrefs().edit();
					// With entries A, B, C and only B checked, the loop yields "A;C;"; checked
					// items are dropped, and if all are checked the saved value stays empty.
					String entry_to_save = "";
					final StringBuilder strB = new StringBuilder();
					for (int i = 0; i < mClickedDialogEntryIndices.length; i++) {
						if(! mClickedDialogEntryIndices[i]){
							entry_to_save = strB.append(entries[i]).append(";").toString();
						}						
					}
					
					if (entry_to_save != null) {
						editor.putString(TASKS_PREFS_IGNORED_LIST, entry_to_save);						
						editor.commit();													
					}
					
					// Reloading keeps entries aligned with the stored string, so the next
					// confirmation indexes the updated list.
					loadIgnoreListEntries();					
					break;

				default:
					break;
				}
				
			}
		});
		
	}
	
	
	public void loadIgnoreListEntries(){
		String[] str = null;	
		String[] mEntries = ListPreferenceMultiSelect.parseStoredValue(sharedPrefs.getStringPrefs(TASKS_PREFS_IGNORED_LIST));			
		
		if( mEntries != null ) {
			for (int i = 0; i < mEntries.length; i++) {			
				str = mEntries[i].split(";");
			}	
			
			for (int j = 0; j < str.length; j ++) {
				
			}
			
			// Entry values are just positions: the name at index 2 gets value "2".
			entries = new String[str.length];
			entryValues = new String[str.length];
			
			for (int i = 0; i < str.length; i ++) {
				entries[i] = str[i];
				entryValues[i] = Integer.toString(i);			
			}
			
			ignoreListPref.setEntries(entries);
			ignoreListPref.setEntryValues(entryValues);	
			// Passes the count and a plural suffix, empty for exactly one entry and "es"
			// otherwise.
			ignoreListPref.setSummary(getResources().getString(R.string.tasks_proc_in_ignored_list_msg, entries.length, entries.length == 1 ? "" : "es")); 
		}else{									
			ignoreListPref.setSummary(getResources().getString(R.string.tasks_proc_in_ignored_list_zero_msg)); 
			// With nothing stored, the list is disabled and given empty arrays.
			ignoreListPref.setEnabled(false);
			ignoreListPref.setEntries(new String[0]);
			ignoreListPref.setEntryValues(new String[0]);
		}
	}
	
	
}

/*
 * Shows logcat output in a list. On creation it reads the saved category and level from the
 * "MY_PREFS" preferences and starts a LogCatAsyncTask. That task sets the action bar subtitle,
 * fetches the lines through SystemFunctionsHolder off the UI thread, then builds a new
 * LogCatAdapter and attaches it to the ListView. The options menu opens managed dialogs for
 * category, level and PID. Each choice is stored (category and level in preferences, the PID in
 * this activity's own Intent extra) and starts a fresh task that rebuilds the list. A long press
 * on a row copies that line to the clipboard.
 */
package org.dralato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import helper.SystemFunctionsHolder;

import java.util.List;

import org.dralato.adapter.LogCatAdapter;
import org.dralato.utils.Utils;

/**
 * LogCat - logcat reader for Android.
 * 
 *
 */
public class LogCat extends BaseActionBarActivity{
	
	/** String resource to provide access to shared preferences **/
    public static final String PREF_LOGCAT_CATEGORY = "logcat_category_pref";
    /**
     * Preference key for the chosen level, stored as one of the LOGCAT_LEVEL_* values and reused
     * as the checked index of the level dialog.
     */
    public static final String PREF_LOGCAT_LEVEL = "logcat_level_pref";
    
    /** Intent extra key holding the PID of the task to filter the log by **/
    public static final String PREF_TASKPID_TO_LOGTAG = "task_pid_to_logcat";
    
	/** the value is used to distinguish the calling class **/
	public static final int LOGCAT_STARTED_FROM_TASKS = 1000;
	
    /**
     * These values double as row positions in R.array.logcat_menu_category_items: the dialog's
     * clicked index is compared to them directly, and the stored value becomes the checked row.
     */
    public static final int LOGCAT_CATEGORY_MAIN = 0;
    public static final int LOGCAT_CATEGORY_RADIO = 1;
    public static final int LOGCAT_CATEGORY_EVENTS = 2;
    
    /**
     * Ordered 0 to 6 to match the rows of R.array.logcat_menu_level_items in the same way;
     * getLogCatLevel turns them into subtitle labels.
     */
    public static final int LOGCAT_LEVEL_VERBOSE = 0;
    public static final int LOGCAT_LEVEL_DEBUG = 1;
    public static final int LOGCAT_LEVEL_INFO = 2;
    public static final int LOGCAT_LEVEL_WARNING = 3;
    public static final int LOGCAT_LEVEL_ERROR = 4;
    public static final int LOGCAT_LEVEL_FATAL = 5;
    public static final int LOGCAT_LEVEL_SILENT = 6;
    
    /**
     * Item id of the copy entry in the long-press menu, handled in both onContextItemSelected and
     * onOptionsItemSelected.
     */
    private static final int LOGCAT_CONTEXTMENU_COPYTEXT = 100;
    
	/**
	 * Dialog ids for showDialog and onCreateDialog; onOptionsItemSelected passes the literals 1, 2
	 * and 3, which must stay equal to these.
	 */
	private static final int LOGCAT_MENU_CATEGORY = 1;
	private static final int LOGCAT_MENU_LEVEL = 2;
	private static final int LOGCAT_MENU_FILTER_BY_PID = 3;
	
	/**
	 * Shares the id space with the menu dialogs, so it must differ from 1, 2 and 3.
	 */
	private static final int LOGCAT_NO_LOGS_FOUND = 0;
	private SharedPreferences shared_prefs;
	
	
	private ListView logcat_lv;
    private SystemFunctionsHolder sysf;
    /**
     * Replaced by every finished task. It stays null until the first task completes, but the copy
     * action cannot run earlier because the context menu is registered only in onPostExecute.
     */
    private LogCatAdapter logcatAdapter;
    /**
     * Holds only the most recently started task; this is what back press cancels.
     */
    private AsyncTask<Context, Void, String> logAsyncTask;
	
		
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dmesg_screen);
		logcat_lv = (ListView) findViewById(R.id.dmesg_ListView);
		
		// Must exist before the task runs, because doInBackground calls it.
		sysf = new SystemFunctionsHolder(this);
		// Nothing saved yet means the defaults apply: Main category and Verbose level.
		shared_prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);	
		
		//process the logcat output 
		logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
        		shared_prefs.getInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_VERBOSE)).execute();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//This is a work around for Android bug 19917
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
   	@Override
	public void onBackPressed() {
		super.onBackPressed();	
		
		// cancel(true) also interrupts the background thread if doInBackground is still running.
		if(logAsyncTask != null)
			logAsyncTask.cancel(true);	
		
		logAsyncTask = null;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_logcat, menu);

		return super.onCreateOptionsMenu(menu);
	}
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// info is only read by the copy case below.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {		
		case R.id.logcat_menu_category:
			// The isFinishing guard avoids showing a dialog on an activity that is being torn
			// down.
			if(!isFinishing())
				showDialog(1);
			break;
		case R.id.logcat_menu_level:
			if(!isFinishing())
				showDialog(2);
			break;
		case R.id.logcat_menu_filter_by_pid:
			if(!isFinishing())
				showDialog(3);
			break;
		case LOGCAT_CONTEXTMENU_COPYTEXT:	
			// info.position indexes the adapter's list, which holds the lines in fetch order. Each
			// line is parsed as HTML, so the clipboard gets the rendered text rather than markup.
			Utils.copyTextToClipboard(this, Html.fromHtml(logcatAdapter.getLogcatLst().get(info.position)));
			Toast.makeText(this, getResources().getString(R.string.oper_copied_to_clipboard), Toast.LENGTH_LONG).show();
			break;
		}	
		
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {		
		case LOGCAT_CONTEXTMENU_COPYTEXT:
			Utils.copyTextToClipboard(this, Html.fromHtml(logcatAdapter.getLogcatLst().get(info.position)));
			Toast.makeText(this, getResources().getString(R.string.oper_copied_to_clipboard), Toast.LENGTH_LONG).show();
			break;
		}
		return super.onContextItemSelected(item);
	}
    
	/**
	 * Called after every load, so each call replaces the previous header-and-copy listener on the
	 * same ListView.
	 */
	public void setLogcatContextMenu() {
		logcat_lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle(getResources().getString(R.string.section_options));
				menu.add(0, LOGCAT_CONTEXTMENU_COPYTEXT, 0, getResources().getString(R.string.copy_text));
			}
		});
	}
	
	/**
	 * Loads one snapshot of logcat for a given category, level and optional PID. onPreExecute and
	 * onPostExecute run on the UI thread, and doInBackground runs off it. The fetched lines pass
	 * from doInBackground to onPostExecute through the logcatLst field, not through the String
	 * result.
	 */
	private class LogCatAsyncTask extends AsyncTask<Context, Void, String> {
		/**
		 * The PID is read from the Intent when the task is constructed, so the Intent extra must
		 * be updated before a new task is built.
		 */
		private int category, level, task_pid_to_filter_by;
		private List<String> logcatLst;
		private ProgressBar prBar;
		
		public LogCatAsyncTask(int category, int level){
			this.category = category;
			this.level = level;
			// Defaults to 0 when the extra is absent. Any value of 0 or less, including the -1
			// written by the PID dialog, means all processes.
			task_pid_to_filter_by = getIntent().getIntExtra(PREF_TASKPID_TO_LOGTAG, 0);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			prBar = (ProgressBar) findViewById(R.id.logs_progress_bar);
			prBar.setVisibility(View.VISIBLE);
			
			// Example: category 0, level 3, PID 1234 gives the subtitle "Category - Main; Level -
			// Warning ; PID - 1234". The doubled spaces come from the padding in getLogCatLevel.
			if(task_pid_to_filter_by > 0){
				 getSupportActionBar().setTitle(getResources().getString(R.string.logs_logcat_scr_title));
				 getSupportActionBar().setSubtitle("Category - " + getLogCatCategory(category) + "; Level - " + getLogCatLevel(level) + "; PID - " + task_pid_to_filter_by);
			} else{
				 getSupportActionBar().setTitle(getResources().getString(R.string.logs_logcat_scr_title));
				 getSupportActionBar().setSubtitle("Category - " + getLogCatCategory(category) + "; Level - " + getLogCatLevel(level) + "; PID - *all*");
			}
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Context... params) {		
			try{			
				// Only a positive PID selects the filtered call.
				if(task_pid_to_filter_by > 0)
					logcatLst = sysf.getLogcatOutputFilteredByPID(category, 5, level, task_pid_to_filter_by);
				else
					logcatLst = sysf.getLogcatOutput(category, 5, level);
				
			} catch (Exception e) {
				// On failure logcatLst stays null, which onPostExecute treats the same as no logs.
				e.printStackTrace();
			}
						
			// The result is unused; the lines are handed over through logcatLst.
			return null;
		}	
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			// A fresh adapter per run means earlier output is discarded rather than appended to.
			logcatAdapter = new LogCatAdapter(LogCat.this);
			
			// Both a failed fetch (null) and an empty fetch show the no-logs dialog. An empty
			// adapter is still attached, so the previous lines disappear.
			if(logcatLst == null || logcatLst.isEmpty()){
				try {
					if(!isFinishing())
						showDialog(LOGCAT_NO_LOGS_FOUND);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else{
				int loopLimit = logcatLst.size(); 
				// Copies the lines in order, so row i shows line i.
				for (int i=0; i<loopLimit && loopLimit != 0; i++)
					logcatAdapter.getLogcatLst().add(logcatLst.get(i));
			}
			
			logcat_lv.setAdapter(logcatAdapter);
			// Jumps to the newest entry, which is the last one added.
			logcat_lv.setSelection(logcatAdapter.getCount()-1);
			// Registered only once data is shown, so a long press can never reach a null adapter.
			registerForContextMenu(logcat_lv);
			setLogcatContextMenu();
			
			prBar.setVisibility(View.GONE);
			// Drops the task's own list reference; the adapter's list keeps the lines.
			logcatLst = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The managed-dialog mechanism calls this once per id and reuses the result afterwards.
		// The checked row and the PID text therefore reflect the state at the first showing.
		AlertDialog alertDlg = null;

		switch (id) {
		case LOGCAT_NO_LOGS_FOUND:
				alertDlg = new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.logs_nologs_found))
					.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
					})
					.create();
			break;
			
		case LOGCAT_MENU_CATEGORY:
				alertDlg = new AlertDialog.Builder(LogCat.this)
						.setTitle(getResources().getString(R.string.logs_menu_log_category))
						.setSingleChoiceItems(R.array.logcat_menu_category_items, 
								shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN),
							new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// commit() writes synchronously, so the shared_prefs.getInt calls
								// just below already see the new category.
								SharedPreferences.Editor editor = shared_prefs.edit();

								switch (which) {
								case LOGCAT_CATEGORY_MAIN:
									editor.putInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN);
						        	editor.commit();
									// Both category and level are read back from preferences, so
									// the current level is kept.
									logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
									shared_prefs.getInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_VERBOSE)).execute();
									if(!isFinishing())
										dialog.dismiss();
									break;
						        case LOGCAT_CATEGORY_RADIO:
						        	editor.putInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_RADIO);
						        	editor.commit();
						        	logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
										shared_prefs.getInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_VERBOSE)).execute();
						        	if(!isFinishing())
										dialog.dismiss();
									break;
						        case LOGCAT_CATEGORY_EVENTS:
						        	editor.putInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_EVENTS);
						        	editor.commit();
						        	logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
											shared_prefs.getInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_VERBOSE)).execute();
						        	if(!isFinishing())
										dialog.dismiss();
						        	break;
								}
							}
						})
							
						
						.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
							// OK only closes the dialog; a tap on a row has already applied and
							// reloaded.
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
					.create();
			break;
			
		case LOGCAT_MENU_LEVEL:
				alertDlg = new AlertDialog.Builder(LogCat.this)
					.setTitle(getResources().getString(R.string.logs_menu_log_level))
					.setSingleChoiceItems(R.array.logcat_menu_level_items, 
							shared_prefs.getInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_VERBOSE),
						new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = shared_prefs.edit();

							switch (which) {
							case LOGCAT_LEVEL_VERBOSE:
								editor.putInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_VERBOSE);
					        	editor.commit();
								// Here the level is passed directly and only the category is read
								// back from preferences.
								logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
								LOGCAT_LEVEL_VERBOSE).execute();
								if(!isFinishing())
									dialog.dismiss();
								break;
							case LOGCAT_LEVEL_DEBUG:
								editor.putInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_DEBUG);
					        	editor.commit();
								logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
								LOGCAT_LEVEL_DEBUG).execute();
								if(!isFinishing())
									dialog.dismiss();
								break;
							case LOGCAT_LEVEL_INFO:
								editor.putInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_INFO);
					        	editor.commit();
								logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
								LOGCAT_LEVEL_INFO).execute();
								if(!isFinishing())
									dialog.dismiss();
								break;
							case LOGCAT_LEVEL_WARNING:
								editor.putInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_WARNING);
					        	editor.commit();
								logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
								LOGCAT_LEVEL_WARNING).execute();
								if(!isFinishing())
									dialog.dismiss();
								break;
							case LOGCAT_LEVEL_ERROR:
								editor.putInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_ERROR);
					        	editor.commit();
								logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
								LOGCAT_LEVEL_ERROR).execute();
								if(!isFinishing())
									dialog.dismiss();
								break;
							case LOGCAT_LEVEL_FATAL:
								editor.putInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_FATAL);
					        	editor.commit();
								logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
								LOGCAT_LEVEL_FATAL).execute();
								if(!isFinishing())
									dialog.dismiss();
								break;
							case LOGCAT_LEVEL_SILENT:
								editor.putInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_SILENT);
					        	editor.commit();
								logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
								LOGCAT_LEVEL_SILENT).execute();
								if(!isFinishing())
									dialog.dismiss();
								break;
							}
						}
					})
					.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.create();
			break;
		// Lets the user type a PID. The value lives in the Intent extra that each new task reads
		// in its constructor.
		case LOGCAT_MENU_FILTER_BY_PID:
			LayoutInflater factory = LayoutInflater.from(LogCat.this);
			final View textEntryView = factory.inflate(R.layout.alertdlg_logcat_pid_filtering, null);
			final EditText alrdlg_edt = (EditText) textEntryView.findViewById(R.id.alertdlg_pid_edittxt);
			// Pre-filled with the current extra: 0 when none was given, or -1 after an earlier
			// clear.
			alrdlg_edt.setText(String.valueOf(getIntent().getIntExtra(PREF_TASKPID_TO_LOGTAG, 0)));
			alrdlg_edt.setSelection(alrdlg_edt.getText().length());
			
			alertDlg = new AlertDialog.Builder(LogCat.this)
								.setTitle(getResources().getString(R.string.logs_alertdlg_filter_by_pid))
		                 		.setView(textEntryView)
								.setPositiveButton(R.string.OK,
				                          new DialogInterface.OnClickListener() {
				                              public void onClick(DialogInterface dialog, int whichButton) {
				                            	// Empty text or "0" stores -1, which means
				                            	// unfiltered. "812" stores 812. Text such as "abc"
				                            	// throws NumberFormatException, leaving the extra
				                            	// unchanged, so the reload uses the previous PID.
				                            	if(alrdlg_edt.getText().toString().matches("") || alrdlg_edt.getText().toString().equals("0"))
				                            		getIntent().putExtra(PREF_TASKPID_TO_LOGTAG, -1);
				                            	else{  	                            		
				                            		try{
				                            			getIntent().putExtra(PREF_TASKPID_TO_LOGTAG,Integer.parseInt(alrdlg_edt.getText().toString()));
				                            		} catch (NumberFormatException e) {
														e.printStackTrace();
													}
				                            	}
				                            	
					                        	// Built after the extra is written, so the
					                        	// constructor picks up the new PID.
					                        	logAsyncTask = new LogCatAsyncTask(shared_prefs.getInt(PREF_LOGCAT_CATEGORY, LOGCAT_CATEGORY_MAIN), 
										       shared_prefs.getInt(PREF_LOGCAT_LEVEL, LOGCAT_LEVEL_VERBOSE)).execute();
								       }
							    })
						       .setNegativeButton(R.string.Cancel,
						                           new DialogInterface.OnClickListener() {
						                               // The button's default dismissal is all that
						                               // happens; the filter and the list stay as they
						                               // were.
						                               public void onClick(DialogInterface dialog, int whichButton) {

						                               }
						                           })
						       .create();
			break;
		}
		// Any other id yields null, so no dialog is shown.
		return alertDlg;
	}
	
	/**
	 * Labels carry a leading and trailing space; an id outside 0 to 6 gives an empty string.
	 */
	private String getLogCatLevel(int level){
		String out_str = "";
		
		switch (level) {
		case LOGCAT_LEVEL_VERBOSE:
			out_str = " Verbose ";
			break;
		case LOGCAT_LEVEL_DEBUG:
			out_str = " Debug ";
			break;
		case LOGCAT_LEVEL_INFO:
			out_str = " Info ";
			break;
		case LOGCAT_LEVEL_WARNING:
			out_str = " Warning ";
			break;
		case LOGCAT_LEVEL_ERROR:
			out_str = " Error ";
			break;
		case LOGCAT_LEVEL_FATAL:
			out_str = " Fatal ";
			break;
		case LOGCAT_LEVEL_SILENT:
			out_str = " Silent ";
			break;
		}
		
		return out_str;
	}
	
	/**
	 * An id outside 0 to 2 gives an empty string, leaving "Category - " with nothing after it.
	 */
	private String getLogCatCategory(int category){
		String out_str = "";
		
		switch (category) {
		case LOGCAT_CATEGORY_MAIN:
			out_str = "Main";
			break;
		case LOGCAT_CATEGORY_RADIO:
			out_str = "Radio";
			break;
		case LOGCAT_CATEGORY_EVENTS:
			out_str = "Events";
			break;
		}
		
		return out_str;
	}
}

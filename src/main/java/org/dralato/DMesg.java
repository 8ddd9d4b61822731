/*
 * Shows dmesg output as a list, optionally limited to one severity level that the user picks and
 * that is remembered in shared preferences. Every load, whether on creation, on refresh or on a
 * level choice, runs a DMesgLoader. The loader reads the stored level for the subtitle, fetches
 * lines through SystemFunctionsHolder in the background, then rebuilds the adapter on the main
 * thread. Levels are stored as -1 for all or as 0 to 7, while the chooser lists them in reverse
 * order, so getDMesgSingleChoiceListSelection and the click handler translate between the two. A
 * long press copies a line to the clipboard.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import helper.SystemFunctionsHolder;

import java.util.List;

import org.dralato.adapter.DMesgAdapter;
import org.dralato.utils.Utils;

/**
 * Activity that displays DMesg which shows operating and device logs
 *
 */
public class DMesg extends BaseActionBarActivity
{
	//Private member variables
	private SystemFunctionsHolder sysf;
	private ListView dmesg_lview;
	private SharedPreferences shared_prefs;
	private DMesgAdapter dmesgAdapter;
	/**
	 * Most recently started load, kept so that onBackPressed can cancel it.
	 */
	private AsyncTask<Context, Void, String> dmesgAsyncTask;

	//Dialog ids, context menu id and log level preference key
	private static final int DMESG_ALERT_NOT_SUPPORTED = 0;
	private static final int DMESG_MENU_LOGLEVEL = 1;
	private static final int DMESG_ALERT_NO_LOGS_FOUND = 2;
	/**
	 * Context menu item id, also matched in onOptionsItemSelected; it is distinct from the dialog
	 * ids 0 to 2.
	 */
	private static final int DMESG_CONTEXTMENU_COPYTEXT = 100;
	/**
	 * Preference key holding the chosen level: -1 for all lines, otherwise 0 to 7.
	 */
	private static final String PREFS_DMESG_LOG_LEVEL = "dmesg_log_level";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmesg_screen);

		dmesg_lview = (ListView) findViewById(R.id.dmesg_ListView);

		//Gets the Shared Preference
		shared_prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);

		sysf = new SystemFunctionsHolder(this);
		// Starts the first load at the saved level, defaulting to -1 (all lines) when nothing has
		// been chosen yet.
		dmesgAsyncTask = new DMesgLoader(shared_prefs.getInt(PREFS_DMESG_LOG_LEVEL, -1)).execute(new Context[0]);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Puts a placeholder entry into the saved state as a workaround.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Ensures the saved state always holds at least one entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// Cancels a load that is still running, so its onPostExecute is skipped and does not
		// update a closing screen.
		if(dmesgAsyncTask != null)
		{
			dmesgAsyncTask.cancel(true);
			dmesgAsyncTask = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_dmesg_out, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		//Gets the currently selected item from the option menu
		switch(item.getItemId())
		{
			case R.id.dmesg_menu_loglevel:
				// showDialog builds each dialog once per id and then reuses it, so the chooser's
				// checked row reflects the level saved when it was first shown.
				if(!isFinishing())
					showDialog(DMESG_MENU_LOGLEVEL);
				break;

			case R.id.dmesg_menu_refresh:
				// Refresh reloads at the saved level, not at the level of the previous load.
				dmesgAsyncTask = new DMesgLoader(shared_prefs.getInt(PREFS_DMESG_LOG_LEVEL, -1)).execute(new Context[0]);
				break;

			case DMESG_CONTEXTMENU_COPYTEXT:
				// Converts the line's HTML markup to styled text before copying it.
				Utils.copyTextToClipboard(this, Html.fromHtml(dmesgAdapter.getDmesgList().get(info.position)));
				Toast.makeText(this, getResources().getString(R.string.oper_copied_to_clipboard), Toast.LENGTH_LONG).show();
				break;
		}

		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		//Gets the selected item in the context menu
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch(item.getItemId())
		{
			case DMESG_CONTEXTMENU_COPYTEXT:
				// info.position is the long-pressed row, which indexes the adapter's list
				// directly.
				Utils.copyTextToClipboard(this, Html.fromHtml(dmesgAdapter.getDmesgList().get(info.position)));
				Toast.makeText(this, getResources().getString(R.string.oper_copied_to_clipboard), Toast.LENGTH_LONG).show();
				break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Sets up the context menu of the log list.
	 */
	public void setDMesgContextMenu()
	{
		// Called after every load; each call replaces the previous listener, so the menu always
		// offers a single copy item.
		dmesg_lview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2)
			{
				menu.setHeaderTitle(getResources().getString(R.string.section_options));
				menu.add(0, DMESG_CONTEXTMENU_COPYTEXT, 0, getResources().getString(R.string.copy_text));
			}
		});
	}

	/**
	 * Sets the dialog box for notifying user on the operation result.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog log_dialog = null;
		switch(id)
		{
			// Shown when an unfiltered load returns nothing; closing it finishes the activity.
			case DMESG_ALERT_NOT_SUPPORTED:
				log_dialog = new AlertDialog.Builder(this)
						.setMessage(getResources().getString(R.string.oper_could_not_be_performed))
						.setNeutralButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						}).create();
				break;
			case DMESG_MENU_LOGLEVEL:
				// The list opens with the saved level's row checked. Each choice commits the level
				// before starting the load, because DMesgLoader.onPreExecute reads the subtitle
				// level from preferences rather than from its own argument.
				log_dialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.logs_alertdlg_dmesg_title))
						.setSingleChoiceItems(R.array.dmesg_levels, getDMesgSingleChoiceListSelection(shared_prefs.getInt(PREFS_DMESG_LOG_LEVEL, -1)),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								SharedPreferences.Editor editor = shared_prefs.edit();

								//Get selected dmesg log levels
								switch(whichButton)
								{
									// Row p stores level 8 - p, except row 0, which stores -1. So
									// row 4 (Warning) stores 4 and row 1 (Debug) stores 7.
									case 0: //ALL Logs
										editor.putInt(PREFS_DMESG_LOG_LEVEL, -1); 		//All Logs
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(-1).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;

									case 1: //Debug Mode
										editor.putInt(PREFS_DMESG_LOG_LEVEL, 7);		//Debug Mode
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(7).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;

									case 2: //Information logs
										editor.putInt(PREFS_DMESG_LOG_LEVEL, 6);		//Information Logs
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(6).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;

									case 3: //Notice Logs
										editor.putInt(PREFS_DMESG_LOG_LEVEL, 5);		//Notice Logs
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(5).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;

									case 4: //Warning logs
										editor.putInt(PREFS_DMESG_LOG_LEVEL, 4);		//Warning Logs
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(4).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;

									case 5: //Error
										editor.putInt(PREFS_DMESG_LOG_LEVEL, 3);		//Error Logs
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(3).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;

									case 6: //Critical Conditions logs
										editor.putInt(PREFS_DMESG_LOG_LEVEL, 2);		//Critical Conditions Logs
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(2).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;

									case 7: //Alert logs
										editor.putInt(PREFS_DMESG_LOG_LEVEL, 1);		//Alert Logs
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(1).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;

									case 8: //Emergency logs
										editor.putInt(PREFS_DMESG_LOG_LEVEL, 0);		//Emergency Logs
										editor.commit();

										dmesgAsyncTask = new DMesgLoader(0).execute(new Context[0]);
										if(!isFinishing())
											dialog.dismiss();
										break;
								}
							}
						}).setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								//close the dialog option
								dialog.dismiss();
							}
						}).create();
				break;
			// Shown when a filtered load finds no lines; unlike the unsupported dialog, the screen
			// stays open.
			case DMESG_ALERT_NO_LOGS_FOUND:
				log_dialog = new AlertDialog.Builder(this)
						.setMessage(getResources().getString(R.string.logs_nologs_found))
						.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).create();
				break;
		}
		return log_dialog;
	}

	/**
	 * Gets the single choice list selection which was set previously.
	 *
	 * @param setting_level Log level which was set previously by user
	 * @return List position
	 */
	private int getDMesgSingleChoiceListSelection(int setting_level)
	{
		int list_selection;
		// Inverse of the chooser's mapping: level L in 0 to 7 gives row 8 - L, so 7 gives row 1. A
		// value of -1, or any other value, gives row 0 (All).
		switch(setting_level)
		{
			case 0:
				list_selection = 8;
				break;
			case 1:
				list_selection = 7;
				break;
			case 2:
				list_selection = 6;
				break;
			case 3:
				list_selection = 5;
				break;
			case 4:
				list_selection = 4;
				break;
			case 5:
				list_selection = 3;
				break;
			case 6:
				list_selection = 2;
				break;
			case 7:
				list_selection = 1;
				break;
			default:
				list_selection = 0;
				break;
		}

		return list_selection;
	}

	/**
	 * DMesgLoader AsynckTask
	 * Background Process to Load and parse dmesg information from users phone and
	 * Update UI when finished.
	 */
	protected class DMesgLoader extends AsyncTask<Context, Void, String>
	{
		/**
		 * Level for this load; -1 fetches all lines, otherwise only lines at the filtered level.
		 */
		private int dmesg_level;
		private ProgressBar prBar;
		/**
		 * Filled on the worker thread and read in onPostExecute, since the String result is always
		 * null.
		 */
		private List<String> dmesgLst;

		/**
		 * Preference the DMessage log level and assigns it
		 * based on the user selection
		 *
		 * @param level -1 for all logs, otherwise 0-7 log level
		 */
		public DMesgLoader(int level)
		{
			dmesg_level = level;
		}

		@Override
		protected void onPreExecute()
		{
			// Shows the progress circle
			prBar = (ProgressBar) findViewById(R.id.logs_progress_bar);
			prBar.setVisibility(View.VISIBLE);

			//Sets the title and subtitle for the screen
			getSupportActionBar().setTitle(getResources().getString(R.string.logs_dmesg_scr_title));
			// The subtitle comes from the saved preference, so callers must commit the level
			// before executing.
			getSupportActionBar().setSubtitle("Level - " + setDMesgTitle(shared_prefs.getInt(PREFS_DMESG_LOG_LEVEL, -1)));

		}

		//Get dMeesgs and process them based on log levels
		@Override
		protected String doInBackground(Context... params)
		{
			try
			{
				// Any failure is logged and leaves dmesgLst null, which onPostExecute treats like
				// an empty result.
				if(dmesg_level == -1)
					dmesgLst = sysf.getDmesgOutput();
				else
					dmesgLst = sysf.getDmesgOutputFiltered(dmesg_level);

			}catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A new adapter is built for each load, so the results replace the previous list
			// rather than being appended to it.
			dmesgAdapter = new DMesgAdapter(DMesg.this);

			// Empty or failed results leave the adapter empty. An unfiltered load then reports
			// that the operation could not be performed; a filtered load reports that no lines
			// match.
			if(dmesgLst != null && !dmesgLst.isEmpty())
			{
				int loopLimit = dmesgLst.size();
				for (int i = 0; i < loopLimit; i++)
				{
					if(loopLimit != 0)
						dmesgAdapter.getDmesgList().add(dmesgLst.get(i));
					else
						break;
				}
			} else
			{
				//Sets the user notification when no logs match the given log level
				if (dmesg_level == -1)
				{
					try
					{
						// The isFinishing check skips the dialog on a closing activity, and the
						// try keeps a failing showDialog from stopping the rest of onPostExecute.
						if (!isFinishing())
							showDialog(DMESG_ALERT_NOT_SUPPORTED);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				} else
				{
					try
					{
						if (!isFinishing())
							showDialog(DMESG_ALERT_NO_LOGS_FOUND);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			//Adds the values to the adapter to be used by Listview for displaying information
			dmesg_lview.setAdapter(dmesgAdapter);
			// Scrolls the list to its last line.
			dmesg_lview.setSelection(dmesgAdapter.getCount() - 1);

			//Register the View for Long Hold Options and set the Context Menu
			registerForContextMenu(dmesg_lview);
			// Context menu setup is repeated after each load together with the list's
			// registration.
			setDMesgContextMenu();

			//Disables the top circular Progress bar
			prBar.setVisibility(View.GONE);

			//Makes the process  free for recycling
			dmesgLst = null;
		}
	}

	/**
	 * Sets the name of the DMESG log levels used
	 * Based on user selection for display
	 *
	 * @param level Dmesg log Level
	 * @return String Level Name
	 */
	private String setDMesgTitle(int level)
	{
		// The default " All " covers -1 and any value outside 0 to 7. The padding spaces end up in
		// the subtitle after "Level - ".
		String level_name = " All ";
		switch(level)
		{
			case 0:
				level_name = " Emergency ";
				break;

			case 1:
				level_name = " Alert ";
				break;

			case 2:
				level_name = " Critical ";
				break;

			case 3:
				level_name = " Error ";
				break;

			case 4:
				level_name = " Warning ";
				break;

			case 5:
				level_name = " Notice ";
				break;

			case 6:
				level_name = " Info ";
				break;

			case 7:
				level_name = " Debug ";
				break;
		}

		return level_name;
	}
}

/*
 * Lists the apps that run at startup in a ListView. The list is loaded off the UI thread, and the
 * user picks which level of entries to load and how to sort them. onActivityCreated reads the
 * stored level from shared preferences and starts StartupAppsLoaderAsyncTask. That task asks
 * SystemFunctionsHolder for root status and the entry list in the background, then on the UI
 * thread builds a fresh StartupManagerAdapter, applies the stored sort type and attaches it. Both
 * option dialogs write their choice back to the same preferences, so level and sort survive
 * restarts. onStop cancels a running load.
 */
package org.dralato.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import helper.SharedPreferencesManager;
import helper.SystemFunctionsHolder;

import java.util.ArrayList;

import org.dralato.R;
import org.dralato.adapter.StartupManagerAdapter;
import org.dralato.model.StartupMngEntry;
import org.dralato.settings.ApplicationPreferences;

public class StartupManager extends FragmentStateKeeper {
	    
	    /**
	     * Single shared instance handed out by newInstance; once it is set, every later call
	     * returns it unchanged.
	     */
	    private static StartupManager fr;
	    private FragmentActivity fragAct;	    
	    private RelativeLayout relativeLayout;
	    private ListView startup_mng_lv;
	    private SystemFunctionsHolder sysf;
	    private StartupManagerAdapter startup_mng_adapter;
	    private SharedPreferencesManager sharedPrefs;
	    /**
	     * Preference key for the load level, shared by onActivityCreated, the level dialog and the
	     * loader; it holds 0 to 2 and defaults to 0.
	     */
	    private final String STARTUP_MNG_LEVEL_WHAT_TO_LOAD = "startupmng_level";
	    /**
	     * Sort type key, also 0 to 2; it is read again after every load so that each fresh adapter
	     * keeps the chosen order.
	     */
	    private final String STARTUP_MNG_SORT_TYPE = "startupmng_sort_type";
	    /**
	     * Most recent load task, kept so onStop can cancel it and onStart can start again one that
	     * was cancelled before it finished; it is null before the first load and after a stop that
	     * found it finished.
	     */
	    private AsyncTask<Context, String, Void> startupAppsAsyncTask;
	    /**
	     * True between onResumeFragment and onPauseFragment; the loader uses it to pick a dialog
	     * over a toast when the result is empty.
	     */
	    private boolean isFragmentOnScreen;
	    
	    /**
	     * The text only reaches the arguments bundle on the first call; later calls ignore it and
	     * return the cached fragment.
	     */
	    public static Fragment newInstance(String text) {
	    	
	    	Fragment f;
	        if (fr != null) {
	        	
	        	f = fr;
	        	
	        }else {
	        	
                fr = new StartupManager();
	        	
	        	Bundle bundle = new Bundle();
	            bundle.putString("msg", text);
	        	fr.setArguments(bundle);	        	
				f = fr;
	        }
	        return f;
	    }
 
	    
	    
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			sharedPrefs = new SharedPreferencesManager(
					fragAct);
																	
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			relativeLayout = (RelativeLayout) inflater.inflate(
					R.layout.startup_mng_layout, container, false);
						
			startup_mng_lv = (ListView) relativeLayout
					.findViewById(R.id.startup_mng_lview);

			return relativeLayout;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The instance is retained across configuration changes, but this method still runs
			// for each new view, so every recreated view starts a fresh load.
			this.setRetainInstance(true);
			this.setHasOptionsMenu(true);

			// Loads with the stored level, or 0 when nothing has been saved yet.
			startupAppsAsyncTask = new StartupAppsLoaderAsyncTask(sharedPrefs
					.getPrefs().getInt(STARTUP_MNG_LEVEL_WHAT_TO_LOAD, 0))
					.execute();
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The instance is retained, so it is attached again to each new activity; the
			// activity and the helper built from it are fetched here and reused by the menu
			// handlers and the loader task.
			fragAct = super.getActivity();
			sysf = new SystemFunctionsHolder(fragAct);
		}

		
		@Override
		public void onStart() {
			super.onStart();			
			// A load that onStop cancelled before it finished starts again.
			if (startupAppsAsyncTask != null && startupAppsAsyncTask.isCancelled())
				startupAppsAsyncTask = new StartupAppsLoaderAsyncTask(sharedPrefs
						.getPrefs().getInt(STARTUP_MNG_LEVEL_WHAT_TO_LOAD, 0))
						.execute();
		}

		@Override
		public void onStop() {
			super.onStop();
			// cancel(true) may interrupt the background query; a cancelled AsyncTask does not
			// deliver onPostExecute, so a load that had not finished keeps its handle for onStart.
			if (startupAppsAsyncTask != null) {
				startupAppsAsyncTask.cancel(true);
				if (startupAppsAsyncTask.getStatus() == AsyncTask.Status.FINISHED)
					startupAppsAsyncTask = null;
			}
		}

		/**
		 * Puts a fixed key/value pair into the outgoing bundle before the superclass adds its own
		 * entries.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {		
		    //workaround for bug 19917
		    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onPauseFragment() {
			super.onPauseFragment();
			isFragmentOnScreen = false;
		}
		@Override
		public void onResumeFragment() {
			super.onResumeFragment();
			isFragmentOnScreen = true;
		}

		@Override
		public void onResume() {
			super.onResume();
		}
			
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.menu_startupmanager, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			
			case R.id.apps_prefs:

				// A failure to open the preferences screen is printed and swallowed, and the item
				// still counts as handled.
				try {
					startActivity(new Intent(fragAct, ApplicationPreferences.class));
				} catch (Exception e) {					
					e.printStackTrace();
				}
				break;
			
			case R.id.menu_startupmng_level:
				{
					// Single-choice list preselected with the stored level; picking an entry saves
					// it, reloads with that level and closes the dialog.
					AlertDialog.Builder levelDlg = new AlertDialog
							.Builder(fragAct)
							.setTitle(getResources().getString(R.string.startup_mng_level_menu))
							.setIcon(R.drawable.ui_filter)
							.setSingleChoiceItems(R.array.startup_mng_level_items,
											sharedPrefs.getPrefs().getInt(
													STARTUP_MNG_LEVEL_WHAT_TO_LOAD, 0),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															SharedPreferences.Editor editor = sharedPrefs
																	.getPrefs()
																	.edit();

															// Indices 0 to 2 map directly to the stored level;
															// any other index changes nothing and leaves the
															// dialog open.
															switch (which) {
															case 0:

																editor.putInt(
																		STARTUP_MNG_LEVEL_WHAT_TO_LOAD,
																		0);
																editor.commit();
																
																startupAppsAsyncTask = new StartupAppsLoaderAsyncTask(
																		0)
																		.execute();
																
																// Dismissal is skipped while the activity is
																// finishing.
																if(!fragAct.isFinishing())
																dialog.dismiss();
																break;

															case 1:

																editor.putInt(
																		STARTUP_MNG_LEVEL_WHAT_TO_LOAD,
																		1);
																editor.commit();
																
																startupAppsAsyncTask = new StartupAppsLoaderAsyncTask(
																		1)
																		.execute();
																
																if(!fragAct.isFinishing())
																dialog.dismiss();
																break;
															case 2:

																editor.putInt(
																		STARTUP_MNG_LEVEL_WHAT_TO_LOAD,
																		2);
																editor.commit();
																
																startupAppsAsyncTask = new StartupAppsLoaderAsyncTask(
																		2)
																		.execute();
																
																if(!fragAct.isFinishing())
																dialog.dismiss();
																break;

															default:
																break;
															}

														}
												});

						levelDlg.create();
						// The dialog is shown only while the activity is not finishing, so it is
						// never attached to a closing window.
						if (!fragAct.isFinishing())
							levelDlg.show();

					break;
				}

			case R.id.menu_startupmng_sort:
				{

				// Follows the same pattern as the level dialog, but a choice re-sorts the current
				// adapter in place instead of reloading.
				AlertDialog.Builder sortDlg = new AlertDialog
						.Builder(
								fragAct)
						.setTitle(
								getResources()
										.getString(
												R.string.sort))
						.setIcon(
								R.drawable.ui_sort)
						.setSingleChoiceItems(
								R.array.startup_mng_sort_filter,
								sharedPrefs
										.getPrefs()
										.getInt(
												STARTUP_MNG_SORT_TYPE,
												0),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										SharedPreferences.Editor editor = sharedPrefs
												.getPrefs()
												.edit();

										switch (which) {
										case 0:

											editor.putInt(
													STARTUP_MNG_SORT_TYPE,
													0);
											editor.commit();
											// Before the first load completes there is no adapter;
											// the saved value is then applied when the loader
											// finishes.
											if (startup_mng_adapter != null)
												startup_mng_adapter
														.sort(0);
											if(!fragAct.isFinishing())
											dialog.dismiss();

											break;

										case 1:

											editor.putInt(
													STARTUP_MNG_SORT_TYPE,
													1);
											editor.commit();
											if (startup_mng_adapter != null)
												startup_mng_adapter
														.sort(1);
											if(!fragAct.isFinishing())
											dialog.dismiss();
											break;
										case 2:

											editor.putInt(
													STARTUP_MNG_SORT_TYPE,
													2);
											editor.commit();
											if (startup_mng_adapter != null)
												startup_mng_adapter
														.sort(2);
											if(!fragAct.isFinishing())
											dialog.dismiss();

											break;
										default:
											break;
										}

									}
								});

				sortDlg.create();
				if (!fragAct.isFinishing())
					sortDlg.show();

				 break;
			}
			
			default:
				break;
			}

			// Returns true for every item, including unknown ids, so the event is never passed on.
			return true;
		}
	    
		 /**
		  * The level is fixed at construction. Fields are written in doInBackground on the worker
		  * thread and read in onPostExecute on the UI thread.
		  */
		 private class StartupAppsLoaderAsyncTask extends AsyncTask<Context, String, Void> {
		        
			 	private int whatToLoad;
				private ArrayList<StartupMngEntry> startup_list;
				private ProgressBar prBar;				
				private boolean mIsRooted;

				public StartupAppsLoaderAsyncTask(int whatToLoad) {
					this.whatToLoad = whatToLoad;
				}
				
				@Override
				protected void onPreExecute() {
					// Runs on the UI thread before the query starts; relativeLayout must already
					// be inflated by onCreateView.
					prBar = (ProgressBar) relativeLayout
							.findViewById(R.id.startup_mng_progress_bar);
					prBar.setVisibility(View.VISIBLE);
				}

				@Override
				protected Void doInBackground(Context... params) {

					// Both calls run on the worker thread; the root flag is later handed to the
					// adapter.
					mIsRooted = sysf.isRoot();
					startup_list = sysf
							.getStartupAppsList(whatToLoad);

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					// All view work is skipped when the fragment is no longer attached to its
					// activity.
					if (isAdded()) {
						
						startup_mng_adapter = new StartupManagerAdapter(
								fragAct, mIsRooted);

						// An empty list still gets an empty adapter attached below. Only the
						// message changes: a modal dialog when the fragment is on screen,
						// otherwise a long toast.
						if (startup_list.isEmpty()) {							
							
							if (isFragmentOnScreen) {
								AlertDialog.Builder builder = new AlertDialog.Builder(fragAct);
						    	builder.setMessage(R.string.startup_mng_empty_list_msg)
						    	       .setCancelable(false)
						    	       .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						    	           public void onClick(DialogInterface dialog, int id) {
						    	               dialog.cancel();
						    	           }
						    	       });
						    	AlertDialog alert = builder.create();
						    	if(!fragAct.isFinishing())
						    	alert.show();
					    	  } else {
					    		  Toast.makeText( fragAct, R.string.startup_mng_empty_list_msg, Toast.LENGTH_LONG).show();
					    	  }
							
						} else {

							// Null entries from the query are dropped; for example, a list of a,
							// null, b yields an adapter with two rows.
							for (int i = 0; i < startup_list.size(); i++) {
								if (startup_list.get(i) != null) {
									startup_mng_adapter.getNames().add(
											startup_list.get(i));
								}
							}
						}
						
						//sort the startup list
						startup_mng_adapter.sort(sharedPrefs.getIntPrefs(STARTUP_MNG_SORT_TYPE));
						
						//set the adapter and stuff...
						startup_mng_lv.setAdapter(startup_mng_adapter);
						// The adapter also serves as the item click listener.
						startup_mng_lv.setOnItemClickListener(startup_mng_adapter);															
						prBar.setVisibility(View.GONE);
						
						//release not needed references...
						startup_list = null;
					}
				}
			}
	    
	    
}

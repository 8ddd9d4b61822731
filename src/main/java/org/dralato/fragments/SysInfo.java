/*
 * Shows device information as an expandable list of titled sections, which LoadSystemInfoTask
 * builds off the UI thread. The task copies every section title and its content from
 * SystemInfoDataHolder into two parallel lists and appends a core-count phrase to the CPU title.
 * On the UI thread it then wraps both lists in a SystemInfoExpandableListAdapter and registers the
 * list for context menus. Long-pressing a section header offers expand or collapse all, and
 * long-pressing a row offers copying that section's text. The options menu reloads the data, opens
 * log and export screens, and passes secret-code strings to Utils.handleSecretCode.
 */
package org.dralato.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.dralato.DMesg;
import org.dralato.ExportSections;
import org.dralato.LogCat;
import org.dralato.R;
import org.dralato.adapter.SystemInfoExpandableListAdapter;
import org.dralato.model.SystemInfoDataHolder;
import org.dralato.settings.ApplicationPreferences;
import org.dralato.utils.Utils;

public class SysInfo extends FragmentStateKeeper {
	    
	    /**
	     * Single shared instance handed out by newInstance; once it is set, every later call
	     * returns it unchanged.
	     */
	    private static SysInfo fr;
	    private FragmentActivity fragmentAct;	    
	    private RelativeLayout relativeLayout;
	    private ExpandableListView sysinfo_exp_lv;
	    private SystemInfoExpandableListAdapter sysinfoAdapter;
	    private AsyncTask<Context, Void, String> loaderTask;
	    
	    /**
	     * Context menu group id; onContextItemSelected handles only items in this group and
	     * forwards all others to the superclass.
	     */
	    private final byte FRAGMENT_GROUPID = 10;
	    /**
	     * Item ids within that group: 11 is offered on child rows, while 12 and 13 are offered on
	     * group headers.
	     */
	    private final byte FRAGMENT_MENU_COPY = 11;
	    private final byte FRAGMENT_MENU_EXPAND_ALL = 12;
	    private final byte FRAGMENT_MENU_COLLAPSE_ALL = 13;	    
	    
	    /**
	     * The text only reaches the arguments bundle on the first call; later calls return the
	     * cached fragment.
	     */
	    public static Fragment newInstance(String text) {
	    	
	    	Fragment f;
	        if (fr != null) {
	        	
	        	f = fr;
	        	
	        }else {
	        	
                fr = new SysInfo();
	        	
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
																	
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The instance is retained, so it is attached again to each new activity.
			fragmentAct = super.getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			relativeLayout = (RelativeLayout) inflater.inflate(
					R.layout.systeminfo_rel, container, false);
			
			sysinfo_exp_lv = (ExpandableListView) relativeLayout
					.findViewById(R.id.sysinfo_exp_lview);									
			// The left and right indicator bounds come from 5 and 35, each converted by
			// Utils.getPixelsFromDips for this activity.
			sysinfo_exp_lv.setIndicatorBounds(Utils.getPixelsFromDips(
					fragmentAct, 5.0F), Utils.getPixelsFromDips(
							fragmentAct, 35.0F));
												
			return relativeLayout;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The instance is retained across configuration changes, and the options menu is
			// enabled for onCreateOptionsMenu.
			this.setRetainInstance(true);
			this.setHasOptionsMenu(true);
																													
			// A load starts only when no task reference is held, and the reference is cleared
			// right afterwards either way.
			if (loaderTask == null) {
	    		//create new loader task...
	    		loaderTask = new LoadSystemInfoTask().execute();				
			}
			loaderTask = null;
		}

		
		@Override
		public void onStart() {
			super.onStart();			
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
		
		@Override
		public void onPause() {
			super.onPause();
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {			
			//workaround for bug 19917
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");			
			super.onSaveInstanceState(outState);	
		}
		
		@Override
		public void onStop() {
			super.onStop();
			// Cancels a refresh still tracked in loaderTask; LoadSystemInfoTask.onCancelled then
			// hides the progress bar.
			if (loaderTask != null) {
				loaderTask.cancel(true);
				loaderTask = null;
			}
		}
		
						
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			
			// The cast holds because only the expandable list is registered for context menus, in
			// onPostExecute.
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
						
			// The packed position type tells a row inside a section (child) apart from a section
			// header (group).
			int type = ExpandableListView
					.getPackedPositionType(info.packedPosition);
			
			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

				menu.setHeaderTitle(getResources().getString(
						R.string.section_options));
				menu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_COPY, 0,
						getResources().getString(R.string.copy_text));

			} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				menu.setHeaderTitle(getResources().getString(
						R.string.group_options));
				menu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_EXPAND_ALL, 0,
						getResources().getString(R.string.system_menu_group_expand_all));
				menu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_COLLAPSE_ALL, 0,
						getResources().getString(R.string.system_menu_group_collapse_all));
			}
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {

			boolean b = false;

			if (item.getGroupId() == FRAGMENT_GROUPID) {
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
						.getMenuInfo();
				switch (item.getItemId()) {
				// Copies the whole content of the section that holds the pressed row. The group
				// index from the packed position indexes getmDataContent, so a row in group 2
				// copies entry 2, parsed from HTML and trimmed.
				case FRAGMENT_MENU_COPY: {
					Utils.copyTextToClipboard(
							fragmentAct,
							Html.fromHtml(
									sysinfoAdapter.getmDataContent().get(
											ExpandableListView.getPackedPositionGroup(
													info.packedPosition)).trim()));
					Toast.makeText(fragmentAct, 
							getResources().getString(R.string.oper_copied_to_clipboard),
							Toast.LENGTH_LONG).show();
					b = true;
					break;
				}

				case FRAGMENT_MENU_EXPAND_ALL:
					// Loops over every group the adapter reports.
					for (int i = 0; i < sysinfoAdapter.getGroupCount(); i++) {
						sysinfo_exp_lv.expandGroup(i);
					}

					b = true;
					break;

				case FRAGMENT_MENU_COLLAPSE_ALL:
					for (int i = 0; i < sysinfoAdapter.getGroupCount(); i++) {
						sysinfo_exp_lv.collapseGroup(i);
					}

					b = true;
					break;

				// Unknown items of this group are still reported as handled.
				default:
					b = true;
					break;
				}

			} else {
				b = super.onContextItemSelected(item);
			}
			return b;
		}
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {			
			inflater.inflate(R.menu.menu_sysinfo, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			
				case R.id.apps_prefs:
	
					try {
						startActivity(new Intent(fragmentAct, ApplicationPreferences.class));
					} catch (Exception e) {					
						e.printStackTrace();
					}
					break;					
													
				case R.id.hidden_menu:
	
					// The secret code text comes from a string resource; a false result is
					// reported with a toast.
					boolean result = Utils
							.handleSecretCode(
									fragmentAct,
									getResources()
											.getString(
													R.string.system_hidden_menu_secret_code));					
	
					if (!result) {
						Toast.makeText(fragmentAct, 
								getResources().getString(
								R.string.oper_could_not_be_performed),
								Toast.LENGTH_LONG).show();
					}
					
					break;
	
				case R.id.gtalk_service_monitor:
	
					boolean r = Utils
							.handleSecretCode(
									fragmentAct,
									getResources()
											.getString(
													R.string.system_glatk_monitor_secret_code));
					
	
					if (!r) {
						Toast.makeText(fragmentAct,
								getResources().getString(
										R.string.oper_could_not_be_performed),
										Toast.LENGTH_LONG).show();
					}
					
					break;
				
				case R.id.sysinfo_refresh:
					// The new task is stored so onStop can cancel it.
					loaderTask = new LoadSystemInfoTask().execute();					
					break;
	
				case R.id.sysinfo_logs:
					try {
						// Entry 0 opens DMesg and entry 1 opens LogCat; other indices do nothing.
						AlertDialog.Builder showlogsDlg = new AlertDialog
								.Builder(fragmentAct)
								.setTitle(
										getResources()
												.getString(
														R.string.logs_alertdlg_menu_title))
								.setItems(R.array.logs_menu,
										
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												switch (which) {
												case 0:
	
													Intent intent = new Intent(
															fragmentAct,
															DMesg.class);
													startActivity(intent);
													break;
	
												case 1:
	
													Intent logIntent = new Intent(
															fragmentAct,
															LogCat.class);
													startActivity(logIntent);
	
													break;
	
												}
	
											}
										});
	
						showlogsDlg.create();
						if (!fragmentAct.isFinishing())
							showlogsDlg.show();
	
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					break;
	
				case R.id.export:
	
					Intent export_sections = new Intent(fragmentAct,
							ExportSections.class);
					try {
						// The export screen is started with request code 0; launch failures are
						// printed and swallowed.
						startActivityForResult(export_sections, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					break;
	
				default:
						break;
			}					
			// Returns true for every item, so the menu event is never passed on.
			return true;
		}
		
	    
		/**
		 * Fills two parallel lists, titles and contents, where index i of each comes from
		 * SECTIONS[i] and getContent(i).
		 */
		private class LoadSystemInfoTask extends AsyncTask<Context, Void, String> {
			
	        
			private SystemInfoDataHolder dataHolder;
			private ArrayList<String> listSections;
			private ArrayList<String> listContent;
			private ProgressBar prBar;
				
			public LoadSystemInfoTask(){
				listSections = new ArrayList<String>();
				listContent = new  ArrayList<String>();
			}
						
			@Override
			protected void onPreExecute() {		
				// Runs on the UI thread before loading; relativeLayout must already be inflated.
				prBar = (ProgressBar) relativeLayout.findViewById(R.id.sysinfo_progress_bar);
				prBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Context... params) {

				// The holder and every getContent call run on the worker thread.
				dataHolder = new SystemInfoDataHolder(fragmentAct);
				
				for (int i = 0; i < SystemInfoDataHolder.SECTIONS.length; i++) {
					listSections.add(SystemInfoDataHolder.SECTIONS[i]);
					listContent.add(dataHolder.getContent(i));
				}
																				
				//format the cpu section
				for(int i = 0; i < listSections.size(); i++) {
					// Only the first title exactly equal to "CPU" is changed. For example, with 4
					// processors the cpu_cores plural for quantity 4, formatted with 4, is
					// appended to it.
					if(listSections.get(i).contentEquals("CPU")) {
						listSections.set(i, listSections
								.get(i)+fragmentAct.getResources()
								.getQuantityString(R.plurals.cpu_cores,
								Runtime.getRuntime().availableProcessors(), 
								Runtime.getRuntime().availableProcessors()));
						break;
					}
				}
				
				// The task returns null, and onPostExecute does not use the result.
				return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				prBar.setVisibility(View.GONE);
			}

			@Override
			protected void onPostExecute(String result) {
					
				// The adapter receives the lists, so clearing the task's own fields afterwards
				// leaves the shown data in place.
				sysinfoAdapter = new SystemInfoExpandableListAdapter(fragmentAct,listSections, listContent);
		        sysinfo_exp_lv.setAdapter(sysinfoAdapter);
		        // Registering here enables the long-press menus built in onCreateContextMenu.
		        registerForContextMenu(sysinfo_exp_lv);
		                		            		         								
				if (isAdded() && prBar != null) {
					prBar.setVisibility(View.GONE);
				}
				
				dataHolder = null;
				listSections = null;
				listContent = null;
			}			
		}	            
}

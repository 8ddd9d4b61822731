/*
 * Gathers the system-information sections chosen on the previous screen into an editable text box
 * and lets the user share or save that text. onCreate reads the int array of section indices from
 * the intent, writes the current time into the text box and starts a background task that builds
 * one styled block per selected index. When the task finishes, the blocks are appended in index
 * order after the timestamp. The menu then either writes the file through
 * Utils.writeSystemInfoFile and offers a send chooser, or only writes the file. Both menu actions
 * work from the current contents of the text box, so any edits the user made are exported as well.
 */
package org.dralato;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import helper.SystemFunctionsHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.dralato.model.SystemInfoDataHolder;
import org.dralato.utils.Utils;

/**
 * Builds a string with the information chosen by the user to be exported and then calls the necessary functions to 
 * send or save it. Also handles the menu inflated from R.menu.menu_export_info.
 *
 */

public class ExportInfo extends BaseActionBarActivity {
	/**
	 * Editable text box that collects the timestamp and the section blocks; it is the one source
	 * for what is sent or saved.
	 */
	private EditText tv_export;
	/**
	 * Supplies each section's HTML text; it is created in onCreate and then called from the
	 * background thread in doInBackground.
	 */
	private SystemFunctionsHolder sys_f;
	private AsyncTask<Integer, Spanned[], Spanned[]> exportAsync;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_info);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    setTitle(getTitle() + getResources().getString(R.string.dash_divider) + 
	    		getResources().getString(R.string.export_export_inf_title));
	    
		tv_export = (EditText)findViewById(R.id.et_export);
		sys_f = new SystemFunctionsHolder(this);
		// Posting defers this work to a later pass of the main thread's message queue, after
		// onCreate has returned; nothing is exported when the activity starts without extras.
		tv_export.post(new Runnable() {		
			@Override
			public void run() {
				
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					// Each element is either an index into SystemInfoDataHolder.SECTIONS or -1 for
					// an unchecked section, as filled in by ExportSections.
					int[] sec_to_export = extras.getIntArray(ExportSections.ARRAY_OF_CHECKED_ITEMS);
					
					// Locale.US keeps the month name in English whatever the device language.
					SimpleDateFormat date = new SimpleDateFormat("yyyy MMMM dd HH:mm:ss", Locale.US);
					
					// The timestamp replaces any text the box got back after a recreation, and it
					// is set before the task starts, so it always comes before the section blocks
					// that onPostExecute appends later.
					tv_export.setText(Html.fromHtml("Android info timestamp: <br />" + 
							date.format(new Date()) + "<br /><br />"));
					exportAsync = 
					new ExportInfoAsyncTask(sec_to_export).execute();
					exportAsync = null;
				}
			}
		});
		
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_export_info, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch(item.getItemId())
		{
			case android.R.id.home: 		this.finish(); break;
			
			case R.id.export_sys_info:		exportSystemInfo(); break;
			case R.id.export_save_to_storage: saveToStorage(); break;
			
			default: break;
		}
		
		// Returning true for every item, including unknown ids, marks the selection as handled.
		return true;
	}
	
	public void exportSystemInfo()
	{
		try {
			// The file is written before the intent is built, so if the write throws, no chooser
			// is shown and the generic catch below reports the failure.
			Utils.writeSystemInfoFile(this, "system_info.txt", tv_export, false);
			
			Intent sender = new Intent(Intent.ACTION_SEND);
			sender.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			// The subject is the localized subject text, then the model and device names, then the
			// release in parentheses.
			sender.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.export_mail_subject) + " " + 
					Build.MODEL + " " + Build.DEVICE + " " + "(" + Build.VERSION.RELEASE + ")");
			// The full text also goes inline, so a receiving app that ignores the attachment still
			// gets the content.
			sender.putExtra(Intent.EXTRA_TEXT, tv_export.getText().toString());
			
			sender.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + "system_info.txt"));
					
			// A wildcard type lets the chooser list any app that accepts ACTION_SEND, not only
			// mail clients.
			sender.setType("*/*");
			startActivity(Intent.createChooser(sender, getResources().getString(R.string.export_chooser_header)));
			
		} catch (ActivityNotFoundException e) {
			// Raised when no activity can take the intent; the user sees the same failure toast as
			// for any other exception.
			e.printStackTrace();
			Toast.makeText(getBaseContext(), 
			getResources().getString(R.string.oper_could_not_be_performed), 
				Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), 
			getResources().getString(R.string.oper_could_not_be_performed), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void saveToStorage()
	{
		// Same file write as in exportSystemInfo, but with the last flag set to true and no share
		// intent afterwards.
		Utils.writeSystemInfoFile(this, "system_info.txt", tv_export, true);
	}
	
	/**
	 * Builds the section blocks off the main thread and returns them in an array with the same
	 * positions as the index array, with null wherever a section was unchecked.
	 */
	private class ExportInfoAsyncTask extends AsyncTask<Integer, Spanned[], Spanned[]>
	{
		/**
		 * The dialog uses the activity as its context and cannot be cancelled, so the user waits
		 * until onPostExecute dismisses it.
		 */
		private final ProgressDialog prDlg = new ProgressDialog(ExportInfo.this);
		private int[] sections;
		
		public ExportInfoAsyncTask(int[] sections) { this.sections = sections; }
		
	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	   
	      prDlg.setMessage(getResources().getString(R.string.export_exporting_info));
	      prDlg.setIndeterminate(true);
	      prDlg.setCancelable(false);
	      prDlg.show();
	    }
	    
		@Override
		protected Spanned[] doInBackground(Integer... params) {
			// Elements start as null, and only positions whose index is not -1 are filled.
			Spanned[] output = new Spanned[sections.length];
									
			// sections are gathered from the last one to the first; -1 marks an unselected section
			for(int i = sections.length - 1; i >= 0; i--)
			{
				if(sections[i] != -1)
				{
					// The underlined title from SECTIONS comes first and the matching sys_f text
					// follows it. For example, index 5 gives the title at SECTIONS[5] followed by
					// getBatteryOverview().
					output[i] = Html.fromHtml("<u>" + SystemInfoDataHolder.SECTIONS[sections[i]] + ":</u><br />");
					// Cases 0 to 15 must match the order of SystemInfoDataHolder.SECTIONS, because
					// the same index picks both the title and the data.
					switch(sections[i])
					{
						case 0: 
							output[i] = (Spanned) TextUtils.concat(output[i], 
							Html.fromHtml(sys_f.getOSInfo() + "<br />"));
							break;
							
						case 1:
							output[i] = (Spanned) TextUtils.concat(output[i], 
							Html.fromHtml(sys_f.getBuildInfo() + "<br />"));
							break;
							
						case 2:	
							output[i] = (Spanned) TextUtils.concat(output[i], 
							Html.fromHtml(sys_f.getTelephonyOverview() + "<br />"));
							break;
							
						case 3:	
							output[i] = (Spanned) TextUtils.concat(output[i], 
							Html.fromHtml(sys_f.getNetworkInformation() + "<br />"));
							break;
							
						case 4:
							output[i] = (Spanned) TextUtils.concat(output[i],
							Html.fromHtml(sys_f.getWiFiInformation() + "<br />"));
							break;
							
						case 5:	
							output[i] = (Spanned) TextUtils.concat(output[i],
							Html.fromHtml(sys_f.getBatteryOverview() + "<br />"));		
							break;
	
						case 6: 
							output[i] = (Spanned) TextUtils.concat(output[i], 
							Html.fromHtml(sys_f.getMemoryInfo() + "<br />"));
							break;
							
						case 7: 
							output[i] = (Spanned) TextUtils.concat(output[i], 
							Html.fromHtml(sys_f.getLowMemoryKillerSettings() + "<br />"));	
							break;
							
						case 8:	
							output[i] = (Spanned) TextUtils.concat(output[i],
							Html.fromHtml(sys_f.getCPUInfo() + "<br />"));	
							break;
							
						case 9:
							output[i] = (Spanned) TextUtils.concat(output[i], 
							Html.fromHtml(sys_f.getAvailableSensorList() + "<br />"));
							break;
							
						case 10:
							output[i] = (Spanned) TextUtils.concat(output[i], 
							Html.fromHtml(sys_f.getScreenInfo() + "<br />"));
							break;
						
						case 11:	
							output[i] = (Spanned) TextUtils.concat(output[i],
							Html.fromHtml(sys_f.getBluetoothInfo() + "<br />"));  
							break;
							
						case 12: 
							output[i] = (Spanned) TextUtils.concat(output[i],
							Html.fromHtml(sys_f.getAvailableSystemFeatures() + "<br />"));
							break;
							
						case 13:
							output[i] = (Spanned) TextUtils.concat(output[i],
							Html.fromHtml(sys_f.getProperties() + "<br />")); 
							break;
							
						case 14:	
							output[i] = (Spanned) TextUtils.concat(output[i],
							Html.fromHtml(sys_f.getEnvironmentVariables() + "<br />")); 
							break;
							
						case 15:
							output[i] = (Spanned) TextUtils.concat(output[i],
							Html.fromHtml(sys_f.getVirtualMachineSettings() + "<br />")); 
							break;
					}
				}	
			}
			
			return output;
		}
		
		@Override
		protected void onPostExecute(Spanned[] result) {
			super.onPostExecute(result);
			
			if(result != null)
			{
				// Appending in ascending position order keeps the blocks in list order, whatever
				// order they were built in.
				for(int i = 0; i < result.length; i++)
				{
					if(result[i] != null)
						tv_export.append(result[i]);
				}
			}

			// dismiss can throw if the activity's window is already gone, so the error is only
			// logged.
			if (prDlg != null && prDlg.isShowing())
					try { prDlg.dismiss(); } catch (Exception e) { e.printStackTrace(); }
		}
	}
}

/*
 * Shows receivers of installed apps as rows with icon, app name, bracketed receiver name and a
 * checkbox mirroring each entry's selected flag. On a rooted device a tap flips that flag, starts
 * a StartupMngControlComponentState task with the new state, package and receiver, and updates the
 * clicked row's checkbox. Without root the checkbox is disabled and a tap only opens a dialog
 * showing startup_mng_nonrooted_device_msg. Entries are filled from outside through getNames and
 * reordered with sort.
 */
package org.dralato.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import helper.BitmapManager;

import java.util.ArrayList;
import java.util.Collections;

import org.dralato.R;
import org.dralato.asynctasks.StartupMngControlComponentState;
import org.dralato.model.StartupMngEntry;
import org.dralato.ui.BlockingImageView;
import org.dralato.ui.CustomAlertDialog;
import org.dralato.utils.StartupManagerSortByAppNameComparator;
import org.dralato.utils.StartupManagerSortByAppPackageNameComparator;
import org.dralato.utils.StartupManagerSortByAppReceiverNameComparator;

/**
 * StartupManagerAdapter - Custom list view adapter class 
 * Used by Startup Manager.
 * Shows available receivers for user's interaction
 */
public class StartupManagerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	/**
	 * Final, so the reference never changes; getNames hands out this same list for callers to
	 * fill.
	 */
	private final ArrayList<StartupMngEntry> startup_app_names = new ArrayList<StartupMngEntry>();

	private Context mCtx;
	private LayoutInflater layoutInflater;
	/**
	 * Fixed at construction; decides both whether checkboxes are enabled and what a tap does.
	 */
	private boolean mIsRooted;

	public StartupManagerAdapter(Context ctx, boolean isRooted) {
		mCtx = ctx;
		mIsRooted = isRooted;
		layoutInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return startup_app_names.size();
	}

	@Override
	public StartupMngEntry getItem(int position) {
		// Unlike the other adapters here, returns the entry itself rather than the position.
		return startup_app_names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sort function, used by Startup Manager
	 * It sorts entries with given parameters.
	 * 
	 * @param getSortType The parameter to sort with (0 = Application Name, 1 = Package Name, 2 = Receiver Name)
	 */
	public void sort(int getSortType){
		// Values other than 0, 1 and 2 leave the order unchanged and send no notification.
		switch(getSortType){
			case 0:
				Collections.sort(startup_app_names,new StartupManagerSortByAppNameComparator() );
				notifyDataSetChanged();
				break;
			case 1:
				Collections.sort(startup_app_names,new StartupManagerSortByAppPackageNameComparator() );
				notifyDataSetChanged();
				break;
			case 2:
				Collections.sort(startup_app_names,new StartupManagerSortByAppReceiverNameComparator() );
				notifyDataSetChanged();
				break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.startup_mng_item_layout, null);
			holder.appIcon = (BlockingImageView)convertView.findViewById(R.id.startup_mng_app_icon);
			holder.txtName = (TextView) convertView.findViewById(R.id.startup_mng_tv_name);
			holder.txtReceiverName = (TextView) convertView.findViewById(R.id.startup_mng_tv_receiver_name);
			holder.chkBox = (CheckBox) convertView.findViewById(R.id.startup_mng_chbox);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}	

		BitmapManager.getInstance().setBitmap( mCtx, holder.appIcon, startup_app_names.get(position).getAppPackageName());
		holder.txtName.setText(startup_app_names.get(position).getAppName());
		// Receiver name is wrapped in brackets, e.g. "[BootReceiver]".
		holder.txtReceiverName.setText("[" + startup_app_names.get(position).getAppReceiverName() + "]");
		//Enable or disable checkbox depending if the device is rooted or not
		if(mIsRooted){ 
			holder.chkBox.setEnabled(true);
		}else{
			holder.chkBox.setEnabled(false);			
		}
		// Set on every bind so a recycled row shows this entry's flag, not the previous one's.
		holder.chkBox.setChecked(startup_app_names.get(position).isSelected());

		return convertView;
	}

	/**
	 * Get the List holded by the Adapter
	 *    
	 * @return The list of data
	 */
	public ArrayList<StartupMngEntry> getNames(){
		return this.startup_app_names;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		if(mIsRooted){

			//Enable or disable components, depending on current value
			if(startup_app_names.get(position).isSelected()){
				this.startup_app_names.get(position).setSelected(false);
				new StartupMngControlComponentState(mCtx,false,this.startup_app_names.get(position).getAppPackageName(),this.startup_app_names.get(position).getAppReceiverName()).execute(mCtx);
			}
			else{
				this.startup_app_names.get(position).setSelected(true);
				new StartupMngControlComponentState(mCtx,true,this.startup_app_names.get(position).getAppPackageName(),this.startup_app_names.get(position).getAppReceiverName()).execute(mCtx);
			}
			// The clicked row's checkbox is set directly here instead of by calling
			// notifyDataSetChanged.
			ViewHolder holder;

			// When no view is passed, a fresh row is inflated so the holder has a checkbox to set.
			if(v == null){

				holder = new ViewHolder();
				v = layoutInflater.inflate(R.layout.startup_mng_item_layout, null);
				holder.chkBox = (CheckBox) v.findViewById(R.id.startup_mng_chbox);
				v.setTag(holder);

			}else{
				holder = (ViewHolder) v.getTag();
			}

			holder.chkBox.setChecked(startup_app_names.get(position).isSelected());
		}else{

			SpannableString spanString = new SpannableString(mCtx.getResources().getString(R.string.startup_mng_nonrooted_device_msg));
			// Linkify.ALL marks web addresses, emails, phone numbers and map addresses found in
			// the message as links.
			Linkify.addLinks(spanString, Linkify.ALL);

			CustomAlertDialog alert = new CustomAlertDialog(mCtx,R.style.MyDialog);
			alert.setCancelable(true);
			alert.setInverseBackgroundForced(true);
			alert.setTitle(mCtx.getResources().getString(R.string.startup_mng)); 
			alert.setMessage(spanString);
			alert.setButton(DialogInterface.BUTTON_POSITIVE, mCtx.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The message view is looked up only after show(), once the dialog has built its
			// content; LinkMovementMethod then makes the linkified spans respond to taps.
			alert.show();
			((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());    
		}
	}

	/**
	 * Holds a row's views so recycled rows skip findViewById; onItemClick may build one holding
	 * only chkBox.
	 */
	static class ViewHolder{

		BlockingImageView appIcon;
		TextView txtName;
		TextView txtReceiverName;
		TextView txtPkgName;
		CheckBox chkBox;

	}
}

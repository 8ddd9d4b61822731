/*
 * Lists installed packages with icon, name, version, disabled state, total size and date, and lets
 * a tap start an uninstall. Rows come from mList, which a name filter replaces with a filtered
 * copy. The first filtering snapshots mList into mList_original, which from then on is the source
 * for every search and for removals reported through onPackageRemoved. Sorting, adds and tap
 * removals act on the shown list, and each change that alters it calls notifyDataSetChanged.
 */
package org.dralato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import helper.BitmapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.dralato.OnPackageRemovedListener;
import org.dralato.R;
import org.dralato.model.PkgInfo;
import org.dralato.ui.BlockingImageView;
import org.dralato.utils.PackagesSortByDateComparator;
import org.dralato.utils.PackagesSortByNameComparator;
import org.dralato.utils.PackagesSortBySizeComparator;
import org.dralato.utils.PackagesUtil;
import org.dralato.utils.Utils;

public class PackagesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener , Filterable, OnPackageRemovedListener {

	/**
	 * The list shown; public, and reassigned by publishResults, so a reference held from outside
	 * may go stale after a filter.
	 */
	public  ArrayList<PkgInfo> mList = new ArrayList<PkgInfo>();
	/**
	 * Unfiltered snapshot, null until the first filtering; after an empty query mList and this are
	 * the same object.
	 */
	private ArrayList<PkgInfo> mList_original = null;
	private  ArrayList<PkgInfo> mFilteredList = null;

	private LayoutInflater mInflater;
	private Context mContext;

	public PackagesAdapter(Context ctx){
		this.mInflater = LayoutInflater.from(ctx);
		this.mContext = ctx;
	}


	/**
	 * Appends to the shown list only; before the first filtering that list is also what the
	 * snapshot will copy.
	 */
	public void addItem(ArrayList<PkgInfo> item) { 
		mList.addAll(item);
		notifyDataSetChanged();
	} 

	/**
	 * Removes every element the list considers equal to one in item, from the shown list only.
	 */
	public void deleteItem(ArrayList<PkgInfo> item) {           
		mList.removeAll(item);
		notifyDataSetChanged();
	} 

	/**
	 * Adds to both the shown and the unfiltered list, so a new entry survives a later filter
	 * reset; once the filter is cleared the two are one list, which gets it once.
	 */
	public void addEntry(PkgInfo p){

		if(this.mList != null)
			this.mList.add(p);

		if(this.mList_original != null && this.mList_original != this.mList)
			this.mList_original.add(p);

		notifyDataSetChanged();
	}

	/**
	 * 0 sorts by name, 1 by size, 2 by date; any other value leaves the order as it is and does
	 * not notify.
	 */
	public void sort(int getSortType){
		if(this.mList != null){
			switch(getSortType){
				case 0:
					Collections.sort(mList,new PackagesSortByNameComparator() );
					notifyDataSetChanged();
					break;
				case 1:
					Collections.sort(mList,new PackagesSortBySizeComparator() );
					notifyDataSetChanged();
					break;
				case 2:
					Collections.sort(mList,new PackagesSortByDateComparator() );
					notifyDataSetChanged();
					break;
			}
		}
	}


	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){

			convertView = mInflater.inflate(R.layout.apps_list_item_rel, null);
			holder = new ViewHolder();
			holder.img_app_icon	 = (BlockingImageView)convertView.findViewById(R.id.img_app_icon);
			holder.tv_app_name   = (TextView)convertView.findViewById(R.id.tv_app_name);
			holder.tv_app_ver   = (TextView)convertView.findViewById(R.id.tv_app_ver);
			holder.tv_app_state   = (TextView)convertView.findViewById(R.id.tv_app_state);
			holder.tv_app_size   = (TextView)convertView.findViewById(R.id.tv_app_size);
			holder.tv_app_date   = (TextView)convertView.findViewById(R.id.tv_app_date);

			convertView.setTag(holder);
		}else{

			holder = (ViewHolder)convertView.getTag();

		}

		BitmapManager.getInstance().setBitmap( mContext, holder.img_app_icon, mList.get(position).pname);
		holder.tv_app_name.setText(mList.get(position).appname);
		holder.tv_app_ver.setText(String.format(mContext.getResources().getString(R.string.apps_version), mList.get(position).version));

		//shows if the app is enabled or not
		if(mList.get(position).enabled){
			// Both branches set visibility because rows are recycled: a row reused from a disabled
			// app would otherwise keep its state line.
			holder.tv_app_state.setVisibility(View.GONE);
		}else{
			holder.tv_app_state.setVisibility(View.VISIBLE);
			holder.tv_app_state.setText(
					String.format(mContext.getResources().getString(R.string.apps_state),
							mContext.getResources().getString(R.string.apps_state_disabled)));

		}
		holder.tv_app_date.setText(mList.get(position).appdate);
		// Size shown is the sum of code, data and cache sizes, e.g. 1000 + 500 + 24 gives 1524
		// passed to readableFileSize.
		holder.tv_app_size.setText(Utils.readableFileSize(mList.get(position).codeSize + mList.get(position).dataSize + mList.get(position).cacheSize));

		return convertView;
	}

	static class ViewHolder{
		BlockingImageView img_app_icon;
		TextView tv_app_name;
		TextView tv_app_ver;
		TextView tv_app_state;
		TextView tv_app_size;
		TextView tv_app_date;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		//uninstall app - displays the system uninstall dialog
		String app_name = mList.get(position).pname;
		// The row is removed from mList straight after the uninstall request, without waiting for
		// its outcome; the snapshot is pruned separately by onPackageRemoved.
		PackagesUtil pkgUtil = new PackagesUtil(mContext);
		pkgUtil.uninstallApp(app_name);

		this.mList.remove(position);
		notifyDataSetChanged();

	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on each call. Android runs performFiltering on a worker thread and
		// publishResults on the UI thread, which swaps mList.
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mList = (ArrayList<PkgInfo>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {  
				FilterResults results = new FilterResults();
				mFilteredList = new ArrayList<PkgInfo>();

				//We need to keep a backup for the original list 
				if(mList_original == null)
					mList_original = new ArrayList<PkgInfo>(mList);

				// An empty or null query returns the snapshot itself, not a copy, which is how
				// mList and mList_original become one list.
				if(constraint == null || constraint.length() == 0){

					results.count = mList_original.size();
					results.values = mList_original;

				}else{

					constraint = constraint.toString().toLowerCase(Locale.US);

					for(int i = 0; i < mList_original.size(); i++){

						// Each match is a field-by-field copy, so the filtered list holds new
						// PkgInfo objects rather than the snapshot's.
						PkgInfo entry = new PkgInfo(mContext);

						entry.appdate = mList_original.get(i).appdate;
						entry.appname = mList_original.get(i).appname;
						entry.cacheSize = mList_original.get(i).cacheSize;
						entry.code = mList_original.get(i).code;
						entry.codeSize = mList_original.get(i).codeSize;
						entry.dataSize = mList_original.get(i).dataSize;
						entry.enabled = mList_original.get(i).enabled;
						entry.getLaunchIntentForPackage = mList_original.get(i).getLaunchIntentForPackage;
						entry.icon_bmp = mList_original.get(i).icon_bmp;
						entry.pname = mList_original.get(i).pname;
						entry.version = mList_original.get(i).version;

						// Case-insensitive substring match on the app name: query "MAP" becomes
						// "map" and matches "City Maps".
						if(entry.appname.toString().toLowerCase(Locale.US).contains(constraint.toString()))    
							mFilteredList.add(entry);
					}
					results.count = mFilteredList.size();
					results.values = mFilteredList;
				}  
				return results;
			}
		};
		return filter;
	}


	@Override
	public void onPackageRemoved(String packageName) {
		// Only the snapshot is searched, and only the first entry with that package name is
		// removed; before any filtering there is no snapshot and nothing changes.
		if(this.mList_original != null){
			for(int i = 0; i < this.mList_original.size(); i++){
				if(this.mList_original.get(i).pname.equals(packageName)){
					this.mList_original.remove(i);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
}

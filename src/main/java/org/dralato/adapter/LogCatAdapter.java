package org.dralato.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dralato.R;

/**
 * LogCatAdapter - Custom list view adapter class for logcat entries.
 */

public class LogCatAdapter extends BaseAdapter{

	/**
	 * Backing list exposed through getLogcatLst(); the adapter reads it in place and never copies
	 * it.
	 */
	private List<String> logcatLst = new ArrayList<String>();
	private LayoutInflater lInflater;
	private SharedPreferences shared_prefs;

	public LogCatAdapter(Context ctx){
		this.lInflater = LayoutInflater.from(ctx);
		// The header color comes from the user's chosen level, not from each line, so every row
		// shares one color.
		this.shared_prefs = ctx.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return logcatLst.size();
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
			convertView = lInflater.inflate(R.layout.dmesg_row_layout, null);
			holder = new ViewHolder();
			holder.logcat_tv = (TextView) convertView.findViewById(R.id.dmesg_child_tv_content);
			convertView.setTag(holder);		
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		//We use regex to split each string on "):". The part before it becomes the colored, bold header
		String[] spl = logcatLst.get(position).split("[.*]*[\\s*]*(\\)\\:){1}", 2); 

		Spannable span = new SpannableString(spl[0] + "):");

		// Levels 4 and 5 share red; a stored value outside 0 to 6 leaves the header without a
		// color span.
		switch (shared_prefs.getInt("logcat_level_pref", 0)){

			case 0:
				span.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0 ,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 1:
				span.setSpan(new ForegroundColorSpan(Color.rgb(123, 104 ,238)), 0 ,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //MEDIUM_SLATE_BLUE
				break;

			case 2:
				span.setSpan(new ForegroundColorSpan(Color.YELLOW), 0 ,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				break;

			case 3:
				span.setSpan(new ForegroundColorSpan(Color.GREEN), 0 ,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 4:
				span.setSpan(new ForegroundColorSpan(Color.RED), 0 ,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 5:
				span.setSpan(new ForegroundColorSpan(Color.RED), 0 ,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 6:
				span.setSpan(new ForegroundColorSpan(Color.WHITE), 0 ,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
		}

		span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0, span.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// With no "):" in the line, spl has one element and the whole line shows twice, once as
		// header and once as body; a later "):" stays in the body.
		if(spl.length == 2)
			holder.logcat_tv.setText(TextUtils.concat(span, "\n\n", spl[1]));
		else if(spl.length == 1 )
			holder.logcat_tv.setText(TextUtils.concat(span,"\n\n", spl[0]));

		return convertView;
	}

	/**
	 * Get the List holded by the Adapter
	 *    
	 * @return The list of data
	 */
	public  List<String> getLogcatLst(){
		return this.logcatLst;
	}

	static class ViewHolder{
		TextView logcat_tv;
	}
}

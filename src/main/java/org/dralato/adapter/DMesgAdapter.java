/*
 * Feeds kernel log lines from a string list into a list view, one row per line, reusing inflated
 * rows through a holder kept in the view's tag. Callers fill the list through getDmesgList and
 * then notify the adapter. getView reads each line's first number as a log level, colors the
 * line's first three characters by that level, and bolds them when the line starts with "<".
 */
package org.dralato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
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
import org.dralato.utils.Utils;

/**
 * DmesgAdapter  - Custom list view adapter class
 * Sets text colors, styles etc.
 */
public class DMesgAdapter extends BaseAdapter {

	/**
	 * Backing list, handed out live by getDmesgList; its size is the row count.
	 */
	private List<String> dmesgList = new ArrayList<String>();
	private android.view.LayoutInflater lInflater;

	public DMesgAdapter(Context ctx){
		lInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return this.dmesgList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the line; callers read the text from getDmesgList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder;
		Spannable sp;
		// -2 matches no case below, so a line whose first number cannot be parsed gets no color.
		int log_level = -2;

		if (convertView == null){
			convertView = lInflater.inflate(R.layout.dmesg_row_layout, null);
			holder = new ViewHolder();
			holder.dmesg_tv = (TextView) convertView.findViewById(R.id.dmesg_child_tv_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		sp = new SpannableString(this.dmesgList.get(position));

		try{
			log_level = Integer.parseInt(Utils.findFirstNumber(this.dmesgList.get(position)));
		}catch(NumberFormatException e){
			e.printStackTrace();
		}

		// The length check keeps the span end of 3 inside the text. For a line "<3>disk error"
		// whose first number is 3, characters 0 to 2 turn red.
		if(sp.length() > 2 && Utils.isNumeric(Utils.findFirstNumber(this.dmesgList.get(position))))
			switch(log_level){
				case 0:
					sp.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //EMERGENCY
					break;
				case 1:
					sp.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //ALERT
					break;
				case 2:
					sp.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //CRITICAL
					break;
				case 3:
					sp.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //ERROR
					break;
				case 4:
					sp.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //WARNING
					break;
				case 5:
					sp.setSpan(new ForegroundColorSpan(Color.rgb(46, 139, 87)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //NOTICE - SEAGREEN
					break;
				case 6:
					sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //INFO
					break;
				case 7:
					sp.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //DEBUG - GRAY
					break;
			}	

		// Spans only reach the screen on this branch; other lines are set as plain text, so any
		// color chosen above is dropped.
		if(this.dmesgList.get(position).startsWith("<")){
			sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.dmesg_tv.setText(sp);
		}else 
			holder.dmesg_tv.setText(this.dmesgList.get(position));

		return convertView;

	}

	/**
	 * Get the List holded by the Adapter
	 * @return The list of data
	 */
	public  List<String> getDmesgList(){
		// Returns the adapter's own list, not a copy; changes show after notifyDataSetChanged.
		return this.dmesgList;
	}

	static class ViewHolder{
		TextView dmesg_tv;
	}

}

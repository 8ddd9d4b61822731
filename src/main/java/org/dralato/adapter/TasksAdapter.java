/*
 * Backs a task list view with TaskInfo rows. Callers fill the list returned by gettList, then
 * sort(index) reorders that same list in place with one of four comparators and tells the view to
 * redraw. getView binds each entry to a row: it inflates a row only when no recycled view is given
 * and caches the row's child views in a ViewHolder kept as the view's tag. getCount and gettList
 * are synchronized on the adapter, while sort and getView are not.
 */
package org.dralato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import helper.BitmapManager;

import java.util.ArrayList;
import java.util.Collections;

import org.dralato.R;
import org.dralato.model.TaskInfo;
import org.dralato.ui.BlockingImageView;
import org.dralato.utils.TasksSortByNameComparator;
import org.dralato.utils.TasksSortByPackageNameComparator;
import org.dralato.utils.TasksSortByPidComparator;
import org.dralato.utils.TasksSortBySizeComparator;

public class TasksAdapter extends BaseAdapter {

	private LayoutInflater tInflater;
	private Context mCtx;
	/**
	 * The reference never changes, so the view always reads this one list, which callers change
	 * through gettList.
	 */
	private final ArrayList<TaskInfo> tList = new ArrayList<TaskInfo>();

	/**
	 * Holds a row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		BlockingImageView img_task_icon;
		TextView txt_task_name, txt_task_pkgname, txt_task_mem, txt_avl_mem,
				txt_task_stat;
	}

	public TasksAdapter(Context ctx) {
		this.mCtx = ctx;
		this.tInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Index 0 sorts by name, 1 by size, 2 by package name and 3 by PID; any other value leaves
	 * both the order and the view unchanged.
	 */
	public void sort(int index) {
		if (tList != null) {
			switch (index) {
			case 0:
				Collections.sort(tList, new TasksSortByNameComparator());
				notifyDataSetChanged();
				break;
			case 1:
				Collections.sort(tList, new TasksSortBySizeComparator());
				notifyDataSetChanged();
				break;
			case 2:
				Collections.sort(tList, new TasksSortByPackageNameComparator());
				notifyDataSetChanged();
				break;
			case 3:
				Collections.sort(tList, new TasksSortByPidComparator());
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public synchronized int getCount() {
		return tList.size();
	}

	/**
	 * Returns the position itself, not the TaskInfo, so callers that need the data must index
	 * gettList.
	 */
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

		if (convertView == null) {
			// Inflated with no parent, then its child views are cached in a new holder stored as
			// the tag.
			convertView = tInflater.inflate(R.layout.tasks_list_item, null);
			holder = new ViewHolder();
			holder.img_task_icon = (BlockingImageView) convertView
					.findViewById(R.id.tasks_img_icon);
			holder.txt_task_name = (TextView) convertView
					.findViewById(R.id.tasks_txt_name);
			holder.txt_task_pkgname = (TextView) convertView
					.findViewById(R.id.tasks_txt_pkgname);
			holder.txt_task_mem = (TextView) convertView
					.findViewById(R.id.tasks_txt_mem);
			holder.txt_task_stat = (TextView) convertView
					.findViewById(R.id.tasks_txt_status);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the row with whatever a recycled view last showed.
		if (tList.get(position) != null) {

			holder.txt_task_name
					.setText(tList.get(position).taskname);

			// taskpkgname may hold several package names joined by ";", and only the first one
			// picks the icon: "a;b" gives the icon of "a" and the text "[a]\n[b]".
			String[] taskpkgname = tList.get(position).taskpkgname.split(";");

			StringBuilder strB = new StringBuilder();

			for (int i = 0; i < taskpkgname.length; i++) {
				if (i == 0) {
					BitmapManager.getInstance().setBitmap(mCtx,
							holder.img_task_icon, taskpkgname[i]);
				}

				// The last name gets no trailing newline, so the text ends without a blank line.
				if (i == taskpkgname.length - 1) {
					strB.append("[" + taskpkgname[i] + "]");
				} else if (i != taskpkgname.length) {
					strB.append("[" + taskpkgname[i] + "]" + "\n");
				}

			}

			holder.txt_task_pkgname.setText(strB.toString());

			holder.txt_task_mem.setText(tList.get(position).taskmem + " "
					+ mCtx.getResources().getString(R.string.value_MB));

			// Shown as status, a colon, then the PID.
			holder.txt_task_stat
					.setText(tList.get(position).taskstatus
							+ ":"
							+ tList.get(position).taskPID);

			// The name is drawn green when the task has no bitmap and light gray when it has one.
			if (tList.get(position).taskicon_bmp == null) {
				holder.txt_task_name.setTextColor(mCtx.getResources()
						.getColor(R.color.ui_greeny_color));
			} else {
				holder.txt_task_name.setTextColor(Color.LTGRAY);
			}
		}

		return convertView;
	}

	/**
	 * Hands out the live list, not a copy, so changes show only after notifyDataSetChanged or
	 * sort.
	 */
	public synchronized ArrayList<TaskInfo> gettList() {
		return tList;
	}

}

/*
 * Shows every entry of SystemInfoDataHolder.SECTIONS as a multiple-choice list and keeps an int
 * array that mirrors which rows are checked. A checked row's slot holds that row's own index, and
 * an unchecked row's slot holds -1. All rows start checked. The select-all and deselect-all menu
 * items rewrite both the list and the array, and each tap updates the array from the list's
 * checked positions. The Next button passes the array to ExportInfo, which exports each
 * non-negative value as a section.
 */
package org.dralato;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import org.dralato.model.SystemInfoDataHolder;

/**
 * Presents the user with a choice of sections which the information will be gotten from to set up the
 * export and transfers the data with which to search for information to the actual ExportInfo activity.
 *
 */

public class ExportSections extends BaseActionBarActivity {
	/**
	 * Extra key under which the int array is passed to ExportInfo; both activities read the key
	 * from this constant.
	 */
	public static final String ARRAY_OF_CHECKED_ITEMS = "export_sections_int[]_pos";
	private ListView lv_sections;
	private Button bt_next;
	
	/**
	 * One slot per list row. For example, with rows 0 to 3 and row 2 unchecked, it holds 0, 1, -1,
	 * 3.
	 */
	private int[] checked_items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_sections);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    setTitle(getTitle() + getResources().getString(R.string.dash_divider) + 
	    		getResources().getString(R.string.export_export_sec_title));
	    
		lv_sections = (ListView)findViewById(R.id.lv_export_sections);
		bt_next = (Button)findViewById(R.id.bt_export_sections_next);
		
		lv_sections.setAdapter(new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_multiple_choice, SystemInfoDataHolder.SECTIONS));
		
		lv_sections.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_sections.setClickable(true);
		
		// initialize a new array with as many elements in it as there are items in the ListView and then
		// "check" all of them by default
		checked_items = new int[lv_sections.getAdapter().getCount()];
		selectAll();
		
		// Every row view added to the list gets the custom check-mark drawable; the cast relies on
		// the multiple-choice row layout being a CheckedTextView.
		lv_sections.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {	
			@Override
			public void onChildViewRemoved(View parent, View child) {  }
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				((CheckedTextView)child).setCheckMarkDrawable(R.drawable.ui_custom_checkbox_state);
			}
		});
		
		lv_sections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The sparse array holds only the positions it has recorded. Each recorded
				// position rewrites its slot as its own index or -1, and positions it does not
				// hold keep their last value.
				SparseBooleanArray array = lv_sections.getCheckedItemPositions();
				for(int i = 0; i < array.size(); i++)
				{
					if(array.valueAt(i))
						checked_items[array.keyAt(i)] = array.keyAt(i);
					else checked_items[array.keyAt(i)] = -1;
				}
			}
		});
	
		bt_next.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ExportSections.this, ExportInfo.class);
				i.putExtra(ARRAY_OF_CHECKED_ITEMS, checked_items);
				startActivity(i);
				
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_export_sections, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch(item.getItemId())
		{
			case android.R.id.home: 		this.finish(); break;
			
			case R.id.select_all:			selectAll(); break;
			case R.id.deselect_all:			deselectAll(); break;
			
			default: break;
		}
		
		return true;
	}
	
    /**
     * Sets the array and the list's check state together; onCreate calls it only after
     * checked_items has been allocated, which it needs.
     */
    private void selectAll()
    {
    	for(int i = 0; i < checked_items.length; i++)
    	{
    		checked_items[i] = i;
    		lv_sections.setItemChecked(i, true);
    	}
    }
    
    /**
     * Mirror of selectAll: every slot becomes -1 and every row is unchecked, so ExportInfo would
     * receive no sections.
     */
    private void deselectAll()
    {
    	for(int i = 0; i < checked_items.length; i++)
    	{
    		checked_items[i] = -1;
    		lv_sections.setItemChecked(i, false);
    	}
    }
}

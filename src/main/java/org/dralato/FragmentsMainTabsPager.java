/*
 * Main screen that hosts five fragments as action-bar tabs, backed by a ViewPager through
 * TabsAdapter. In onCreate it adds the tabs in a fixed order and switches the action bar to tab
 * navigation. It then picks the starting tab: first the index stored through
 * SharedPreferencesManager if the save-last-tab setting is on, then the position from the saved
 * instance state when the activity is recreated, which overrides the first. onStop stores the
 * current tab index for the next launch, and onSaveInstanceState stores it for recreation.
 */
package org.dralato;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import helper.SharedPreferencesManager;

import org.dralato.adapter.TabsAdapter;
import org.dralato.fragments.ApplicationManager;
import org.dralato.fragments.Board;
import org.dralato.fragments.StartupManager;
import org.dralato.fragments.SysInfo;
import org.dralato.fragments.Tasks;

/**
 * Holds the views of the fragments which will be displayed.
 *
 */

public class FragmentsMainTabsPager extends BaseActionBarActivity
{    
	ViewPager mViewPager;
    TabsAdapter mTabsAdapter;
    /**
     * prefs reads the user's settings, while shared_prefs stores and returns the last tab index
     * under its own key.
     */
    SharedPreferences prefs;
    SharedPreferencesManager shared_prefs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.fragments_main_tab_pager);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        shared_prefs = new SharedPreferencesManager(this);
        
        mViewPager = (ViewPager)findViewById(R.id.pager);
       
        mTabsAdapter = new TabsAdapter(this, getSupportActionBar(), mViewPager);
        // The order in which tabs are added fixes the indices that are stored: 0 is system, 1 is
        // tasks, 2 is apps, 3 is the startup manager and 4 is the board.
        mTabsAdapter.addTab(getSupportActionBar().newTab().setText(getResources().getString(R.string.system_name)), 
        		SysInfo.newInstance("sysinfo"), null);      

        mTabsAdapter.addTab(getSupportActionBar().newTab().setText(getResources().getString(R.string.tasks_name)), 
        		Tasks.newInstance("tasks"), null);   
        
        mTabsAdapter.addTab(getSupportActionBar().newTab().setText(getResources().getString(R.string.apps_name)), 
        		ApplicationManager.newInstance("apps"), null);   

        mTabsAdapter.addTab(getSupportActionBar().newTab().setText(getResources().getString(R.string.startup_mng)), 
        		StartupManager.newInstance("startupmng"), null); 

        mTabsAdapter.addTab(getSupportActionBar().newTab().setText(getResources().getString(R.string.board_name)), 
        		new Board(), null); 

        // setting the offscreen page limit to the amount of added fragments keeps all of them in memory,
        // so they are preserved instead of recreated each time the user returns to a previous tab
        mViewPager.setOffscreenPageLimit(mTabsAdapter.getCount());
         
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
              
        // The setting counts as on when it has never been set, and a missing stored index falls
        // back to 0, the first tab.
        if(prefs.getBoolean(getResources().getString(R.string.general_save_last_tab), true))
        	getSupportActionBar().
        	setSelectedNavigationItem(shared_prefs.getPrefs().getInt("general_save_last_tab_index", 0));
        
        // This runs after the preference restore, so a recreated activity returns to the tab it
        // was showing rather than the stored one.
        if (savedInstanceState != null) 
            getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt("tabPos"));  
    }
    
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
      
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // Key tabPos pairs with the read in onCreate; the value is the position of the selected
        // tab.
        outState.putInt("tabPos", getSupportActionBar().getSelectedTab().getPosition());
    }
        
    @Override
    protected void onStop() 
    {
    	// this will save the last selected tab's index and use it to set the tab to that position if the user
    	// has got this preference enabled
    	if(prefs.getBoolean(getResources().getString(R.string.general_save_last_tab), true))
    		shared_prefs.savePreferences("general_save_last_tab_index", 
    				getSupportActionBar().getSelectedNavigationIndex());
    	
    	// The index is saved before super.onStop(), on every stop, and only while the
    	// save-last-tab setting is on.
    	super.onStop();
    }
}

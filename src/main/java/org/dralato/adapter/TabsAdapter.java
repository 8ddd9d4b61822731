package org.dralato.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;

import org.dralato.fragments.FragmentStateKeeperLifecycle;

/**
 * Backs the main screen's ViewPager with one fragment per action-bar tab and keeps the two in
 * step: a tab click moves the pager and a swipe selects the tab. On a page change the fragment
 * left gets onPauseFragment and the one shown gets onResumeFragment.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener {
	private final ActionBar mActionBar;
	private final ViewPager mViewPager;
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private int mCurrentPosition = 0;

	public TabsAdapter(FragmentActivity activity, ActionBar actionBar, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mActionBar = actionBar;
		mViewPager = pager;
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Adds a tab with its fragment; args, when given, become the fragment's arguments.
	 */
	public void addTab(ActionBar.Tab tab, Fragment fragment, Bundle args) {
		if (args != null)
			fragment.setArguments(args);
		tab.setTabListener(this);
		mFragments.add(fragment);
		mActionBar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public void onPageSelected(int position) {
		mActionBar.setSelectedNavigationItem(position);
		if (position == mCurrentPosition)
			return;
		Fragment left = mFragments.get(mCurrentPosition);
		mCurrentPosition = position;
		if (left instanceof FragmentStateKeeperLifecycle)
			((FragmentStateKeeperLifecycle) left).onPauseFragment();
		if (mFragments.get(position) instanceof FragmentStateKeeperLifecycle)
			((FragmentStateKeeperLifecycle) mFragments.get(position)).onResumeFragment();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}

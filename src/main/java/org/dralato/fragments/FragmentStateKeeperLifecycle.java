/*
 * Two no-argument hooks; FragmentStateKeeper implements them with empty bodies.
 */
package org.dralato.fragments;

//Callbacks for fragments being paused or resumed
public interface FragmentStateKeeperLifecycle {
	public void onPauseFragment();
	public void onResumeFragment();
}

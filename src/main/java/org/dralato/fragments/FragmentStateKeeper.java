/*
 * Fragment whose factory stores the given message under the "msg" argument key. Both lifecycle
 * callbacks are empty, and the no-argument constructor lets the framework re-create it.
 */
package org.dralato.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentStateKeeper extends Fragment implements
FragmentStateKeeperLifecycle  {  

	public static Fragment newInstance(String mes) {
		FragmentStateKeeper fr = new FragmentStateKeeper();
		Bundle bundle = new Bundle();
		bundle.putString("msg", mes);
		fr.setArguments(bundle);
		return fr;
	}

	public FragmentStateKeeper() {
	}

	@Override
	public void onPauseFragment() {

	}

	@Override
	public void onResumeFragment() {

	}  
}

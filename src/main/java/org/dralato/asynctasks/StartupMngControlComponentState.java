/*
 * Enables or disables one component of a package in the background and reports the outcome with a
 * toast. onPreExecute shows a progress dialog, doInBackground calls controlComponentState and
 * keeps its boolean result, and onPostExecute picks an enabled, disabled or error message naming
 * the component before closing the dialog. The helper is released within doInBackground, since the
 * reporting step never uses it.
 */
package org.dralato.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import helper.SystemFunctionsHolder;

import org.dralato.R;

/***
 * This class enable/disable a component
 * **/
public class StartupMngControlComponentState extends
		AsyncTask<Context, Integer, Void> {

	private SystemFunctionsHolder sysf;
	private Context mCtx;
	private String mComponentName, mPackageName;
	private boolean mEnable;
	private ProgressDialog prgDlg;
	/**
	 * Written on the background thread and read only in onPostExecute, after doInBackground has
	 * returned.
	 */
	private boolean mOperationSuccessfulStatus;

	public StartupMngControlComponentState(Context ctx, boolean enable,
			String pkg, String component) {
		mCtx = ctx;
		mPackageName = pkg;
		mComponentName = component;
		mEnable = enable;
	}

	@Override
	protected void onPreExecute() {
		prgDlg = new ProgressDialog(mCtx);
		prgDlg.setMessage(mCtx.getResources().getString(
				R.string.oper_changing_component_state));
		prgDlg.setIndeterminate(true);
		prgDlg.show();
	}

	@Override
	protected Void doInBackground(Context... arg0) {

		sysf = new SystemFunctionsHolder(mCtx);
		// The arguments go in the order flag, package, component, which matches the constructor's
		// order after the context.
		mOperationSuccessfulStatus = sysf.controlComponentState(mEnable,
				mPackageName, mComponentName);

		sysf = null;

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (mOperationSuccessfulStatus) {
			if (mEnable) {
				Toast.makeText(
						mCtx,
						String.format(mCtx.getResources().getString(
								R.string.startup_mng_state_component_enabled),
								mComponentName), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						mCtx,
						String.format(mCtx.getResources().getString(
								R.string.startup_mng_state_component_disabled),
								mComponentName), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Every failure gets the same long toast, with no root check.
			Toast.makeText(
					mCtx,
					String.format(mCtx.getResources().getString(
							R.string.startup_mng_state_error_msg),
							mComponentName), Toast.LENGTH_LONG).show();
		}

		// A failing dismiss is printed instead of thrown.
		if (prgDlg.isShowing()) {
			try {
				prgDlg.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

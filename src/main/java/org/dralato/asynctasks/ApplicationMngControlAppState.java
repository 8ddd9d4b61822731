/*
 * Enables or disables an application package off the UI thread. onPreExecute shows a progress
 * dialog that cannot be cancelled, doInBackground calls controlApplicationState with the package
 * name and keeps the boolean result, and onPostExecute reports it. On success it sets the enabled
 * flag of the matching PkgInfo in the PackagesAdapter behind uninstall_ListView inside the given
 * layout, then shows a toast. On failure, isRoot on the same helper picks the message, so the
 * helper is released only after that check.
 */
package org.dralato.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import helper.SystemFunctionsHolder;

import org.dralato.R;
import org.dralato.adapter.PackagesAdapter;
import org.dralato.model.PkgInfo;

/***
 * This class is used to enable or disable an application package.
 * **/
public class ApplicationMngControlAppState extends
		AsyncTask<Context, Integer, Void> {

	private SystemFunctionsHolder sysf;
	private Context mContext;
	private ProgressDialog prgDlg;
	private PkgInfo mPkgInfo;
	private boolean mEnable;
	private RelativeLayout mRelLayout;
	/**
	 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private boolean mOperationSuccessfulStatus;

	public ApplicationMngControlAppState(Context ctx, boolean enable,
			PkgInfo pkgInfo, RelativeLayout lay) {
		mContext = ctx;
		mEnable = enable;
		mPkgInfo = pkgInfo;
		mRelLayout = lay;
	}

	@Override
	protected void onPreExecute() {
		prgDlg = new ProgressDialog(mContext);
		prgDlg.setMessage(mContext.getResources().getString(
				R.string.apps_state_changing_msg));
		prgDlg.setIndeterminate(true);
		// The user cannot dismiss the dialog before the result arrives.
		prgDlg.setCancelable(false);
		prgDlg.show();
	}

	@Override
	protected Void doInBackground(Context... arg0) {

		// The Context arguments passed to execute are ignored, and the constructor's context is
		// used instead.
		sysf = new SystemFunctionsHolder(mContext);
		mOperationSuccessfulStatus = sysf.controlApplicationState(mEnable,
				mPkgInfo.pname);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// indexOf goes by PkgInfo equality, so if the adapter's list no longer holds this item,
		// only the toast is shown.
		if (mOperationSuccessfulStatus) {

			// Update the enabled flag of the matching item in the adapter's
			// list
			if (((PackagesAdapter) ((ListView) mRelLayout
					.findViewById(R.id.uninstall_ListView)).getAdapter()).mList
					.indexOf(mPkgInfo) != -1) {

				((PackagesAdapter) ((ListView) mRelLayout
						.findViewById(R.id.uninstall_ListView)).getAdapter()).mList
						.get(
								((PackagesAdapter) ((ListView) mRelLayout
										.findViewById(R.id.uninstall_ListView))
										.getAdapter()).mList.indexOf(mPkgInfo)).enabled = mEnable;

				((PackagesAdapter) ((ListView) mRelLayout
						.findViewById(R.id.uninstall_ListView)).getAdapter())
						.notifyDataSetChanged();
			}

			if (mEnable) {
				Toast.makeText(
						mContext,
						String.format(mContext.getResources().getString(
								R.string.apps_state_component_enabled),
								mPkgInfo.pname), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						mContext,
						String.format(mContext.getResources().getString(
								R.string.apps_state_component_disabled),
								mPkgInfo.pname), Toast.LENGTH_SHORT).show();
			}
		} else {
			// With root, the failure is reported with the app name; without root, a generic
			// not-rooted message is shown.
			if (sysf.isRoot()) {
				Toast.makeText(
						mContext,
						String.format(mContext.getResources().getString(
								R.string.apps_state_error_msg),
								mPkgInfo.appname), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.oper_could_not_be_performed_not_rooted),
						Toast.LENGTH_LONG).show();
			}
		}

		if (sysf != null) {
			sysf = null;
		}

		// Any exception from dismiss is printed, not thrown, so the task still ends quietly.
		if (prgDlg.isShowing()) {
			try {
				prgDlg.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

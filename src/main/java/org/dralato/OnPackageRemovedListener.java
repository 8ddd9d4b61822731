package org.dralato;

/**
 * Listener for getting info about the package removed.
 * 
 *
 */
public interface OnPackageRemovedListener {

	/**
	 * Returns info about package which was uninstalled.
	 * @param packageName - name of the package that was uninstalled
	 */
	public void onPackageRemoved(final String packageName);
}

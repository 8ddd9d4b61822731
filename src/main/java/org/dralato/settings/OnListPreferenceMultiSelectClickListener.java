package org.dralato.settings;

/**
 * Lets a multi-select list preference report which dialog button was pressed and the checked state
 * of every entry.
 */
public interface OnListPreferenceMultiSelectClickListener {
	
	
	/**
	 * Callback for when the dialog is clicked.
	 * 
	 * @param which
	 *            which button that was clicked
	 * @param mClickedDialogEntryIndices
	 *            array of boolean indicating clicked items
	 */
	public void onClick (int which, boolean[] mClickedDialogEntryIndices);

}

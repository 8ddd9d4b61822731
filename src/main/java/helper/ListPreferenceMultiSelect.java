package helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import org.dralato.settings.OnListPreferenceMultiSelectClickListener;

/**
 * List preference whose dialog lets several entries be checked; the dialog's buttons and the
 * checked entries go to an OnListPreferenceMultiSelectClickListener, which stores the result.
 */
public class ListPreferenceMultiSelect extends ListPreference {
	/** Separates the values of one stored multi-select value. */
	public static final String SEPARATOR = "|";
	private boolean[] mClickedDialogEntryIndices;
	private OnListPreferenceMultiSelectClickListener mListener;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnListPreferenceMultiSelectClickListener(OnListPreferenceMultiSelectClickListener listener) {
		mListener = listener;
	}

	/**
	 * @return the values of a stored multi-select value, or null when nothing is stored
	 */
	public static String[] parseStoredValue(CharSequence val) {
		if (val == null || "".equals(val.toString()))
			return null;
		return val.toString().split(java.util.regex.Pattern.quote(SEPARATOR));
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		mClickedDialogEntryIndices = new boolean[getEntries().length];
		builder.setMultiChoiceItems(getEntries(), mClickedDialogEntryIndices,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mClickedDialogEntryIndices[which] = isChecked;
					}
				});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if (mListener != null)
			mListener.onClick(which, mClickedDialogEntryIndices);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// the listener stores the choice; nothing is persisted under this preference's own key
	}
}

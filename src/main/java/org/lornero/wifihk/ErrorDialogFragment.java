/*
 * Keeps a Dialog built elsewhere and returns it when the fragment framework asks for one, so a
 * prebuilt dialog can be shown as a DialogFragment.
 */
package org.lornero.wifihk;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

	public static final String FragmentTag = "ErrorDialogFragment";

	private Dialog mDialog = null;

	public void setDialog(Dialog dialog) {
		this.mDialog = dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return this.mDialog;
	}
}

/*
 * Stand-in for the inmite dialogs library (eu.inmite.android.lib.dialogs), written from the app's
 * callers: receives the button taps of a SimpleDialogFragment with the dialog's request code. Some
 * callers have no neutral button, so that one has an empty default.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);

	default void onNeutralButtonClicked(int requestCode) {
	}
}

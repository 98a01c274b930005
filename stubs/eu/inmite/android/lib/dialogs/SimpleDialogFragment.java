/*
 * Stand-in for the inmite dialogs library (eu.inmite.android.lib.dialogs), written from the app's
 * callers: a message dialog built with createBuilder(...).setX(...).show(). A tapped button is
 * reported to the target fragment (with its target request code) when it listens, else to the
 * activity (with the builder's request code), then the dialog closes.
 */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive";
	private static final String ARG_NEGATIVE = "negative";
	private static final String ARG_REQUEST_CODE = "request_code";

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (args.containsKey(ARG_TITLE)) {
			builder.setTitle(args.getCharSequence(ARG_TITLE));
		}
		if (args.containsKey(ARG_MESSAGE)) {
			builder.setMessage(args.getCharSequence(ARG_MESSAGE));
		}
		if (args.containsKey(ARG_POSITIVE)) {
			builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(getRequestCode());
					}
					dismiss();
				}
			});
		}
		if (args.containsKey(ARG_NEGATIVE)) {
			builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(getRequestCode());
					}
					dismiss();
				}
			});
		}
		return builder.create();
	}

	private ISimpleDialogListener getListener() {
		Fragment target = getTargetFragment();
		if (target instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) target;
		}
		if (getActivity() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getActivity();
		}
		return null;
	}

	private int getRequestCode() {
		return getTargetFragment() != null ? getTargetRequestCode() : getArguments().getInt(ARG_REQUEST_CODE);
	}

	public static class SimpleDialogBuilder {
		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private final Bundle mArgs = new Bundle();
		private Fragment mTargetFragment;
		private int mTargetRequestCode;

		SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(int titleResId) {
			mArgs.putCharSequence(ARG_TITLE, mContext.getText(titleResId));
			return this;
		}

		public SimpleDialogBuilder setMessage(int messageResId) {
			mArgs.putCharSequence(ARG_MESSAGE, mContext.getText(messageResId));
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textResId) {
			mArgs.putCharSequence(ARG_POSITIVE, mContext.getText(textResId));
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textResId) {
			mArgs.putCharSequence(ARG_NEGATIVE, mContext.getText(textResId));
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			mArgs.putInt(ARG_REQUEST_CODE, requestCode);
			return this;
		}

		public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
			mTargetFragment = fragment;
			mTargetRequestCode = requestCode;
			return this;
		}

		public DialogFragment show() {
			SimpleDialogFragment dialog = new SimpleDialogFragment();
			dialog.setArguments(mArgs);
			if (mTargetFragment != null) {
				dialog.setTargetFragment(mTargetFragment, mTargetRequestCode);
			}
			dialog.show(mFragmentManager, "simple_dialog");
			return dialog;
		}
	}
}

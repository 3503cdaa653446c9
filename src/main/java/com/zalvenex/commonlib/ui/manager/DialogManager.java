package com.zalvenex.commonlib.ui.manager;

import android.content.Context;
import android.os.Handler;

import com.zalvenex.commonlib.ui.widget.CustomProgressDialog;

/**
 * Keeps a single shared progress dialog, so only one can be shown at a time.
 */
public class DialogManager {

	private CustomProgressDialog customProgressDialog;

	private static DialogManager mIntance;

	public static DialogManager getIntance() {
		if (mIntance == null) {
			mIntance = new DialogManager();
		}
		return mIntance;
	}

	private DialogManager() {

	}

	public void showProgressDialog(Context context, String content) {
		// Only the first call builds the dialog. Later calls reuse it with its original context
		// and text until dismissal clears the field.
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(context, content);
		}
		customProgressDialog.show();
	}

	public void showProgressDialog(Context context) {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(context);
		}
		customProgressDialog.show();
	}

	public void dimissDialog() {
		// Dismissal runs 500 ms later on the calling thread's looper. Nulling the field lets the
		// next show build a new dialog.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (customProgressDialog != null) {
					customProgressDialog.dismiss();
					customProgressDialog = null;
				}
			}
		}, 500);
	}
}

package com.zalvenex.commonlib.ui.manager;

import android.content.Context;
import android.os.Handler;

import com.zalvenex.commonlib.ui.widget.CustomProgressDialog;

/**
 * Keeps a single shared progress dialog, so only one can be shown at a time.
 */
public class DialogManager {

	private CustomProgressDialog customProgressDialog;

	private Context dialogContext;

	private Handler dismissHandler;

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
		// Only the first call builds the dialog. Later calls with the same context reuse it with
		// its original text until dismissal clears the field; a new context gets a new dialog.
		cancelDismissAndDropOther(context);
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(context, content);
			dialogContext = context;
		}
		customProgressDialog.show();
	}

	public void showProgressDialog(Context context) {
		cancelDismissAndDropOther(context);
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(context);
			dialogContext = context;
		}
		customProgressDialog.show();
	}

	// A pending delayed dismissal is cancelled, and a dialog built for another context is dropped.
	private void cancelDismissAndDropOther(Context context) {
		if (dismissHandler != null) {
			dismissHandler.removeCallbacksAndMessages(null);
		}
		if (customProgressDialog != null && dialogContext != context) {
			if (customProgressDialog.getWindow().getDecorView().getWindowToken() != null) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	public void dimissDialog() {
		// Dismissal runs 500 ms later on the looper of the thread that first called this; a show in
		// the meantime cancels it. Nulling the field lets the next show build a new dialog.
		if (dismissHandler == null) {
			dismissHandler = new Handler();
		}
		dismissHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (customProgressDialog != null) {
					customProgressDialog.dismiss();
					customProgressDialog = null;
					dialogContext = null;
				}
			}
		}, 500);
	}
}

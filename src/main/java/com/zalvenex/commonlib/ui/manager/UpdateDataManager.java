/*
 * Keeps at most one UpdateDataListener in a lazily built singleton. Registering replaces any
 * earlier listener, and startUpdateDate calls updateData on the caller's thread, or does nothing
 * when none is registered.
 */
package com.zalvenex.commonlib.ui.manager;

public class UpdateDataManager {

	private UpdateDataListener updateDataListener;

	private static UpdateDataManager mIntance;

	public interface UpdateDataListener {
		public void updateData();
	}

	public static UpdateDataManager getIntance() {
		if (mIntance == null) {
			synchronized (UpdateDataManager.class) {
				if (mIntance == null) {
					mIntance = new UpdateDataManager();
				}
			}
		}
		return mIntance;
	}

	public void regiestUpdateDataListener(UpdateDataListener updateDataListener) {
		this.updateDataListener = updateDataListener;
	}

	public void unregiestUpdateDataListener() {
		updateDataListener = null;
	}

	public void startUpdateDate() {
		if (updateDataListener != null) {
			updateDataListener.updateData();
		}
	}
}

package com.zalvenex.commonlib.ui.manager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Uploads files one at a time in list order. Each save callback starts the next, and the listener
 * receives all URLs at the end, or null once an upload fails.
 */
public class UploadManager {
	private static UploadManager mInstance;

	private LinkedList<AVFile> avFiles = new LinkedList<AVFile>();

	private List<String> finishedFileUrl = new ArrayList<String>();

	private UploadFinishListener uploadFinishListener;

	private int batchId;

	private UploadManager() {

	}

	public static UploadManager getInstance() {
		if (mInstance == null) {
			synchronized (UploadManager.class) {
				if (mInstance == null) {
					mInstance = new UploadManager();
				}
			}
		}
		return mInstance;
	}

	public void setAvFiles(LinkedList<AVFile> avFiles, UploadFinishListener uploadFinishListener) {
		// A null list or more than nine files returns silently, without calling the listener.
		if (avFiles == null || avFiles.size() > 9) {
			return;
		}
		this.uploadFinishListener = uploadFinishListener;
		batchId++;

		if (!this.avFiles.isEmpty()) {
			this.avFiles.clear();
		}

		if (!finishedFileUrl.isEmpty()) {
			finishedFileUrl.clear();
		}
		// The caller's list is adopted, not copied, and it is emptied as uploads proceed.
		this.avFiles = avFiles;

		uploadFile();
	}

	private void uploadFile() {

		if (!avFiles.isEmpty()) {
			final AVFile avFile = avFiles.removeFirst();
			final int currentBatch = batchId;

			avFile.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (currentBatch != batchId) {
						return;
					}
					// A failed upload ends the batch; otherwise the result has one entry per file,
					// in upload order.
					if (e != null) {
						if (uploadFinishListener != null) {
							uploadFinishListener.loadFinish(null);
						}
						return;
					}
					finishedFileUrl.add(avFile.getUrl());
					uploadFile();
				}
			});
		} else {
			if (uploadFinishListener != null) {
				uploadFinishListener.loadFinish(finishedFileUrl);
			}
		}

	}

	public interface UploadFinishListener {
		void loadFinish(List<String> finishedFile);
	}
}

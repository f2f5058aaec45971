/*
 * Downloads a URL on the worker thread into the Melvafen folder of external storage, copying the
 * stream in 8 KB chunks. On the UI thread the listener then receives the absolute path, or null on
 * failure, with task number 0. The listener has to be set before the task finishes.
 */
package com.melvafen.pack0.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.melvafen.pack0.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads url to <external storage>/Melvafen/<fileName>, then hands the file path to the
 * listener (null when the download failed).
 */
public class UrlImageDownloadAsyncTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "UrlImageDownloadAsyncTask";

	private Context asynContext;
	private String mStrUrl, mStrFileName;

	private AsyncTaskCompleteListener listener;

	public UrlImageDownloadAsyncTask(Context mContext, String url, String fileName) {
		asynContext = mContext;
		mStrUrl = url;
		mStrFileName = fileName;
	}

	public void setOnResultsListener(AsyncTaskCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		File mDir = new File(Environment.getExternalStorageDirectory(), "Melvafen");
		// The result of mkdirs is not checked, and a folder that already exists is fine. If the
		// folder cannot be made, the FileOutputStream below throws and the task returns null.
		mDir.mkdirs();
		File mFile = new File(mDir, mStrFileName);
		try {
			// Any failure while opening or copying is logged and turns the result into null, which
			// the listener receives like a success.
			InputStream in = new URL(mStrUrl).openStream();
			OutputStream out = new FileOutputStream(mFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			return mFile.getAbsolutePath();
		} catch (Exception e) {
			Logger.logger(TAG, "download failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			listener.onResultsSucceeded(result, 0);
		} catch (Exception e) {
			// This toast appears when no listener was set, or when the listener itself throws.
			Toast.makeText(asynContext, "Please set a listner for asyntask", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}

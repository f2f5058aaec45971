/*
 * Uploads a bitmap with its form fields to a URL off the UI thread and passes the reply string to
 * a listener. doInBackground calls Utilities.uploadImage with the keys and values given to the
 * constructor. onPostExecute then checks the connection and calls onResultsSucceeded. Set the
 * listener before execute.
 */
package com.melvafen.pack0.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvafen.pack0.utilities.Utilities;

import java.util.ArrayList;

import org.apache.http.entity.mime.content.StringBody;

public class ImageUploadAsyncTask extends AsyncTask<String, Void, String> {

	private String responce;
	private Context asynContext;

	private String imageUrl,imageName;

	private AsyncTaskCompleteListener listener;

	private Bitmap bitmap;
	private ArrayList<StringBody> imageUploadValues;
	private ArrayList<String> imageUploadkeys;

	/**
	 * Nothing in this class assigns AsyncTaskNo, so the listener receives its default of 0.
	 */
	private int AsyncTaskNo;

	public ImageUploadAsyncTask(Context mContext, Bitmap bitmap, ArrayList<StringBody> imageUploadValues,ArrayList<String> imageUploadkeys, String imageUrl,String imageName) {
		
		asynContext = mContext;
		this.bitmap = bitmap;
		this.imageUploadValues = imageUploadValues;
		this.imageUploadkeys = imageUploadkeys;
		
		this.imageName=imageName;
		this.imageUrl = imageUrl;
	}

	
	public void setOnResultsListener(AsyncTaskCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
}

	/* Uploads the bitmap with its form fields to imageUrl */
	@Override
	protected String doInBackground(String... args) {

		responce = Utilities.uploadImage(bitmap,imageName,imageUploadValues, imageUploadkeys, imageUrl);
		return responce;

	}

	@Override
	protected void onPostExecute(String result) {

		try {
			// The connection is checked only after the upload has already run. When offline, an
			// alert is shown and the result is not passed on.
			if (Utilities.isOnline(asynContext)) 
			{
				listener.onResultsSucceeded(result, AsyncTaskNo);
			} 
			else 
			{
				Utilities.showAlertDialogWithTitle(asynContext, "","No internet Connection Available");
			}
		} 
		catch (Exception e) 
		{
			// Any exception from the listener, including one from a missing listener, ends here
			// with a toast and a printed stack trace.
			Toast.makeText(asynContext, "Please set a listner for asyntask", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}

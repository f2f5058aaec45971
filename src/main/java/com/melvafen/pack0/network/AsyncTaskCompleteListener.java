/*
 * Callback that receives a task's string result and the number identifying which task produced it.
 */
package com.melvafen.pack0.network;

public interface AsyncTaskCompleteListener {
	public void onResultsSucceeded(String result, int AsyncTaskNo);

}

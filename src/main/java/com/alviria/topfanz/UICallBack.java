/*
 * Callback pair for reporting the start and the outcome of background work to the UI.
 */
package com.alviria.topfanz;

public interface UICallBack {
	public void onUIPostExecute(boolean success);
	public void onUIPreExecute(boolean backgroundRunning);
}

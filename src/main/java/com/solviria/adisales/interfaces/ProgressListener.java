/*
 * Callback pair: a result object on success, a message on error.
 */
package com.solviria.adisales.interfaces;

public interface ProgressListener {
	void onCompletion(Object object);
	void onError(String message);
}

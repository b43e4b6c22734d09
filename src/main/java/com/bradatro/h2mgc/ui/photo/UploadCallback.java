/*
 * Results of the upload chain, in order: the authorisation response first, then the storage
 * upload's success or failure.
 */
package com.bradatro.h2mgc.ui.photo;

public interface UploadCallback {
	void onUploadSuccess(long rid, String filePath);

	void onTokenReceived(String filePath, String token);

	void onUploadFailed(long rid, String filePath);
}

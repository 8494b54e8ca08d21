/*
 * Receives FileUpload's server reply, or null when the upload failed before reading it.
 */
package com.velberio.core;

public interface FileUploadHandler {
	void onUploadReady(String content);
}

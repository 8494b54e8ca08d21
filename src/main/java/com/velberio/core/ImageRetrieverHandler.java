/*
 * Receives the retriever and its bitmap, which is null when the download or decode failed.
 */
package com.velberio.core;

import android.graphics.Bitmap;

public interface ImageRetrieverHandler {
	public void onImageLoadReady(ImageRetriever loader, Bitmap bitmap);
}

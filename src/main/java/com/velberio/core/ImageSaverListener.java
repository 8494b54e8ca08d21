/*
 * Completion callback from ImageSaver, returning the tag and tagData set on it.
 */
package com.velberio.core;

public interface ImageSaverListener {
	public void onImageSaverReady(String tag, Object tagData);

}

package com.velberio.plant;

/* A SubmitterHandler is notified when data is ready. */
public interface SubmitterHandler {

	/**
	 * Called once the submitter's result has been parsed.
	 */
	void onSubmitReady(Submitter submitter, String content);
	
}

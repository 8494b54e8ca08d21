package com.velberio.plant;

/**
 * One row of the local plant table; DBPlant reads its ID.
 */
public class Plant {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}

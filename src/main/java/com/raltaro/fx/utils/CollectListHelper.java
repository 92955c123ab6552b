/*
 * Mutable holder for a single collectId, which defaults to 0.
 */
package com.raltaro.fx.utils;

public class CollectListHelper {

	private int collectId;

	public int getCollectId() {
		return collectId;
	}

	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}

}

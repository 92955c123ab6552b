/*
 * Adds a collection record id to a law case, so collected cases are told apart by that record
 * rather than by the case.
 */
package com.raltaro.fx.domain;

public class CollectLawCase extends LawCase {

	private int collectId;

	/**
	 * Equality depends on collectId alone (used by List.removeAll to drop items already shown).
	 */
	public boolean equals(Object o) {
		boolean b = false;
		// Two items whose collectId was never set both hold 0 and so count as equal.
		if (o != null && o instanceof CollectLawCase && getCollectId() == ((CollectLawCase) o).getCollectId()) {
			b = true;
		}
		return b;
	}

	public int getCollectId() {
		return collectId;
	}

	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}
}

/*
 * Tree node for case causes: parentid points up to the parent and node holds the child list, so a
 * tree can be walked in either direction.
 */
package com.raltaro.fx.domain;

import java.util.List;

/**
 * Case cause (案由), tree node; node holds the children.
 */
public class Cause {

	private int id;

	private int causeId;

	private String name;

	private int parentid;

	/**
	 * The setter and getter store and return the same list reference, so changes made through
	 * getNode alter this node's children.
	 */
	private List<Cause> node;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCauseId() {
		return causeId;
	}

	public void setCauseId(int causeId) {
		this.causeId = causeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public List<Cause> getNode() {
		return node;
	}

	public void setNode(List<Cause> node) {
		this.node = node;
	}
}

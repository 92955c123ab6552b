/*
 * Holds one document category, linked into a tree by parentid and the node list of children.
 * Unlike City and Specialty it has no toString, so a spinner built straight from it would show
 * Object's default text instead of the name.
 */
package com.raltaro.fx.domain;

import java.util.List;

/**
 * Document category, tree node; node holds the children.
 */
public class DocumentCategory {

	private int documentCategoryID;

	private String name;

	private int parentid;

	/**
	 * Stays null until setNode is called.
	 */
	private List<DocumentCategory> node;

	public int getDocumentCategoryID() {
		return documentCategoryID;
	}

	public void setDocumentCategoryID(int documentCategoryID) {
		this.documentCategoryID = documentCategoryID;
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

	public List<DocumentCategory> getNode() {
		return node;
	}

	public void setNode(List<DocumentCategory> node) {
		this.node = node;
	}
}

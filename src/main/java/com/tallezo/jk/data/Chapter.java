/*
 * Holds a chapter's id, title and question count, set one field at a time; there are no getters.
 */
package com.tallezo.jk.data;

/**
 * 章节及其题目数量
 */
public class Chapter {
	private int id;
	private String title;
	private int count;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

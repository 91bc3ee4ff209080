/*
 * Pairs a question id with its status code, both set by setters.
 */
package com.tallezo.jk.data;

/**
 * 题目状态（-1：做错，1：已做，0：未做）
 */
public class QuestionStatus {
	private int id;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

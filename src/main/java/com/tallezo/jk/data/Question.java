/*
 * Holds one question row. The constructor takes the seventeen columns from _id to option_type,
 * while isfavorite, isdelete, isok and result start at their defaults and are filled later by
 * setters. Only _id can be read back.
 */
package com.tallezo.jk.data;

/**
 * 题目
 */
public class Question {
	private int _id;
	private int question_id;
	private int media_type;
	private int chapter_id;
	private String label;
	private String question;
	private byte[] media_content;
	private int media_width;
	private int media_height;
	private int answer;
	private String option_a;
	private String option_b;
	private String option_c;
	private String option_d;
	private String explain;
	private int difficulty;
	private int option_type;
	private int isfavorite;
	private int isdelete;
	/** 考试记录中是否答对 */
	private int isok;
	/** 考试记录中的答案 */
	private String result;

	public Question(int _id, int question_id, int media_type, int chapter_id, String label, String question,
			byte[] media_content, int media_width, int media_height, int answer, String option_a,
			String option_b, String option_c, String option_d, String explain, int difficulty, int option_type) {
		this._id = _id;
		this.question_id = question_id;
		this.media_type = media_type;
		this.chapter_id = chapter_id;
		this.label = label;
		this.question = question;
		// The array is stored as passed, so the caller and the question share the same bytes.
		this.media_content = media_content;
		this.media_width = media_width;
		this.media_height = media_height;
		this.answer = answer;
		this.option_a = option_a;
		this.option_b = option_b;
		this.option_c = option_c;
		this.option_d = option_d;
		this.explain = explain;
		this.difficulty = difficulty;
		this.option_type = option_type;
	}

	public int get_id() {
		return _id;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public void setIsok(int isok) {
		this.isok = isok;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

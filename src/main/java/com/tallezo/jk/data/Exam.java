/*
 * Holds one mock exam's id, score, time, yongshi, zongtishu, errorNum and kemu, all set once by
 * the constructor, with no setters or getters.
 */
package com.tallezo.jk.data;

/**
 * 模拟考试记录
 */
public class Exam {
	private int id;
	private int score;
	private String time;
	private String yongshi;
	private int zongtishu;
	private String errorNum;
	private String kemu;

	public Exam(int id, int score, String time, String yongshi, int zongtishu, String errorNum, String kemu) {
		this.id = id;
		this.score = score;
		this.time = time;
		this.yongshi = yongshi;
		this.zongtishu = zongtishu;
		this.errorNum = errorNum;
		this.kemu = kemu;
	}
}

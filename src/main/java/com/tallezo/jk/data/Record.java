/*
 * Holds answer statistics: count, error, success and weizuo as numbers, and zhengque plus the four
 * scale fields as strings. The strings are stored exactly as given, so any ratio, rounding or
 * percent sign is formatted by the caller. There are no getters.
 */
package com.tallezo.jk.data;

/**
 * 答题统计
 */
public class Record {
	private int count;
	private int error;
	private int success;
	private int weizuo;
	private String zhengque;
	private String errorScale;
	private String successScale;
	private String weizuoScale;
	private String zhengqueScale;

	public void setCount(int count) {
		this.count = count;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public void setWeizuo(int weizuo) {
		this.weizuo = weizuo;
	}

	public void setZhengque(String zhengque) {
		this.zhengque = zhengque;
	}

	public void setErrorScale(String errorScale) {
		this.errorScale = errorScale;
	}

	public void setSuccessScale(String successScale) {
		this.successScale = successScale;
	}

	public void setWeizuoScale(String weizuoScale) {
		this.weizuoScale = weizuoScale;
	}

	public void setZhengqueScale(String zhengqueScale) {
		this.zhengqueScale = zhengqueScale;
	}
}

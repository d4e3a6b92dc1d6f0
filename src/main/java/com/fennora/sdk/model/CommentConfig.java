/*
 * Serializable holder of settings for showing comments. Every value is a String, including the
 * delay, show and switch times and the show flag, so callers parse or compare them. Unset values
 * are null.
 */
package com.fennora.sdk.model;

import java.io.Serializable;

/**
 * Configuration values for displaying comments.
 *
 */
public class CommentConfig implements Serializable {
	private String com_talk1;
	private String comments;// 评论html
	/**
	 * Times are kept as text, so a reader must parse them and handle null or non-numeric input
	 * itself.
	 */
	private String com_delay_time;
	private String com_show_time;
	private String com_text;
	private String com_talk;

	public String getCom_talk1() {
		return com_talk1;
	}

	public void setCom_talk1(String com_talk1) {
		this.com_talk1 = com_talk1;
	}

	private String com_switch_time;
	/**
	 * A text flag rather than a boolean; which values mean "show" is decided by whoever reads it.
	 */
	private String com_if_show;
	private String com_name;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCom_if_show() {
		return com_if_show;
	}

	public void setCom_if_show(String com_if_show) {
		this.com_if_show = com_if_show;
	}

	public String getCom_delay_time() {
		return com_delay_time;
	}

	public void setCom_delay_time(String com_delay_time) {
		this.com_delay_time = com_delay_time;
	}

	public String getCom_show_time() {
		return com_show_time;
	}

	public void setCom_show_time(String com_show_time) {
		this.com_show_time = com_show_time;
	}

	public String getCom_switch_time() {
		return com_switch_time;
	}

	public void setCom_switch_time(String com_switch_time) {
		this.com_switch_time = com_switch_time;
	}

	public String getCom_text() {
		return com_text;
	}

	public void setCom_text(String com_text) {
		this.com_text = com_text;
	}

	public String getCom_name() {
		return com_name;
	}

	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}

	public String getCom_talk() {
		return com_talk;
	}

	public void setCom_talk(String com_talk) {
		this.com_talk = com_talk;
	}
}

/*
 * Holds numbers for an offer click, a view appearing and webview creation, plus begin and end
 * pairs for page loading and for two web-sdk steps. Two String markers record whether the page
 * made each web-sdk call. There is no logic: each getter returns one field and each setter
 * overwrites it without checks.
 */
package com.fennora.sdk.events;

public class IgeClientInfo {
	/**
	 * Unset longs stay 0, so a reader cannot tell a value that was never set from a recorded 0.
	 */
	private long click_offer;// 点击offer广告和无加载动画的点击
	private long view_appear;// 开屏广告或者offer内广告点击进入offer广告界面的显
	private long create_webview;// 创建webview免安装web容器
	private long load_h5_begin;// 网页proxy开始
	private long load_h5_end;// 网页proxy结束
	private long init_websdk_begin;// web-sdk内部使用sdioc-endingflag开始
	private long init_websdk_end;// 用sdioc-endingflag结束
	/**
	 * Kept as a String, not a boolean; it is null until set, and nothing here limits what text it
	 * holds.
	 */
	private String init_websdk_called;// 用sdioc-endingflag网页是否有调用
	private long start_websdk_begin;// web-sdk内部使用sdioc-starting flag开始
	private long start_websdk_end;// web-sdk内部使用sdioc-starting flag结束
	/**
	 * Same String form as init_websdk_called, so callers must compare text rather than test a
	 * flag.
	 */
	private String start_websdk_called;// web-sdk内部使用sdioc-starting flag
										// 网页是否有调用

	public long getClick_offer() {
		return click_offer;
	}

	public void setClick_offer(long click_offer) {
		this.click_offer = click_offer;
	}

	public long getView_appear() {
		return view_appear;
	}

	public void setView_appear(long view_appear) {
		this.view_appear = view_appear;
	}

	public long getCreate_webview() {
		return create_webview;
	}

	public void setCreate_webview(long create_webview) {
		this.create_webview = create_webview;
	}

	public long getLoad_h5_begin() {
		return load_h5_begin;
	}

	public void setLoad_h5_begin(long load_h5_begin) {
		this.load_h5_begin = load_h5_begin;
	}

	public long getLoad_h5_end() {
		return load_h5_end;
	}

	public void setLoad_h5_end(long load_h5_end) {
		this.load_h5_end = load_h5_end;
	}

	public long getInit_websdk_begin() {
		return init_websdk_begin;
	}

	public void setInit_websdk_begin(long init_websdk_begin) {
		this.init_websdk_begin = init_websdk_begin;
	}

	public long getInit_websdk_end() {
		return init_websdk_end;
	}

	public void setInit_websdk_end(long init_websdk_end) {
		this.init_websdk_end = init_websdk_end;
	}

	public String getInit_websdk_called() {
		return init_websdk_called;
	}

	public void setInit_websdk_called(String init_websdk_called) {
		this.init_websdk_called = init_websdk_called;
	}

	public long getStart_websdk_begin() {
		return start_websdk_begin;
	}

	public void setStart_websdk_begin(long start_websdk_begin) {
		this.start_websdk_begin = start_websdk_begin;
	}

	public long getStart_websdk_end() {
		return start_websdk_end;
	}

	public void setStart_websdk_end(long start_websdk_end) {
		this.start_websdk_end = start_websdk_end;
	}

	public String getStart_websdk_called() {
		return start_websdk_called;
	}

	public void setStart_websdk_called(String start_websdk_called) {
		this.start_websdk_called = start_websdk_called;
	}

}

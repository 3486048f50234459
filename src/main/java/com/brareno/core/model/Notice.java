package com.brareno.core.model;

/**
 * A notice of an app.
 */
public class Notice {
	private String noticeId;
	private String title;
	private String content;

	public String getNoticeId() {
		return noticeId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}

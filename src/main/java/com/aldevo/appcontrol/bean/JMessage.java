/*
 * Holds one stored message: id, title, content, a read flag and an int publish time, each reached
 * through a plain getter and setter with no checks.
 */
package com.aldevo.appcontrol.bean;

/**
 * One stored message row of DBHelper.TB_MESSAGE.
 */
public class JMessage extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String content;
	/**
	 * False until setRead(true) is called, so a freshly built message counts as unread.
	 */
	private boolean read;
	private int publishTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(int publishTime) {
		this.publishTime = publishTime;
	}
}

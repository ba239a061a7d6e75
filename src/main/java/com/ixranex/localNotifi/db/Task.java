/*
 * Plain data holder for one task, with its id, notification id, text and time, each written
 * through a setter.
 */
package com.ixranex.localNotifi.db;

public class Task {
	private long id;
	private int notificationId;
	private String task;
	/**
	 * Stored as given, with no parsing or format check.
	 */
	private String time;
	
	public long getId() {
		return id;
	}
	public String getTask() {
		return task;
	}
	public String getTime() {
		return time;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setNotificationId(int id) {
		this.notificationId = id;
	}
	public void setTask(String task) {
		this.task = task;
	}
	public void setTime(String time) {
		this.time = time;
	}
}

package com.MeldeRix.entity;

import java.io.Serializable;

/**
 * 报警消息实体类. id is the device id the alarm came from, alarmId the alarm's own id.
 */
public class MessageInfo implements Serializable {

	/**
	 * Changing this number makes messages serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 4523780125316938803L;

	private String id;
	private String alarmId;
	private String name;
	private int type;
	private String message;
	private String time;
	private boolean isNew;

	public MessageInfo(String id, String alarmId, String name, int type,
			String message, String time, boolean isNew) {
		this.id = id;
		this.alarmId = alarmId;
		this.name = name;
		this.type = type;
		this.message = message;
		this.time = time;
		this.isNew = isNew;
	}

	public String getId() {
		return id;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only name and isNew change after construction; getAlarmMsg fills name with the device id,
	 * which this can replace.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}

/*
 * Serializable enterprise record whose public fields are filled by the enterprise list parser.
 * Only id and name have accessors.
 */
package com.dornemex.eas.eclite.message.openserver;

import java.io.Serializable;

/**
 * 企业（工作圈）
 */
public class Enterprise implements Serializable {
	/**
	 * An explicit value, so Java serialization does not compute a new class ID when fields change.
	 */
	private static final long serialVersionUID = 1L;

	/** 企业 eid */
	public String id;
	public String name;
	/** 我在该企业中的人员ID */
	public String userId;
	/** 未读消息数 */
	public int msg_count;
	/** 3 为待审核 */
	public int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

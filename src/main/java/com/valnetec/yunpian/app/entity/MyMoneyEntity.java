/*
 * Holds one bean-history entry, set once through the constructor and never changed. type is stored
 * but has no getter, so only id, value, description and creation time can be read back.
 */
package com.valnetec.yunpian.app.entity;

/**
 * One record of the bean (points) history.
 */
public class MyMoneyEntity {
	private int id;
	private int type;
	private int value;
	private String desp;
	private String createTime;

	public MyMoneyEntity(int id, int type, int value, String desp, String createTime) {
		this.id = id;
		this.type = type;
		this.value = value;
		this.desp = desp;
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public int getValue() {
		return value;
	}

	public String getDesp() {
		return desp;
	}

	public String getCreateTime() {
		return createTime;
	}
}

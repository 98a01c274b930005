package com.valnetec.yunpian.app.util;

import java.util.UUID;

/** Unique ids for records made on this device. */
public class UuidGenerator {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}

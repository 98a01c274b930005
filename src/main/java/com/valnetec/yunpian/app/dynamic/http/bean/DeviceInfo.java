/*
 * Holds the device and client details sent with requests. JsonUtil writes only fields marked with
 * JsonColunm, each under the key its name gives, so a Java field can be renamed without changing
 * the JSON. Every field is a String except the int platform, and Gson's default output drops a
 * String left null.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

/** 设备信息，每个请求都带上 */
public class DeviceInfo {
	@JsonColunm(name = "imei")
	public String imei;
	@JsonColunm(name = "mac")
	public String mac;
	@JsonColunm(name = "platform")
	public int platform;
	@JsonColunm(name = "model")
	public String model;
	@JsonColunm(name = "version")
	public String version;
	@JsonColunm(name = "country")
	public String country;
	@JsonColunm(name = "language")
	public String language;
	@JsonColunm(name = "network")
	public String network;
	@JsonColunm(name = "device_id")
	public String device_id;
	@JsonColunm(name = "app_version")
	public String app_version;
	@JsonColunm(name = "timestamp")
	public String timestamp;
	@JsonColunm(name = "random")
	public String random;
	@JsonColunm(name = "signature")
	public String signature;
	@JsonColunm(name = "eid")
	public String eid;
}

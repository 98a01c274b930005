/*
 * Maps numeric result codes to enum constants, each carrying a Chinese message. The codes fall
 * into groups: 0 to 11, negative codes such as -99 to -105 and -1000 to -1004, and ranges starting
 * at 3000, 4000 and 6000.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

public enum ErrorEnum {
	SUCCEED(0, "成功"),//响应成功
	HEADER_ERROR(1, "数据头错误"),//错误的数据头
	INVALID_ACT(2, "无效的接口编号"),//错误的接口action id
	SESSION_EXPIRE(3, "session失效"),//session失效
	PARAMETER_OVERLENGCH(4, "请求参数超过长度"),//请求参数过长
	INVALID_PUBLICKEY(5, "公钥失效"),//公钥失效
	INVALID_ENCRYPTION(6, "无效的加密方式"),//无效的加密方式
	PARAMETER_ERROR(7, "参数错误"),//参数错误
	DECODEFAILURE_RSA(8, "rsa解密失败"),//解密失败
	DECODEFAILURE_3DES(9, "3des解密失败"),//解密失败
	APPSECRETKEY_ERROR(10, "应用密钥错误"),//appSecrete错误
	SYSTEM_NO_LOGIN(11,"系统未登录"),
	
	UNINIT_APPKEY(-1000, "appKey没有准备"),
	UNINIT_APPSECRETE(-1001,"appSecrete没有准备"),
	APP_NOT_AUTHORIZED(-1002,"App未授权接入"),
	SDK_DEPRECATED(-1003,"SDK已经过期"),
	LIBRARY_EXCEPTION(-1004, "so文件没有准备好"),
	
	NET_DISCONNECT(-99, "请检查网络后重试"),//网络断开
	SERVER_ERROR(-102, "服务器错误"),//连接失败
	NET_ERROR(-103, "网络错误"),//断网或其他错误
	ENCODE_ERROR(-104, "数据组装错误"),//数据组装失败
	DECODE_ERROR(-105, "数据解析错误"),//数据解析失败
	
	REQUEST_FAILED(6001, "支付请求失败"),
	NOT_ENOUGH(6002, "余额不足"),
	USER_INVAILD(6003, " 账号不存在"),
	ORDER_REPEAT(6004, "   订单号重复"),
	PASS_MAX(6005,"一次性交易金额超过最大限定金额"),
	ACTION_INVAILD(6006,"  不存在该类型的消费动作ID"),
	
	DUPLICATE_INSTALL(3000, "重复安装"),
	INSTALL_FAILURE(3001, "上报安装完成失败"),
	
	DUPLICATE_ACTIVATION(4000, "重复激活"),
	ACTIVATION_FAILURE(4001, "应用激活失败"),
	ADVERTSING_EXPIRED(4004, "广告应用已下架"),

	UNKNOWN(-1, "未知错误");

	public int code;// 错误码
	public String message; // 错误信息
	
	ErrorEnum(int code, String msg){
		this.code = code;
		message = msg;
	}
	
	/**
	 * Scans every constant in turn; no two constants share a code, so the first match is the only
	 * one. A code with no match yields UNKNOWN: getInstance(6002) returns NOT_ENOUGH, while
	 * getInstance(12) returns UNKNOWN.
	 */
	public static ErrorEnum getInstance(int code){
		ErrorEnum error = UNKNOWN;
		ErrorEnum[] values = values();
		
		for(ErrorEnum errorEnum : values){
			if(errorEnum.code == code){
				error = errorEnum;
				break;
			}
		}
		
		return error;
	}
}

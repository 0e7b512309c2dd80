/*
 * Plain bean with no logic of its own: errorCode is a primitive int, so an unset value reads as 0,
 * while an unset result stays null.
 */
package com.renrinix.http;

/**
 * 服务器返回的数据信封：result 0 成功，1 业务错误(errorCode、msg)，data 为数据。
 * result 为 Integer：没有 result 字段的回答不会被当成成功。
 */
public class RequestResult {

	private Integer result;
	private int errorCode;
	private String msg;
	private Object data;

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}

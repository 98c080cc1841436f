/*
 * Base response fields shared by JSON replies: status, message and url.
 */
package com.selranix.hlcc;

public class WebH {
	public int status;//状态码
	public String errmsg;//接口提示文字
	public String url;
}

/*
 * Version record parsed from JSON; its code and clear decide cache clearing.
 */
package com.selranix.hlcc;

public class Version {
	public boolean debug;
	public String url_debug;
	public String url_debug2;
	public int code;
	public boolean clear;
	public String url;
	public String url2;
}

/*
 * Response model: WebH's status, message and url fields plus one Info record in data, filled from
 * JSON.
 */
package com.selranix.hlcc;

public class SeverVersion extends WebH{
	public static class Info{
		public String memo;
     	public int isfrozen;
     	public int order_id;
     	public String initval;
     	public String endval;
     	public float chgval;
     	public int pid;
     	public int ptype;
     	public String pdate;
	}
	public Info data;
	
}

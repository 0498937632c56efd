/*
 * Plain data holder pairing a draw value with its URL.
 */
package com.prirovo.newsomatic.schoolpro.model;

public class Draw {
	public String draw;
	public String drawUrl;
	
}

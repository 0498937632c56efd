/*
 * Holds the status string read from an email authentication reply.
 */
package com.prirovo.newsomatic.schoolpro.api;

public class Email {

	public String status;
	
}

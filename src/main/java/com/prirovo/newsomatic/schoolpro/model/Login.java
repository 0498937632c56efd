/*
 * Plain holder for a token, username, authentication and role, all public strings.
 */
package com.prirovo.newsomatic.schoolpro.model;

public class Login {

	public String token, username, authentication, role;
}

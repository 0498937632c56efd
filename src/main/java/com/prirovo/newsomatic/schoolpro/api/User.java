package com.prirovo.newsomatic.schoolpro.api;

/**
 * The account values of user.php that the login reads.
 */
public class User {
	public String name, role, chatroom, level;
}

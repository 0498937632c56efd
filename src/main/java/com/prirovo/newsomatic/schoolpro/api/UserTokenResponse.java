package com.prirovo.newsomatic.schoolpro.api;

/**
 * Wraps the User2 parsed by User2Handler; stays unset when the server returned an empty array.
 */
public class UserTokenResponse implements APIResponse {
	private User2 user;

	public User2 getUserValues() {
		return user;
	}

	public void setUserValues(User2 user) {
		this.user = user;
	}

}

package com.prirovo.newsomatic.schoolpro.api;

/**
 * Wraps the User parsed by UserAuthHandler; stays unset when the server returned an empty array.
 */
public class UserResponse implements APIResponse {
	private User user;

	public User getUserValues() {
		return user;
	}

	public void setUserValues(User user) {
		this.user = user;
	}

}

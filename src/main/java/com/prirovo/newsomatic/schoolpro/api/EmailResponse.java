/*
 * Carries the Email built by EmailAuthHandler, which is null when the reply array was empty.
 */
package com.prirovo.newsomatic.schoolpro.api;

public class EmailResponse implements APIResponse {
	private Email emailAuth;

	public Email getEmailStatus() {
		return emailAuth;
	}

	public void setEmailStatus(Email emailAuth) {
		this.emailAuth = emailAuth;
	}

}

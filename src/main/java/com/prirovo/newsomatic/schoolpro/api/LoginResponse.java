/*
 * Carries the Login built by LoginAuthHandler, which is null if the reply array was empty.
 */
package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.model.Login;

public class LoginResponse implements APIResponse {
	private Login loginAuth;

	public Login getLoginValues() {
		return loginAuth;
	}

	public void setLoginValues(Login loginAuth) {
		this.loginAuth = loginAuth;
	}

}

package com.zalnorex.android.model;

import org.apache.commons.lang3.StringUtils;

/**
 * Email and password as typed by the user; the blank checks treat null, empty and whitespace-only
 * values alike.
 */
public class AuthenticationCredentials {
	private String email;
	private String password;

	public boolean hasNoBlankFields() {
		// Both must be non-blank; e.g. an email of "  " fails even with a password set.
		return !isEmailBlank() && !isPasswordBlank();
	}

	public boolean isEmailBlank() {
		return StringUtils.isBlank(email);
	}

	public boolean isPasswordBlank() {
		return StringUtils.isBlank(password);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

package com.lm.common.misc.model;

/**
 * A login name with its password, as stored together in the configuration.
 */
public class LoginAccount {
	private String loginName;
	private String password;

	public LoginAccount(String loginName, String password) {
		this.loginName = loginName;
		this.password = password;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}
}

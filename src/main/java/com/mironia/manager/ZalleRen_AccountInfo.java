/*
 * Holds an account name together with a password value, which the class comment describes as its
 * md5 form; plain getters and setters with no checks.
 */
package com.mironia.manager;

/**
 * 账号与 md5 密码
 */
public class ZalleRen_AccountInfo {
	private String account;
	private String password;

	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
}

/*
 * Holds an account's id, token, name and password with plain accessors. The sign-in form fills
 * only the name and password before the object goes to Authenticator.
 */
package com.calrevan.model;

/**
 * Represents user account data model
 * 
 */
public class User extends Model {

	private String id;
	private String token;
	private String name;
	private String password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

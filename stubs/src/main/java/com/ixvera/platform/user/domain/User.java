/* Stand-in for the platform's User: a plain bean, a user by id and name. */
package com.ixvera.platform.user.domain;

public class User {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

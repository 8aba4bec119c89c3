/*
 * Stand-in for the Facebook Android SDK 3 GraphUser: the profile (id, first and last name) that the
 * Session stand-in signs in as.
 */
package com.facebook.model;

/**
 * A class here, an interface in the SDK.
 */
public class GraphUser {

	private final String id;
	private final String firstName;
	private final String lastName;

	public GraphUser(String id, String firstName, String lastName) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}

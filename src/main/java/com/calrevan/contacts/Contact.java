/*
 * Plain mutable holder of one contact's details as public strings; it has no behaviour.
 */
package com.calrevan.contacts;

public class Contact {
	/**
	 * ContactManager finds a saved contact by matching this value in its marker note.
	 */
	public String userId;
	public String firstName;
	public String lastName;
	public String jobTitle;
	public String company;
	public String urlPhoto;
	public String mobilePhone;
	public String homePhone;
	public String workPhone;
	public String fax;
	public String personalEmail;
	public String workEmail;
	public String address;
	public String city;
	public String state;
	public String zipCode;
	public String chatService;
	public String chatID;
	public String url;
	public String facebookUser;
	public String twitterUser;
	public String linkedInUser;
}

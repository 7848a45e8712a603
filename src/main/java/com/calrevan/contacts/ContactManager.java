package com.calrevan.contacts;

abstract public class ContactManager {
	public static void addContact(Contact contact) {
	}
	
	public static void removeContact(Contact contact) {
	}
	
	public static void saveContact(Contact contact) {
	}
	
	// sample only
	static public Contact getContact(String userId) {
		// A new object is built on each call, so callers may change it without affecting other
		// callers.
		Contact sample = new Contact();
		sample.userId = userId;
		sample.firstName = "Jane";
		sample.lastName = "Doe";
		sample.jobTitle = "Programador";
		sample.company = "Example Studio";
		// Empty strings, not null, mark fields that have no value.
		sample.urlPhoto = "";
		
		sample.mobilePhone = "555-000000001";
		sample.homePhone = "55500002";
		sample.workPhone = "55500003";
		sample.fax = "";
		
		sample.personalEmail = "jane.doe@mail.example";
		sample.workEmail = "jane@studio.example";
		
		sample.address = "sample street";
		sample.city = "quilmes";
		sample.state = "buenos aires";
		sample.zipCode = "1876";
		
		sample.chatService = "MSN";
		sample.chatID = "jdoe_00@chat.example";
		sample.url = "www.google.com";		
		sample.facebookUser = "www.facebook,com/janedoe";
		sample.twitterUser = "";
		sample.linkedInUser = "";
		
		return sample;
	}
}

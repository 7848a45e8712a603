/*
 * Calls the app's web service request classes directly through the base class's call, with no
 * screen, to check contact list paging and how refused requests come back. When a request fails,
 * call returns null and getWsApiError keeps the service's answer, with its HTTP status and
 * message. signIn makes the given user the one that later requests act for.
 */
package com.calrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrevan.asyncwsapi.WSApiContactCreateRequest;
import com.calrevan.asyncwsapi.WSApiContactListRequest;
import com.calrevan.asyncwsapi.WSApiProfileListRequest;
import com.calrevan.asyncwsapi.WSApiProfileUpdateRequest;
import com.calrevan.asyncwsapi.WSApiUserCreateRequest;
import com.calrevan.asyncwsapi.WSApiUserInfoRequest;
import com.calrevan.model.Contact;
import com.calrevan.model.PaginableModel;
import com.calrevan.model.Profile;
import com.calrevan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Listing the user's contacts and the service's refusals, as the app's request classes read them. */
public class WebServiceRequestsTest extends AppRun {

	@Test
	public void contactListComesPageByPage() throws Exception {
		List<String> tokens = new ArrayList<String>();
		// Eleven profiles at ten items per page give two pages, with ten on the first and one on
		// the second.
		for (int i = 0; i < 11; i++) {
			tokens.add(otherProfile("p" + i + "@mail.example", "P" + i, "", null).getToken());
		}
		signIn(call(new WSApiUserCreateRequest("reader@mail.example", PASSWORD)));
		for (String token : tokens) {
			assertNotNull(call(new WSApiContactCreateRequest(token)).getId());
		}
		PaginableModel<Contact> first = call(new WSApiContactListRequest(1));
		assertEquals(1, first.getPageNumber());
		assertEquals(10, first.getItemsPerPage());
		assertEquals(11, first.getTotalEntries());
		assertEquals(2, first.getTotalPages());
		assertEquals(10, first.getItems().size());
		// Items keep the order in which the contacts were created.
		assertEquals(tokens.get(0), first.getItems().get(0).getProfile().getToken());
		PaginableModel<Contact> second = call(new WSApiContactListRequest(2));
		assertEquals(1, second.getItems().size());
		assertEquals(tokens.get(10), second.getItems().get(0).getProfile().getToken());
	}

	@Test
	public void refusalsComeBackAsTheClientReadsThem() throws Exception {
		WSApiUserCreateRequest shortPassword = new WSApiUserCreateRequest("uma@mail.example", "abc");
		// The service refuses a three-letter password with 422, and the error text starts with the
		// field name.
		assertNull(call(shortPassword));
		assertEquals(422, shortPassword.getWsApiError().getResponseCode());
		assertTrue(shortPassword.getWsApiError().toString().startsWith("password: "));

		User user = call(new WSApiUserCreateRequest("uma@mail.example", PASSWORD));
		// Signing in with a wrong password makes the next authenticated request fail with 401.
		user.setPassword("wrong-password");
		signIn(user);
		WSApiUserInfoRequest wrongPassword = new WSApiUserInfoRequest();
		assertNull(call(wrongPassword));
		assertEquals(401, wrongPassword.getWsApiError().getResponseCode());

		user.setPassword(PASSWORD);
		signIn(user);
		assertTrue(call(new WSApiUserInfoRequest()).contains("uma@mail.example"));
		WSApiContactCreateRequest unknownProfile = new WSApiContactCreateRequest("nosuchtoken");
		assertNull(call(unknownProfile));
		// An unknown profile token makes contact creation fail.
		assertTrue(unknownProfile.hasWsApiError());
		WSApiProfileListRequest unknownToken = new WSApiProfileListRequest(new String[] { "nosuchtoken" });
		assertNull(call(unknownToken));
		// Listing by an unknown token answers 404.
		assertEquals(404, unknownToken.getWsApiError().getResponseCode());
	}

	@Test
	public void onlyTheOwnerUpdatesAProfile() throws Exception {
		Profile other = otherProfile("vic@mail.example", "Vic", "", null);
		signIn(call(new WSApiUserCreateRequest("wes@mail.example", PASSWORD)));
		other.setFirstname("Changed");
		WSApiProfileUpdateRequest update = new WSApiProfileUpdateRequest(other);
		call(update);
		// Another user's update is refused with 403, and the stored first name stays Vic.
		assertEquals(403, update.getWsApiError().getResponseCode());
		assertEquals("Vic", call(new WSApiProfileListRequest(new String[] { other.getToken() })).get(0).getFirstname());
	}
}

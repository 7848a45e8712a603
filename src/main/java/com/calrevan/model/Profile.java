/*
 * Serializable model of a user profile read from a JSON object. setProfileFromJsonResponse copies
 * each JSON key into a field through optString. Most setters ignore null and the literal text
 * "null", which keeps the field's current value. JSON fields start as "", and the photo content
 * type starts as the default JPEG type. Static helpers build social profile URLs from IDs by
 * putting a fixed prefix in front of the ID.
 */
package com.calrevan.model;

import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Represents profile data model
 * 
 */
public class Profile extends Model {
	
	private Vector blackBerryContacts;

	/**
	 * Serves both as the field's initial value and as the fallback when the JSON lacks
	 * photo_content_type.
	 */
	private static final String DEFAULT_PHOTO_CONTENT_TYPE = "image/jpeg";

	// json fields
	private String updatedAt = "";
	private String imType = "";
	private String homePhone = "";
	private String zip = "";
	private String firstname = "";
	private String facebookId = "";
	private String city = "";
	private String personalEmail = "";
	private String country = "";
	private String title = "";
	private String facebookUrl = "";
	private String mobile = "";
	private String linkedinId = "";
	private String email = "";
	private String profileUrl = "";
	private String workPhone = "";
	private String photoUrl = "";
	/**
	 * Never filled from JSON; only setPhotoBase64 changes it.
	 */
	private String photoBase64 = "";
	private String photoContentType = DEFAULT_PHOTO_CONTENT_TYPE;
	private String fax = "";
	private String mobilePhone = "";
	private String twitterUrl = "";
	private String lastname = "";
	private String token = "";
	private String workEmail = "";
	private String phone = "";
	private String linkedinUrl = "";
	private String qrcode = "";
	private String url = "";
	private String address = "";
	private String company = "";
	private String imHandle = "";
	private String jobTitle = "";
	private String twitterId = "";
	private String createdAt = "";
	private String state = "";

	/**
	 * Default constructor
	 */
	public Profile() {
	}

	/**
	 * Instantiate a new Profile from a JSON object
	 * 
	 * @param (JSONObject) jsonObject
	 */
	public Profile(JSONObject jsonObject) {
		// Fields whose keys are missing from the JSON end up as "".
		setProfileFromJsonResponse(jsonObject);
	}

	/**
	 * optString returns "" for a missing key, which the setters store, and returns the text "null"
	 * for a JSON null, which the setters skip. Calling this again on a filled profile therefore
	 * clears fields whose keys are missing but keeps fields whose values are null.
	 */
	public void setProfileFromJsonResponse(JSONObject jsonobject) {
		setUpdatedAt(jsonobject.optString("updated_at"));
		setImType(jsonobject.optString("im_type"));
		setHomePhone(jsonobject.optString("home_phone"));
		setZip(jsonobject.optString("zip"));
		setFirstname(jsonobject.optString("firstname"));
		setFacebookId(jsonobject.optString("facebook_id"));
		setCity(jsonobject.optString("city"));
		setPersonalEmail(jsonobject.optString("personal_email"));
		setCountry(jsonobject.optString("country"));
		setTitle(jsonobject.optString("title"));
		setFacebookUrl(jsonobject.optString("facebook_url"));
		setMobile(jsonobject.optString("mobile"));
		setLinkedinId(jsonobject.optString("linkedin_id"));
		setEmail(jsonobject.optString("email"));
		setProfileUrl(jsonobject.optString("profile_url"));
		setWorkPhone(jsonobject.optString("work_phone"));
		setPhotoUrl(jsonobject.optString("photo_url"));
		// Falls back to the default type when the key is missing; setPhotoContentType stores
		// whatever it receives, with no "null" check.
		setPhotoContentType(jsonobject.optString("photo_content_type", Profile.DEFAULT_PHOTO_CONTENT_TYPE));
		setFax(jsonobject.optString("fax"));
		setMobilePhone(jsonobject.optString("mobile_phone"));
		setTwitterUrl(jsonobject.optString("twitter_url"));
		setLastname(jsonobject.optString("lastname"));
		setToken(jsonobject.optString("token"));
		setWorkEmail(jsonobject.optString("work_email"));
		setPhone(jsonobject.optString("phone"));
		setLinkedinUrl(jsonobject.optString("linkedin_url"));
		setQrcode(jsonobject.optString("qrcode"));
		setUrl(jsonobject.optString("url"));
		setAddress(jsonobject.optString("address"));
		setCompany(jsonobject.optString("company"));
		setImHandle(jsonobject.optString("im_handle"));
		setJobTitle(jsonobject.optString("job_title"));
		setTwitterId(jsonobject.optString("twitter_id"));
		setCreatedAt(jsonobject.optString("created_at"));
		setState(jsonobject.optString("state"));
	}
	/**
	 * @return String
	 */
	public String getUpdatedAt() {
		return updatedAt;
	}
	/**
	 * @param String
	 */
	public void setUpdatedAt(String updatedAt) {
		// Same rule as the other JSON setters: null or the text "null" leaves the field unchanged,
		// while an empty string replaces it.
		if(updatedAt!= null && !updatedAt.equals("null"))
		this.updatedAt = updatedAt;
	}
	/**
	 * @return String
	 */
	public String getImType() {
		return imType;
	}
	/**
	 * @param String
	 */
	public void setImType(String imType) {
		if(imType!= null && !imType.equals("null"))
		this.imType = imType;
	}
	/**
	 * @return String
	 */
	public String getHomePhone() {
		return homePhone;
	}
	/**
	 * @param String
	 */
	public void setHomePhone(String homePhone) {
		if(homePhone!= null && !homePhone.equals("null"))
		this.homePhone = homePhone;
	}
	/**
	 * @return String
	 */
	public String getZip() {
		return zip;
	}
	/**
	 * @param String
	 */
	public void setZip(String zip) {
		if(zip!= null && !zip.equals("null"))
		this.zip = zip;
	}
	/**
	 * @return String
	 */
	public String getFirstname() {
		return firstname;
	}
	/**
	 * @param String
	 */
	public void setFirstname(String firstname) {
		// Same null and "null" filter as the other setters, with braces.
		if(firstname!= null && !firstname.equals("null")){
			this.firstname = firstname;
		}
	}
	/**
	 * @return String
	 */
	public String getFacebookId() {
		return facebookId;
	}
	/**
	 * @param String
	 */
	public void setFacebookId(String facebookId) {
		if(facebookId!= null && !facebookId.equals("null"))
		this.facebookId = facebookId;
	}
	/**
	 * @return String
	 */
	public String getCity() {
		return city;
	}
	/**
	 * @param String
	 */
	public void setCity(String city) {
		if(city!= null && !city.equals("null"))
		this.city = city;
	}
	/**
	 * @return String
	 */
	public String getPersonalEmail() {
		return personalEmail;
	}
	/**
	 * @param String
	 */
	public void setPersonalEmail(String personalEmail) {
		if(personalEmail!= null && !personalEmail.equals("null"))
		this.personalEmail = personalEmail;
	}
	/**
	 * @return String
	 */
	public String getCountry() {
		return country;
	}
	/**
	 * @param String
	 */
	public void setCountry(String country) {
		if(country!= null && !country.equals("null"))
		this.country = country;
	}
	/**
	 * @return String
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param String
	 */
	public void setTitle(String title) {
		if(title!= null && !title.equals("null"))
		this.title = title;
	}
	/**
	 * @return String
	 */
	public String getFacebookUrl() {
		return facebookUrl;
	}
	/**
	 * @param String
	 */
	public void setFacebookUrl(String facebookUrl) {
		if(facebookUrl!= null && !facebookUrl.equals("null"))
			this.facebookUrl = facebookUrl;
	}
	/**
	 * @return String
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * @param String
	 */
	public void setMobile(String mobile) {
		if(mobile!= null && !mobile.equals("null"))
		this.mobile = mobile;
	}
	/**
	 * @return String
	 */
	public String getLinkedinId() {
		return linkedinId;
	}
	/**
	 * @param String
	 */
	public void setLinkedinId(String linkedinId) {
		if(linkedinId!= null && !linkedinId.equals("null"))
		this.linkedinId = linkedinId;
	}
	/**
	 * @return String
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param String
	 */
	public void setEmail(String email) {
		if(email!= null && !email.equals("null"))
		this.email = email;
	}
	/**
	 * @return String
	 */
	public String getProfileUrl() {
		return profileUrl;
	}
	/**
	 * @param String
	 */
	public void setProfileUrl(String profileUrl) {
		if(profileUrl!= null && !profileUrl.equals("null"))
		this.profileUrl = profileUrl;
	}
	/**
	 * @return String
	 */
	public String getWorkPhone() {
		return workPhone;
	}
	/**
	 * @param String
	 */
	public void setWorkPhone(String workPhone) {
		if(workPhone!= null && !workPhone.equals("null"))
		this.workPhone = workPhone;
	}
	/**
	 * @return String
	 */
	public String getPhotoUrl() {		
		// The stored URL keeps its spaces; each space is replaced only in the returned copy, so "a
		// b.jpg" becomes "a%20b.jpg". Other characters are left as they are.
		return photoUrl.replaceAll(" ", "%20");
	}
	/**
	 * @param String
	 */
	public void setPhotoUrl(String photoUrl) {
		// Spaces are kept here and encoded only by the getter.
		if(photoUrl!= null && !photoUrl.equals("null"))
		this.photoUrl = photoUrl;
	}
	
	public void setPhotoBase64(String photoBase64) {
		// No filter: null or "null" is stored as given.
		this.photoBase64 = photoBase64;
	}
	
	public String getPhotoBase64() {
		return photoBase64;
	}
	
	public void setPhotoContentType(String photoContentType) {
		// No filter, unlike the JSON field setters, so null is stored as given.
		this.photoContentType = photoContentType;
	}

	public String getPhotoContentType() {
		return photoContentType;
	}
	/**
	 * @return String
	 */
	public String getFax() {
		return fax;
	}
	/**
	 * @param String
	 */
	public void setFax(String fax) {
		if(fax!= null && !fax.equals("null"))
		this.fax = fax;
	}
	/**
	 * @return String
	 */
	public String getMobilePhone() {
		return mobilePhone;
	}
	/**
	 * @param String
	 */
	public void setMobilePhone(String mobilePhone) {
		if(mobilePhone!= null && !mobilePhone.equals("null"))
		this.mobilePhone = mobilePhone;
	}
	/**
	 * @return String
	 */
	public String getTwitterUrl() {
		return twitterUrl;
	}
	/**
	 * @param String
	 */
	public void setTwitterUrl(String twitterUrl) {
		if(twitterUrl!= null && !twitterUrl.equals("null"))
		this.twitterUrl = twitterUrl;
	}
	/**
	 * @return String
	 */
	public String getLastname() {
		return lastname;
	}
	/**
	 * @param String
	 */
	public void setLastname(String lastname) {
		if(lastname!= null && !lastname.equals("null"))
		this.lastname = lastname;
	}
	/**
	 * @return String
	 */
	public String getToken() {
		return token;
	}
	/**
	 * @param String
	 */
	public void setToken(String token) {
		// The token keeps its previous value when the JSON gives null, like the other fields.
		if(token!= null && !token.equals("null"))
		this.token = token;
	}
	/**
	 * @return String
	 */
	public String getWorkEmail() {
		return workEmail;
	}
	/**
	 * @param String
	 */
	public void setWorkEmail(String workEmail) {
		if(workEmail!= null && !workEmail.equals("null"))
		this.workEmail = workEmail;
	}
	/**
	 * @return String
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param String
	 */
	public void setPhone(String phone) {
		if(phone!= null && !phone.equals("null"))
		this.phone = phone;
	}
	/**
	 * @return String
	 */
	public String getLinkedinUrl() {
		return linkedinUrl;
	}
	/**
	 * @param String
	 */
	public void setLinkedinUrl(String linkedinUrl) {
		if(linkedinUrl!= null && !linkedinUrl.equals("null"))
		this.linkedinUrl = linkedinUrl;
	}
	/**
	 * @return String
	 */
	public String getQrcode() {
		return qrcode;
	}
	/**
	 * @param String
	 */
	public void setQrcode(String qrcode) {
		if(qrcode!= null && !qrcode.equals("null"))
		this.qrcode = qrcode;
	}
	/**
	 * @return String
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param String
	 */
	public void setUrl(String url) {
		if(url!= null && !url.equals("null"))
		this.url = url;
	}
	/**
	 * @return String
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param String
	 */
	public void setAddress(String address) {
		if(address!= null && !address.equals("null"))
		this.address = address;
	}
	/**
	 * @return String
	 */
	public String getCompany() {
		return company;
	}
	/**
	 * @param String
	 */
	public void setCompany(String company) {
		if(company!= null && !company.equals("null"))
		this.company = company;
	}
	/**
	 * @return String
	 */
	public String getImHandle() {
		return imHandle;
	}
	/**
	 * @param String
	 */
	public void setImHandle(String imHandle) {
		if(imHandle!= null && !imHandle.equals("null"))
		this.imHandle = imHandle;
	}
	/**
	 * @return String
	 */
	public String getJobTitle() {
		return jobTitle;
	}
	/**
	 * @param String
	 */
	public void setJobTitle(String jobTitle) {
		if(jobTitle!= null && !jobTitle.equals("null"))
		this.jobTitle = jobTitle;
	}
	/**
	 * @return String
	 */
	public String getTwitterId() {
		return twitterId;
	}
	/**
	 * @param String
	 */
	public void setTwitterId(String twitterId) {
		if(twitterId!= null && !twitterId.equals("null"))
		this.twitterId = twitterId;
	}
	/**
	 * @return String
	 */
	public String getCreatedAt() {
		return createdAt;
	}
	/**
	 * @param String
	 */
	public void setCreatedAt(String createdAt) {
		if(createdAt!= null && !createdAt.equals("null"))
		this.createdAt = createdAt;
	}
	
	/**
	 * Copies the elements into a new Vector in enumeration order; a null enumeration gives an
	 * empty Vector. It does not touch any profile field.
	 */
	public static Vector enumToVector(Enumeration e) {
    	
    	Vector col = new Vector();
    	if(e != null) {
	    	while (e.hasMoreElements()) {
	    		col.addElement(e.nextElement());
	    	}
    	}
    	
    	return col;
    	
    }
	
	public String getState() {
		return state;
	}

	/**
	 * @param String
	 */
	public void setState(String state) {
		if(state!= null && !state.equals("null"))
		this.state = state;
	}
	
	public static String buildFacebookUrl(String facebookId) {
		
		String facebookUrl = null;
		
		// Null or whitespace-only IDs give null; other IDs are appended untrimmed.
		if (facebookId!= null && facebookId.trim().length() > 0) {
	    	StringBuffer facebookUrlBuffer = new StringBuffer("http://www.facebook.com/");
	    	facebookUrlBuffer.append(facebookId);
	    	facebookUrl = facebookUrlBuffer.toString();
    	}    	
    	
		return facebookUrl;
	}

	public String buildFacebookUrl() {
		// facebookId can't be null here because it starts as "" and its setter rejects null, so
		// trim is safe; the static helper gets the trimmed ID.
		return buildFacebookUrl(this.facebookId.trim());
	}

	public static String buildTwitterUrl(String twitterId) {
		String twitterUrl = null;
		// Unlike the other two static builders, this one trims the ID before appending it, so " ab
		// " yields the prefix followed by "ab".
		if (twitterId!= null && twitterId.trim().length() > 0) {
			StringBuffer twitterUrlBuffer = new StringBuffer("http://www.twitter.com/");
	    	twitterUrlBuffer.append(twitterId.trim());
	    	twitterUrl = twitterUrlBuffer.toString();
    	}
		
    	return twitterUrl;
	}
	
	public String buildTwitterUrl() {
		// Passes the field untrimmed; the static builder trims it.
		return buildTwitterUrl(this.twitterId);
	}

	public static String buildLinkedinUrl(String linkedinId) {
		String linkedinUrl = null;
		// Null or blank IDs give null; other IDs are appended exactly as given, surrounding
		// whitespace included.
		if (linkedinId!= null && linkedinId.trim().length() > 0) {
			StringBuffer linkedinUrlBuffer = new StringBuffer("http://www.linkedin.com/in/");
			linkedinUrlBuffer.append(linkedinId);
			linkedinUrl = linkedinUrlBuffer.toString();
    	}		
    	
		return linkedinUrl;
	}
	
	public String buildLinkedinUrl() {
		// Passes the field unchanged; it is never null because of the "" default and the setter's
		// filter.
		return buildLinkedinUrl(this.linkedinId);
	}

}

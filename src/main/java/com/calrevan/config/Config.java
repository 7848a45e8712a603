/*
 * Holds the application's fixed settings as static constants. The server host and port come from
 * system properties, with defaults, and are combined into one HTTP host with the protocol. Other
 * constants cover a request context shared by all callers, timeouts in milliseconds, image file
 * extensions, a download folder on external storage and an email validation pattern. Every value
 * is computed once, when the class is first loaded.
 */
package com.calrevan.config;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public final class Config {

	public final static String PROTOCOL = "http";
	/**
	 * Settings: the system properties calrevan.host and calrevan.port, with these defaults.
	 */
	public final static String HOST = System.getProperty("calrevan.host", "www.contacts-app.example");
	/**
	 * Integer.getInteger falls back to 80 when the property is missing or is not a valid integer.
	 */
	public final static int PORT = Integer.getInteger("calrevan.port", 80);
	public final static String ENCODING = HTTP.UTF_8;
	public final static int BUFFER_SIZE = 1024;

	/**
	 * Built at class load, so system properties changed later do not affect it.
	 */
	public final static HttpHost HTTP_HOST = new HttpHost(HOST, PORT, PROTOCOL);
	/**
	 * One static context object, so any state stored in it is shared by every request that uses
	 * it.
	 */
	public final static HttpContext HTTP_CONTEXT = new BasicHttpContext();

	/**
	 * 10 seconds; the socket timeout below is 20 seconds.
	 */
	public final static int CONNECTION_TIMEOUT = 1000 * 10;
	public final static int SOCKET_TIMEOUT = 1000 * 20;

	public static final String[] IMG_EXT_ARRAY = { ".jpg", ".jpeg", ".gif", ".png" };

	public static final String MY_CODE_FILE_NAME = "mycodefile.png";

	public static final String DEFAULT_IMAGE_EXT = ".png";

	/**
	 * The path is only composed here; nothing in this class creates the folder.
	 */
	public static final File DOWNLOAD_DIR = new File(Environment.getExternalStorageDirectory() + "/Download/com.calrevan");

	public final static int FILE_BUFFER = 4096;

	public final static String PROFILE_IMAGE = "profileImage";

	public final static String CONTACT_IMAGE = "contactImage";

	public final static String[] chatServices = { "AIM", "Skype", "GTalk", "Yahoo", "MSN", "ICQ" };

	/**
	 * Validation pattern for email addresses
	 */
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0," 
		+ "64}" + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+");
	
	/**
	 * The class holds only static members, so no instances are needed.
	 */
	private Config() {
	}

}

package com.melderen.sekolahsabatapp;

public interface Config {

	// used to share GCM regId with application server
	static final String APP_SERVER_URL = "http://app-server.example/?shareRegId=1";

	// Google Project Number
	static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	/**
	 * Intent extra keys for an incoming message body and its sender.
	 */
	static final String MESSAGE_KEY = "msgout";
	static final String MESSAGE_FROM = "from";

}

/*
 * Declares one public string constant, used as a preference key.
 */
package com.melderen.sekolahsabatapp.friendlychat;

public class CodelabPreferences {
    public static final String FRIENDLY_MSG_LENGTH = "friendly_msg_length";
}

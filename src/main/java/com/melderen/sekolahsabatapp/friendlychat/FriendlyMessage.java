package com.melderen.sekolahsabatapp.friendlychat;

import java.util.Date;

/**
 * A message of a lesson's chat on Firebase: its text, its sender's name and when it was last
 * changed.
 */
public class FriendlyMessage {
    private String text;
    private String name;
    private long dateLastChanged;

    /**
     * Firebase needs a no-argument constructor to build instances from snapshots.
     */
    public FriendlyMessage() {
    }

    public FriendlyMessage(String text, String name) {
        this.text = text;
        this.name = name;
        // Device clock at creation, in milliseconds since the epoch.
        this.dateLastChanged = new Date().getTime();
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public long getDateLastChangedLong() {
        return dateLastChanged;
    }
}

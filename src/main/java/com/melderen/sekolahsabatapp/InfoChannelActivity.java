/*
 * Shows one channel's name, synopsis and image, all taken from the extras of the intent that
 * started it; the group id picks the image url and is also the key under which ImageLoader handles
 * that image.
 */
package com.melderen.sekolahsabatapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderen.sekolahsabatapp.imageutils.ImageLoader;

/**
 * A channel's name, synopsis and image, as ChatActivity hands them in its extras.
 */
public class InfoChannelActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_channel);
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent, and that null then goes to both
		// getGroupImageUrl and DisplayImage.
		String groupid = intent.getStringExtra("profileGroupid");
		((TextView) findViewById(R.id.channel_name)).setText(intent.getStringExtra("channel_name"));
		((TextView) findViewById(R.id.channel_synopsis)).setText(intent.getStringExtra("channel_synopsis"));
		new ImageLoader(this).DisplayImage(OpedApplication.getGroupImageUrl(groupid),
				(ImageView) findViewById(R.id.channel_image), null, groupid);
	}
}

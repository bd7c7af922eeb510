/*
 * Lists every row of the contents table with head above title, sorted by date. A tap hands that
 * row's tanggal to Fragment2.lessonInDate and closes this screen.
 */
package com.melderen.sekolahsabatapp;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melderen.sekolahsabatapp.models.DataProvider;

/**
 * The lessons' contents (daftarisi); a tap moves the reader to that lesson.
 */
public class LessonActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		// Rows are sorted by tanggal, so list positions follow date order, and onItemClick reads
		// the row at the tapped position.
		Cursor c = getContentResolver().query(DataProvider.CONTENT_URI_DI, null, null, null, "tanggal ASC");
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { "head", "title" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = adapter.getCursor();
		c.moveToPosition(position);
		Fragment2.lessonInDate(this, c.getString(c.getColumnIndex("tanggal")));
		finish();
	}

	@Override
	protected void onDestroy() {
		// The cursor comes from a direct query rather than a loader, so nothing else closes it.
		adapter.getCursor().close();
		super.onDestroy();
	}
}

/*
 * Lists the messages of one group, text above time. A CursorLoader supplies the rows, and its
 * query takes the group id from the host activity through OnFragmentInteractionListener.
 */
package com.melderen.sekolahsabatapp;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;

import com.melderen.sekolahsabatapp.models.DataProvider;

/**
 * The messages of the channel that the host activity shows, oldest first.
 */
public class MessagesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private OnFragmentInteractionListener mListener;
	private SimpleCursorAdapter adapter;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must implement the listener; any other host makes this cast throw
		// ClassCastException.
		mListener = (OnFragmentInteractionListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with no cursor, and rows appear once the loader delivers one.
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[] { "message", "time" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		setListAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), DataProvider.CONTENT_URI_MESSAGES, null,
				"groupid = ?", new String[] { "" + mListener.getProfileGroupid() }, "_id ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor, unlike changeCursor, leaves the old cursor open for the loader, which owns
		// it and closes it.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	public interface OnFragmentInteractionListener {
		String getProfileEmail();
		String getProfileMsisdn();
		String getProfileGroupid();
	}
}

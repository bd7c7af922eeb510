/*
 * Shows the host lesson's discussion messages as a chat list, loaded in creation order by a
 * CursorLoader over the discussion provider. The host must implement
 * OnFragmentInteractionListener. onAttach casts the host and registers a receiver for
 * PUSHNEWMESSAGEDISKUSI, and onCreate installs the adapter. onActivityCreated shapes the list and
 * starts loader 0 with the host's lesson id, and onDetach drops the listener and the receiver.
 * Creating the loader for a lesson also deletes that lesson's rows from the discussion-count
 * table. ChatCursorAdapter picks one of two row layouts by whether the sender is the preferred
 * email, and fills each row through a ViewHolder.
 */
package com.melderen.sekolahsabatapp;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderen.sekolahsabatapp.data.DiskusiData;
import com.melderen.sekolahsabatapp.models.DataProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DiskusiMessagesFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	String TAG = "DiskusiMessagesFragment";

	private OnFragmentInteractionListener mListener;

	private CursorAdapter chatCursorAdapter;

	/**
	 * Captured once in onCreate, so getDisplayTime compares against that moment rather than the
	 * current time.
	 */
	private Date now;


	/**
	 * Parses the stored text form of a timestamp in getDisplayTime.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");


	/**
	 * Index 0 is the locale date format and index 1 the locale time format; getDisplayTime chooses
	 * between them.
	 */
	private static final DateFormat[] df = { DateFormat.getDateInstance(),
			DateFormat.getTimeInstance() };

	OpedApplication comm;

	HashMap<String, DataProvider.channels> currRecMap;

	Bundle _args;

	private Context context;

	/**
	 * Registered in onAttach and unregistered in onDetach, so it only reacts while the fragment is
	 * attached.
	 */
	private BroadcastReceiver pushDiskusiMessageReceiver = new BroadcastReceiver() {

		int position = 1;

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.i(TAG, "pushDiskusiMessageReceiver");

			if (intent != null) {
				String action = intent.getAction();
				// Without a view (destroyed while the fragment stays attached) there is no list.
				if ("com.melderen.sekolahsabatapp.PUSHNEWMESSAGEDISKUSI"
						.equals(action) && getView() != null) {

					// Counts the rows of the cursor the adapter holds now, which may not yet
					// include the message just inserted; with 5 rows, the list is asked to select
					// position 6.
					int vgoto = chatCursorAdapter.getCount();
					vgoto++;
					Log.i(TAG, "goto bottom " + vgoto);
					getListView().setSelection(vgoto);
				}

			}
		}
	};

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Log.d(TAG, "MessagesFragment onAttach");

		try {
			// Fails with a clear message when the host lacks the listener, since getLessonId is
			// needed to start the loader.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}

		// Registration errors are ignored; the list then just does not scroll on new-message
		// broadcasts.
		try {
			getActivity().registerReceiver(
					pushDiskusiMessageReceiver,
					new IntentFilter(
							"com.melderen.sekolahsabatapp.PUSHNEWMESSAGEDISKUSI"));
		} catch (Exception e) {

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MessagesFragment begin onCreate");

		now = new Date();
		context = this.getActivity();

		// Starts without a cursor, so getCount reports 0 until onLoadFinished swaps the loaded
		// cursor in.
		chatCursorAdapter = new ChatCursorAdapter(context, null);

		setListAdapter(chatCursorAdapter);
		Log.d(TAG, "MessagesFragment end onCreate");


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setDivider(null);


		// Stacking from the bottom keeps the newest messages, which sort last, in view.
		getListView().setStackFromBottom(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		getListView().setLayoutParams(params);
		
		Bundle args = new Bundle();
		_args = this.getArguments();
		args.putString("lesson_id", mListener.getLessonId());
		Log.i(TAG, "lesson_id: " + mListener.getLessonId());
		


		// Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
		// instead of creating a new one, and onCreateLoader reads lesson_id from args.
		getLoaderManager().initLoader(0, args, this);
		Log.d(TAG, "MessagesFragment end onActivityCreated");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		getActivity().unregisterReceiver(pushDiskusiMessageReceiver);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "MessagesFragment Loader");
		String lesson_id = args.getString("lesson_id");
		Uri diskusi = DataProvider.CONTENT_URI_DISKUSI;
		CursorLoader cl = null;

		// With a lesson id, that lesson's count rows are deleted and only its messages load,
		// oldest first. Without one, every message loads.
		if (lesson_id != null && !"".equalsIgnoreCase(lesson_id)) {
			try {
				// A failed delete is only logged, and loading still goes ahead.
				getActivity().getContentResolver().delete(
						DataProvider.CONTENT_URI_DISKUSICOUNT,
						"lesson_id=?",
						new String[] { "" + lesson_id });

			} catch (Exception e) {
				Log.i(TAG, "error saat delete diskusicount " + e);
			}

			cl = new CursorLoader(this.getActivity(), diskusi, null,
					"lesson_id = ?", new String[] { "" + lesson_id },
					"createdon ASC");
		} else {
			cl = new CursorLoader(this.getActivity(), diskusi, null, null, null,
					"createdon, createdonlocal ASC");
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		Log.d(TAG, "MessagesFragment onLoadFinished");
		
		// swapCursor does not close the old cursor; the loader owns and closes its cursors.
		chatCursorAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		Log.d(TAG, "MessagesFragment onLoaderReset");
		// Dropping the cursor here keeps the list from reading a cursor the loader is about to
		// close.
		chatCursorAdapter.swapCursor(null);
	}

	private String getDisplayTime(String datetime) {
		try {
			Date dt = sdf.parse(datetime);
			// A timestamp on the same year, month and day as now shows only the time (df[1]), and
			// any other day shows the date (df[0]). Text that fails to parse is returned
			// unchanged.
			if (now.getYear() == dt.getYear() && now.getMonth() == dt.getMonth()
					&& now.getDate() == dt.getDate())
				datetime = df[1].format(dt);
			else
				datetime = df[0].format(dt);
		} catch (ParseException e) {
		}
		return datetime;
	}


	public interface OnFragmentInteractionListener {
		String getLessonId();

		String getAkunId();
	}


	/**
	 * Looks up a contact photo for an email address. It returns null when no contact matches or
	 * any step throws, and the cursor is closed in every case.
	 */
	private Uri requestPhoto(String email) {
		Cursor emailCur = null;
		Uri imageUri = null;

		try {
			int SDK_INT = Build.VERSION.SDK_INT;

			// From HONEYCOMB the Email rows expose the photo URI directly. Earlier versions give
			// only the contact id, and the URI is built as the contact URI plus its photo
			// directory.
			if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				String[] projection = new String[] { new String(
						ContactsContract.CommonDataKinds.Photo.PHOTO_URI) };

				ContentResolver cr = getActivity().getContentResolver();

				emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						projection,
						ContactsContract.CommonDataKinds.Email.DATA + " = ?",
						new String[] { email },
						null);

				if (emailCur != null) {
					int count = emailCur.getCount();

					// Only the first matching row is used.
					if (count > 0 && emailCur.moveToNext()) {
						int bndx = emailCur
								.getColumnIndex(new String(
										ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
						String uriString = emailCur.getString(bndx);

						if (uriString != null) {
							imageUri = Uri.parse(uriString);
						}
					}
				}

			} else if (SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

				String[] projection = new String[] { new String(
						ContactsContract.CommonDataKinds.Photo.CONTACT_ID) };

				ContentResolver cr = getActivity().getContentResolver();

				emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						projection,
						ContactsContract.CommonDataKinds.Email.DATA + " = ?",
						new String[] { email },
						null);

				if (emailCur.moveToNext()) {
					int contactIdColumn = emailCur.getColumnIndex(new String(
							ContactsContract.CommonDataKinds.Photo.CONTACT_ID));

					long contactId = emailCur.getLong(contactIdColumn);

					Uri contactPhotoUri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactId);

					imageUri = Uri.withAppendedPath(contactPhotoUri,
							ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (emailCur != null) {
				try {
					emailCur.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return imageUri;
	}

	public class ChatCursorAdapter extends CursorAdapter {

		String TAG = "ChatCursorAdapter";

		public ChatCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor, 0);
			Log.d(TAG, " ChatCursorAdapter");
		}

		@Override
		public int getCount() {
			// Guards the count while no cursor has been swapped in yet.
			int itemCount = (getCursor() == null) ? 0 : super.getCount();
			Log.d(TAG, " ChatCursorAdapter getCount: " + itemCount);

			return itemCount;
		}

		@Override
		public int getViewTypeCount() {
			Log.d(TAG, " ChatCursorAdapter getViewTypeCount");
			// Must match the two values getItemViewType returns, so the list reuses left and right
			// rows only within their own type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// getItem moves the adapter's cursor to the position and returns it, so the type is
			// read from that row.
			Cursor cursor = (Cursor) getItem(position);
			int itemCount = getItemViewType(cursor);
			return itemCount;
		}

		/**
		 * Type 0 is used when the sender matches the preferred email, ignoring case; everything
		 * else is type 1. getPreferredEmail is static, so comm needs no instance.
		 */
		private int getItemViewType(Cursor cursor) {
				int typeIdx = cursor
					.getColumnIndex("senderEmail");
			String senderEmail = cursor.getString(typeIdx);

			int itemType;
			// A null senderEmail makes equalsIgnoreCase return false, so the row is type 1.
			if (comm.getPreferredEmail().equalsIgnoreCase(senderEmail)) {
				itemType = 0;
			} else {
				itemType = 1;
			}

			return itemType;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			Log.d(TAG, "Begin ChatCursorAdapter newView");
			ViewHolder holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			View convertView = null;

			// Get the layout for this row
			switch (getItemViewType(cursor)) {
			case 0:
				convertView = mInflater.inflate(
						R.layout.chat_list_item_left_aligned, parent, false);
				break;
			case 1:
				convertView = mInflater.inflate(
						R.layout.chat_list_item_right_aligned, parent, false);
				break;

			}

			// The holder is tagged onto the row before its fields are filled; bindView reads it
			// back through getTag to avoid repeated findViewById calls.
			convertView.setTag(holder);

			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.circle = (ImageView) convertView.findViewById(R.id.circle1);

			Log.d(TAG, "End ChatCursorAdapter newView");

			return convertView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ViewHolder holder = (ViewHolder) view.getTag();

			DiskusiData dd = new DiskusiData();
			String senderEmail = "";
			String senderName = "";
			String message = "";

			dd.setMsgSenderMsisdn(cursor.getString(cursor
					.getColumnIndex("MsgSenderMsisdn")));
			dd.setMessage(cursor
					.getString(cursor.getColumnIndex("message")));
			dd.setSenderEmail(cursor.getString(cursor
					.getColumnIndex("senderEmail")));
			dd.setSenderName(cursor.getString(cursor
					.getColumnIndex("senderName")));
			dd.set_id(cursor.getLong(cursor
					.getColumnIndex("diskusi_id")));
			dd.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				
			senderEmail = dd.getSenderEmail();
			senderName = dd.getSenderName();
			message = dd.getMessage();


			// Only type 0 rows get a status circle: 1 gives circle1 (the status the composer
			// stores), 2 circle, 3 circle3 and 4 circle4. Other values leave whatever image the
			// reused view already shows.
			if (getItemViewType(cursor) == 0) {
				if (dd.getStatus() == 2) {
					holder.circle.
							setImageResource(R.drawable.circle);
				}
				if (dd.getStatus() == 1) {
					holder.circle.
							setImageResource(R.drawable.circle1);
				}
				if (dd.getStatus() == 3) {
					holder.circle.
							setImageResource(R.drawable.circle3);
				}
				if (dd.getStatus() == 4) {
					holder.circle.
							setImageResource(R.drawable.circle4);
				}

			}

			Time tanggalSekarang = new Time();
			tanggalSekarang.set(new Date().getTime());
			String tglNow = tanggalSekarang.format("%d");
			String blnNow = tanggalSekarang.format("%m");
			tanggalSekarang.format("%Y");

			Time t = new Time();
			t.set(cursor.getLong(cursor
					.getColumnIndex("createdon")));
			String tglMsg = t.format("%d");
			String blnMsg = t.format("%m");
			t.format("%Y");
			t.format("%a");
			t.format("%b");

			String showTanggal = "";
			// Only the day-of-month and month strings are compared: a match shows just HH:MM, and
			// any other day shows day/month before the time.
			if (blnNow.equals(blnMsg) && tglNow.equals(tglMsg)) {
				showTanggal = t.format("%H:%M");
			} else {
				showTanggal = t.format("%d/%m %H:%M");
			}

			holder.text2.setText(showTanggal);

			// The avatar URL is looked up by sender email, and the same email is passed on to
			// DisplayImage.
			String strURL = OpedApplication.getAkunImageUrl(senderEmail);

			holder.text1.setText(senderName);

			holder.text3.setText(message);


			Log.d(TAG, "BIND VIEW ImageLoader diskusi_id:" +  senderEmail );

				// Image loader errors are logged, so a failing avatar leaves the row's text,
				// already set, in place.
				try {
					MainActivity.imgLoader.DisplayImage(strURL, holder.avatar,
							null, senderEmail);

				} catch (Exception e) {
					Log.e(TAG,
							"ada error saat set image dengan DisplayImage: "
									+ e);
				}



		}

	}

	/**
	 * Holds a row's child views, found once in newView and reused by bindView.
	 */
	private static class ViewHolder {
		ImageView avatar;
		ImageView circle;
		TextView text1;
		TextView text2;
		TextView text3;
	}

}

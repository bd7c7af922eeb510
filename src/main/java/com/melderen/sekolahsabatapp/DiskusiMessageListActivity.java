/*
 * Hosts a back stack of message composer fragments for one lesson's discussion, and acts as the
 * listener that gives DiskusiMessagesFragment its lesson and account ids. Each composer is created
 * with a level number. It is then given the lesson id, the lesson's seq and date, and the sender
 * details that messageArgs builds from the launching intent, the lesson content row and the
 * account. The button swaps in a new composer on the back stack. Sending inserts a row through the
 * discussion provider, starts a background push and broadcasts PUSHNEWMESSAGEDISKUSI, which the
 * list fragment listens for.
 */
package com.melderen.sekolahsabatapp;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melderen.sekolahsabatapp.data.AkunkuData;
import com.melderen.sekolahsabatapp.data.DiskusiData;
import com.melderen.sekolahsabatapp.models.DataProvider;

import java.util.Date;

public class DiskusiMessageListActivity extends FragmentActivity
		implements DiskusiMessagesFragment.OnFragmentInteractionListener {
	/**
	 * Numbers the composers: it starts at 1 for the first one, is raised before each push, and
	 * survives recreation through the "level" key.
	 */
	int mStackLevel = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_stack);

		android.widget.Button button = (android.widget.Button) findViewById(R.id.new_fragment);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragmentToStack();
			}
		});

		// Only a fresh start adds the first composer. On recreation the fragment manager restores
		// the existing fragments itself, so adding again would stack a duplicate; only the level
		// is read back.
		if (savedInstanceState == null) {
			Fragment newFragment = DiskusiMessageListFragment
					.newInstance(mStackLevel);
			// getArguments is not null here because newInstance always sets a bundle, and the
			// lesson and sender keys are merged into it before the commit.
			newFragment.getArguments().putAll(messageArgs());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.simple_fragment, newFragment).commit();
		} else {
			mStackLevel = savedInstanceState.getInt("level");
		}

	}

	public static class DiskusiMessageListFragment extends Fragment {
		int mNum;
		Bundle _args;
		static String TAG = "DiskusiMessageListFragment";
		EditText inputMessage;
		android.widget.Button send_btn;
		String lesson_id;
		String senderEmail;
		String MsgSenderMsisdn;
		String tanggal;
		String seq;
		String senderName;
		/**
		 * Rebuilt in each onCreateView; the send button asks its push helper to push in the
		 * background after a successful insert.
		 */
		UpdaterService vUpdaterService;
		UpdaterService.UpdaterPushDiskusi vUpdaterPushDiskusi;

		/**
		 * Create a new instance of DiskusiMessageListFragment, providing "num" as an
		 * argument.
		 */
		static DiskusiMessageListFragment newInstance(int num) {
			DiskusiMessageListFragment f = new DiskusiMessageListFragment();
			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		/**
		 * This fragment's inflated view; not static, so it doesn't keep a finished activity.
		 */
		private View view;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			vUpdaterService = new UpdaterService();
			vUpdaterPushDiskusi = vUpdaterService
					.getUpdaterPushDiskusi(getActivity());

			// The view may still be attached to the parent of an earlier onCreateView. It must be
			// detached before it can be returned again, or adding it to a new parent throws.
			if (view != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null)
					parent.removeView(view);
			}
			try {
				view = inflater.inflate(R.layout.activity_diskusi_message_list,
						container, false);
			} catch (InflateException e) {
				/* inflation failed, keep the previously inflated view */
			}

			// newInstance only stores "num"; the activity adds the lesson and sender keys read
			// below (messageArgs).
			_args = this.getArguments();
			_args.getString("title");
			lesson_id = _args.getString("lesson_id");
			senderEmail = _args.getString("email");
			MsgSenderMsisdn = _args.getString("msisdn");
			tanggal = _args.getString("tanggal");
			seq = _args.getString("seq");

			// If the account was missing when messageArgs ran, neither key exists and this
			// concatenation yields the text "null null".
			senderName = _args.getString("name") + " "
					+ _args.getString("lname");

			inputMessage = (EditText) view.findViewById(R.id.msg_edit);
			inputMessage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {

					// Returning false leaves the touch to the EditText's own handling, so the
					// caret and keyboard still work; the calls only make sure it holds focus.
					inputMessage.requestFocusFromTouch();
					inputMessage.requestFocus();

					return false;
				}
			});

			send_btn = (android.widget.Button) view
					.findViewById(R.id.send_btn);
			send_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// One timestamp feeds createdon, createdonlocal and time, so the three columns
					// of the new row agree.
					long createdOn = new Date().getTime();

					String message = inputMessage.getText().toString();

					DiskusiData newDiskusiMsg = new DiskusiData();
					newDiskusiMsg.setCreatedon(createdOn);
					newDiskusiMsg.setCreatedonlocal(createdOn);
					newDiskusiMsg.setModifiedon(createdOn);
					newDiskusiMsg.set_diskusi_id("");
					newDiskusiMsg.set_lesson_id(lesson_id);
					newDiskusiMsg.set_type(0);

					newDiskusiMsg.setSenderEmail(senderEmail);
					newDiskusiMsg.setSenderName(senderName);
					newDiskusiMsg.setMsgSenderMsisdn(MsgSenderMsisdn);
					newDiskusiMsg.setMessage(message);
					newDiskusiMsg.setTanggal(tanggal);
					newDiskusiMsg.setStatus(1);
					// seq holds digits because messageArgs builds it from the integer _id extra,
					// e.g. _id 12 gives "12" and then 12L.
					newDiskusiMsg.setSeq(Long.parseLong(seq));
					newDiskusiMsg.setTime(createdOn);

					// Only non-empty text is stored; pressing send with an empty field does
					// nothing further.
					if (message != null && !"".equalsIgnoreCase(message)) {

						String MAXMODIFIEDON = "MAX(modifiedon) as maxmod";
						String[] projectionMAXMODIFY = { MAXMODIFIEDON };

						Uri diskusi = DataProvider.CONTENT_URI_DISKUSI;

						ContentValues insertValues = new ContentValues();
						insertValues.put("lesson_id",
								newDiskusiMsg.get_lesson_id());
						// The lesson's local _id goes into lesson_id_inc, while lesson_id carries
						// the intent's lesson id that DiskusiMessagesFragment filters on.
						insertValues.put("lesson_id_inc",
								newDiskusiMsg.getSeq());
						insertValues.put("type", newDiskusiMsg.get_type());
						insertValues.put("status", newDiskusiMsg.getStatus());
						insertValues.put("tanggal",
								newDiskusiMsg.getTanggal());
						insertValues.put("senderEmail",
								newDiskusiMsg.getSenderEmail());
						insertValues.put("senderName",
								newDiskusiMsg.getSenderName());
						insertValues.put("MsgSenderMsisdn",
								newDiskusiMsg.getMsgSenderMsisdn());
						insertValues.put("message",
								newDiskusiMsg.getMessage());
						insertValues.put("time", newDiskusiMsg.getTime());
						insertValues.put("createdon",
								newDiskusiMsg.getCreatedon());
						insertValues.put("createdonlocal",
								newDiskusiMsg.getCreatedonlocal());

						// The field is cleared, and the push and broadcast happen, only after
						// insert returns. If the insert throws, the typed text stays; any failure
						// here is logged.
						try {
							getActivity().getContentResolver().insert(diskusi,
									insertValues);
							inputMessage.setText("");
							vUpdaterPushDiskusi.pushBackground();

							Intent diskusi_broadcast = new Intent(
									"com.melderen.sekolahsabatapp.PUSHNEWMESSAGEDISKUSI");

							getActivity().sendBroadcast(diskusi_broadcast);
						} catch (Exception e) {
							Log.e(TAG, "Gagal saat insert or push diskusi: " + e);
						}

					}
				}
			});

			return view;
		}
	}

	@Override
	public String getLessonId() {
		// The composer's lesson_id and the list's filter both come from this extra, so sent
		// messages show up in the list for the same lesson.
		return getIntent().getStringExtra("lesson_content_id");
	}

	@Override
	public String getAkunId() {
		AkunkuData akun = OpedApplication.getAkunData();
		return akun == null ? "" : akun.get_akunku_id();
	}

	/**
	 * What each composer reads: the lesson from the extras (seq is its local _id) and its date
	 * from the lesson row, the sender from the account.
	 */
	Bundle messageArgs() {
		Bundle args = new Bundle();
		// Defaults to 0 when the extra is missing, and the row query then looks up id 0.
		int _id = getIntent().getIntExtra("_id", 0);
		args.putString("lesson_id", getLessonId());
		args.putString("seq", "" + _id);
		Cursor c = getContentResolver().query(
				Uri.withAppendedPath(DataProvider.CONTENT_URI_SSLESSON_CONTENT, "" + _id), null, null, null, null);
		// When the lesson row is not found, "tanggal" is simply absent and the composer stores
		// null.
		if (c.moveToFirst()) {
			args.putString("tanggal", c.getString(c.getColumnIndex("tanggal")));
		}
		c.close();
		AkunkuData akun = OpedApplication.getAkunData();
		// The email comes from the preferred email, not the account, so it is set even when akun
		// is null; the other sender keys are then left out.
		args.putString("email", OpedApplication.getPreferredEmail());
		if (akun != null) {
			args.putString("msisdn", akun.get_msisdn());
			args.putString("name", akun.get_name());
			args.putString("lname", akun.get_lname());
		}
		return args;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("level", mStackLevel);
	}

	void addFragmentToStack() {
		// Raised first so each pushed composer gets the next number; for example, the first press
		// after start makes level 2.
		mStackLevel++;

		// Instantiate a new fragment.
		Fragment newFragment = DiskusiMessageListFragment
				.newInstance(mStackLevel);
		newFragment.getArguments().putAll(messageArgs());

		// Add the fragment to the activity, pushing this transaction
		// on to the back stack.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.simple_fragment, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Recording the replace on the back stack lets Back return to the previous composer
		// instead of finishing the activity.
		ft.addToBackStack(null);
		ft.commit();
	}
}

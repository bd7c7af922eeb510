/*
 * Shows a lesson's chat from Firebase and adds to it. The lesson id from the intent picks a child
 * node, and a child listener turns every message under that node into a "name: text" row. The send
 * button pushes a new FriendlyMessage to the same node. Sent messages reach the list only through
 * the listener, never by being added to it directly.
 */
package com.melderen.sekolahsabatapp.friendlychat;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melderen.sekolahsabatapp.OpedApplication;
import com.melderen.sekolahsabatapp.R;

/**
 * A lesson's chat: the FriendlyMessages under the lesson's node on Firebase, and a field to add
 * one.
 */
public class MainchatActivity extends ActionBarActivity {
    private DatabaseReference mLessonReference;
    private ArrayAdapter<String> mAdapter;
    private ChildEventListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainchat);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.messageListView)).setAdapter(mAdapter);
        mLessonReference = FirebaseDatabase.getInstance().getReference()
                .child(getIntent().getStringExtra("lesson_content_id"));
        // onChildAdded fires once for each message already stored and then for each new one, so
        // the list fills with the history before live messages arrive. The listener is kept in
        // mListener.
        mListener = mLessonReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // getValue builds the FriendlyMessage through its no-argument constructor.
                FriendlyMessage fm = dataSnapshot.getValue(FriendlyMessage.class);
                mAdapter.add(fm.getName() + ": " + fm.getText());
            }

            // Edits, removals and moves are not shown; the list keeps each message as it was first
            // added.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        final EditText input = (EditText) findViewById(R.id.messageEditText);
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.length() > 0) {
                    // push creates a new child with a generated key, so each message is a separate
                    // entry; the sender name is the preferred email.
                    mLessonReference.push().setValue(new FriendlyMessage(text, OpedApplication.getPreferredEmail()));
                    input.setText("");
                }
            }
        });
    }
}

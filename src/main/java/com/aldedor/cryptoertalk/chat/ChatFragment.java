/*
 * Runs the shared chat room against the "messages" node of the Firebase database. onCreateView
 * only finds the views. onActivityCreated reads the sender's profile, builds the list adapter,
 * wires the send button to push new children and attaches one value listener. On each change that
 * listener rebuilds the adapter from the whole node and trims the oldest children, and
 * onDestroyView detaches that same listener.
 */
package com.aldedor.cryptoertalk.chat;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.chat.adapters.MessageAdapter;
import com.aldedor.cryptoertalk.chat.models.FriendlyMessage;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat room shared by every user. Only the last Utils.NUMBER_OF_MESSAGES_BEFORE_DELETE
 * messages are kept: older ones are deleted from "messages" whenever the list changes.
 */
public class ChatFragment extends Fragment {

    ListView listMessages;
    EditText editMessage;
    Button btnSend;
    private MessageAdapter mMessageAdapter;
    private UserProfile myProfile;
    /**
     * Set in onActivityCreated; the same reference is used for pushing, deleting and listening.
     */
    private DatabaseReference mMessagesReference;
    /**
     * Kept in a field so onDestroyView can remove exactly this listener instance.
     */
    private ValueEventListener mMessagesListener;

    public ChatFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        listMessages = (ListView) view.findViewById(R.id.chat_list_messages);
        editMessage = (EditText) view.findViewById(R.id.chat_edit_message);
        btnSend = (Button) view.findViewById(R.id.chat_btn_send);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be started with a UserProfile under "user_profile"; its user name and
        // ID are stamped on every message sent.
        myProfile = (UserProfile) getArguments().getParcelable("user_profile");

        // Starts empty; only the value listener fills it.
        mMessageAdapter = new MessageAdapter(getActivity(), R.layout.item_message, new ArrayList<FriendlyMessage>(), getActivity(), myProfile);
        listMessages.setAdapter(mMessageAdapter);

        mMessagesReference = FirebaseDatabase.getInstance().getReference().child("messages");

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editMessage.getText().toString();
                // Only an empty field is skipped; text of spaces alone is still sent.
                if (!text.isEmpty()) {
                    // push keys grow with time, so the messages are read back oldest first
                    mMessagesReference.push().setValue(new FriendlyMessage(text, myProfile.getUserName(), null, myProfile.getUserID()));
                    // The field is cleared without waiting for the write to finish; the new
                    // message appears when the listener next fires.
                    editMessage.setText("");
                }
            }
        });

        mMessagesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<DataSnapshot> messages = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    messages.add(data);
                }

                // the oldest messages beyond the limit are deleted instead of shown; the delete
                // brings one more change with the kept messages only
                int numberToDelete = messages.size() - Utils.NUMBER_OF_MESSAGES_BEFORE_DELETE;
                // Cleared first because every change delivers the whole node, not just what
                // changed.
                mMessageAdapter.clear();
                for (int i = 0; i < messages.size(); i++) {
                    // Example: with a limit of 50 and 53 children, numberToDelete is 3, so indexes
                    // 0 to 2 are removed and 3 to 52 are shown; with 50 or fewer children it is
                    // zero or negative and nothing is removed.
                    if (i < numberToDelete) {
                        mMessagesReference.child(messages.get(i).getKey()).removeValue();
                    } else {
                        // Firebase builds each FriendlyMessage through its empty constructor and
                        // setters.
                        mMessageAdapter.add(messages.get(i).getValue(FriendlyMessage.class));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Skips the toast once the fragment is detached and getActivity returns null.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), databaseError.toException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        // Fires at once with the current contents, then after every change while attached.
        mMessagesReference.addValueEventListener(mMessagesListener);

        ((MainActivity) getActivity()).showBackInToolBar(true);
    }

    /**
     * The listener is attached again each time the view is created, so it is removed with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMessagesReference.removeEventListener(mMessagesListener);
    }
}

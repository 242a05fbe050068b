/*
 * Builds a feedback email from a four-field form and hands it to an app the user picks, through a
 * send intent. The click handler reads every field and checks that name, device and message are
 * filled. It then puts the fixed recipient, a subject naming the sender and the labelled text into
 * an ACTION_SEND intent. When its view is created it casts the host to MainActivity to show the
 * back arrow, so it needs that activity as its host.
 */
package com.aldedor.cryptoertalk.feedback;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;

public class FeedbackFragment extends Fragment {
    private EditText fullName;
    private EditText email;
    private EditText device;
    private EditText message;
    private Button sendBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        fullName = v.findViewById(R.id.fullName_et);
        email = v.findViewById(R.id.email_et);
        device = v.findViewById(R.id.device_et);
        message = v.findViewById(R.id.message_et);
        sendBtn = v.findViewById(R.id.send_btn);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fullNameStr = fullName.getText().toString();
                String emailStr = email.getText().toString();
                String deviceStr = device.getText().toString();
                String messageStr = message.getText().toString();

                // The labelled body is built on every click but used only when the checks pass.
                String msg = "Full name: " + fullNameStr + "\n" +
                        "Email address: " + emailStr + "\n" +
                        "Device: " + deviceStr + "\n" +
                        "Message: " + messageStr;

                // Email is not one of the required fields, and whichever required field is empty,
                // the error is shown on the name field.
                if (fullNameStr.isEmpty() || messageStr.isEmpty() || deviceStr.isEmpty()) {
                    fullName.setError("All fields are required!");
                } else {

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("plain/text");
                    // EXTRA_EMAIL takes an array of addresses; here it holds the single address
                    // from the email_add string resource.
                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { getString(R.string.email_add) });
                    i.putExtra(Intent.EXTRA_SUBJECT, "[New from " + fullNameStr + "]");
                    i.putExtra(Intent.EXTRA_TEXT, msg);
                    // The chooser lets the user pick which app sends the message; its title is
                    // empty.
                    startActivity(Intent.createChooser(i, ""));
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the host is not a MainActivity.
        MainActivity main = (MainActivity) getActivity();

        main.showBackInToolBar(true);
    }
}

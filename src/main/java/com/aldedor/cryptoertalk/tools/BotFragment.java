/*
 * Voice query screen backed by the api.ai service. onCreate builds an AIService from serviceUrl
 * and registers the fragment as its listener, onCreateView finds the button and the two text
 * views, and onActivityCreated asks for audio recording permission and wires the button to start
 * listening. Answers come back through onResult, which shows the recognised question and the
 * spoken reply, and errors through onError. Because these callbacks write to views found in
 * onCreateView, listening can begin only once the view exists. The host activity must be a
 * MainActivity, since it is cast to that type to show the toolbar back button.
 */
package com.aldedor.cryptoertalk.tools;

import ai.api.AIListener;
import ai.api.android.AIConfiguration;
import ai.api.android.AIService;
import ai.api.model.AIError;
import ai.api.model.AIResponse;
import ai.api.model.Result;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.google.gson.JsonElement;

import java.util.Map;

public class BotFragment extends Fragment implements AIListener {
    /**
     * Bundle keys under which newInstance stores its two arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    /** The api.ai service the bot asks; runs and tests set it to their replacement server. */
    public static String serviceUrl = "https://api.api.ai/v1/";

    private AIService aiService;
    private Button listenButton;
    private TextView resultTextView;
    private TextView queryTextView;

    public BotFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores both values in the arguments bundle; ToolsFragment calls it with null
     * for both.
     */
    public static BotFragment newInstance(String param1, String param2) {
        BotFragment fragment = new BotFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // English language and the system recognition engine are fixed here, and the endpoint is
        // taken from the static serviceUrl, so a new value only affects fragments created
        // afterwards.
        final AIConfiguration config = new AIConfiguration("YOUR_CLIENT_ACCESS_TOKEN",
                ai.api.AIConfiguration.SupportedLanguages.English,
                AIConfiguration.RecognitionEngine.System);
        config.setServiceUrl(serviceUrl);

        // The activity is already attached in onCreate, so getActivity gives a usable context for
        // the service.
        aiService = AIService.getService(this.getActivity(), config);
        aiService.setListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bot, container, false);
        listenButton = (Button) view.findViewById(R.id.listenButton);
        resultTextView = (TextView) view.findViewById(R.id.resultTextView);
        queryTextView = (TextView) view.findViewById(R.id.queryTextView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, but it asks the user only when the permission is not
        // yet granted.
        requestPermission();
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results of this session arrive asynchronously in onResult or onError.
                aiService.startListening();
            }
        });
        ((MainActivity) getActivity()).showBackInToolBar(true);
    }

    @Override
    public void onResult(AIResponse response) {
        Result result = response.getResult();
        String parameterString = "";
        // With null or empty parameters the string stays empty; otherwise each entry is added as
        // "(key, value) ".
        if (result.getParameters() != null && !result.getParameters().isEmpty()) {
            for (final Map.Entry<String, JsonElement> entry : result.getParameters().entrySet()) {
                parameterString += "(" + entry.getKey() + ", " + entry.getValue() + ") ";
            }
        }

        queryTextView.setText("Q) " + result.getResolvedQuery());
        // The reply shown is the fulfilment speech text, prefixed with "A) " to match the "Q) "
        // line.
        resultTextView.setText("A) " + result.getFulfillment().getSpeech());
    }

    @Override
    public void onError(AIError error) {
        // Only the answer line changes on an error, so the question view keeps the previous query.
        resultTextView.setText(error.toString());
    }

    /**
     * These audio level and listening lifecycle callbacks are required by AIListener and have no
     * effect here.
     */
    @Override
    public void onAudioLevel(float level) {

    }

    @Override
    public void onListeningStarted() {

    }

    @Override
    public void onListeningCanceled() {

    }

    @Override
    public void onListeningFinished() {

    }

    /**
     * The request is sent only when the permission is missing and no rationale should be shown;
     * when Android asks for a rationale, nothing is requested.
     */
    public void requestPermission() {

        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.RECORD_AUDIO)) {

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);


                // The callback method gets the result of the request.
            }
        }
    }


    /**
     * A grant is recognised only when the first result equals PERMISSION_GRANTED for the record
     * audio request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }

        }
    }
}

/*
 * Click listeners are attached in onActivityCreated, after onCreateView has found both buttons.
 * Each button swaps in another fragment through Utils.showFragment, and the host activity must be
 * a MainActivity because of the toolbar cast.
 */
package com.aldedor.cryptoertalk.tools;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.utils.Utils;

/**
 * Entry screen for tools: the calculator, to which it forwards the caller's "user_profile" argument,
 * and the bot.
 */
public class ToolsFragment extends Fragment {
    Button btnCalc;
    Button btnBot;

    public ToolsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tools, container, false);
        btnCalc = (Button) view.findViewById(R.id.openCalcBtn);
        btnBot = (Button) view.findViewById(R.id.openBotBtn);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btnCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new CalculatorFragment();
                Bundle args = new Bundle();
                // A new bundle is built that carries only the profile. A ToolsFragment created
                // without arguments throws a NullPointerException here when the calculator button
                // is clicked.
                args.putParcelable("user_profile", getArguments().getParcelable("user_profile"));
                fragment.setArguments(args);
                // The calculator is shown under the tag "search".
                Utils.showFragment(fragment, "search", getActivity());
            }
        });

        btnBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bot screen gets null for both factory arguments and is shown under the tag
                // "bot".
                Utils.showFragment(BotFragment.newInstance(null, null), "bot", getActivity());
            }
        });

        ((MainActivity) getActivity()).showBackInToolBar(true);

    }
}

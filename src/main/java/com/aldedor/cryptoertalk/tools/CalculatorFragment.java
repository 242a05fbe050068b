/*
 * Reads a high, low and close price from three text fields and shows the levels a Formulas
 * instance computes from them in a grid of label and value rows: four above a pivot row and four
 * below. The Calculate, Fibonacci, Camarilla and Woodie buttons each log an analytics event and
 * check the fields. When the check passes, they call buttonClicked to rearrange the grid for their
 * method, then parse the prices. All but Fibonacci then run one Formulas method and copy its
 * result fields, formatted to four decimals, into the value texts. The Fibonacci direction buttons
 * skip logging and buttonClicked and relabel the rows themselves. The grid, the shared formulas
 * object and the trend flag carry state between presses, so what a press shows depends on earlier
 * ones.
 */
package com.aldedor.cryptoertalk.tools;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;

public class CalculatorFragment extends Fragment {

    /**
     * Bundle keys used by newInstance to store the two strings and by onCreate to read them back,
     * so both sides must change together.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Input fields whose text is read again on every press rather than cached, so edits made
     * between presses are picked up.
     */
    private EditText highPriceEditText, lowPriceEditText, closePriceEditText;
    /**
     * Method buttons; Fibonacci, Camarilla and Woodie start hidden and become visible, and so
     * clickable, only once a Calculate press passes the field check.
     */
    private Button  fiboCalculator, calculateButton, camaCalculator, woodieCalculator;

    /**
     * Direction buttons for Fibonacci mode; the Fibonacci case of buttonClicked shows them, and
     * setSwitcherInvisible hides them again for the other methods.
     */
    private Button fiboUp, fiboDown, fiboRetrace, fiboExpansion;

    /**
     * Row labels, relabelled per method by the set...Text helpers and by the Camarilla case of
     * buttonClicked; each pairs with the value text in the same grid row.
     */
    private TextView   r1Text, r2Text, r3Text, r4Text,
                       pivotLabelText, pivotText,
                       s1Text, s2Text, s3Text, s4Text;

    /**
     * Value texts written by the listeners; a row a method does not write keeps its old text,
     * which is why buttonClicked hides the rows a method leaves unused.
     */
    private TextView   firstResistanceText, secondResistanceText, thirdResistanceText, fourthResistanceText,
                       firstSupportText,    secondSupportText,    thirdSupportText,    fourthSupportText;


    /**
     * One Formulas object shared by all listeners; each calculate call leaves its results in
     * public fields that the listener reads right after the call.
     */
    Formulas formulas = new Formulas();

    /**
     * Boxed prices, null until the first successful parse and overwritten on each accepted press.
     */
    Double highestPrice, lowestPrice, closePrice;

    /**
     * Pattern "0.0000" gives at least one integer digit and exactly four decimals, e.g. 1.23456
     * becomes "1.2346", 0.5 becomes "0.5000" and 12 becomes "12.0000"; the decimal separator comes
     * from the default locale.
     */
    DecimalFormat round = new DecimalFormat("0.0000");

    /**
     * Set in onCreate, which runs before onActivityCreated wires the listeners that log to it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Filled from the arguments in onCreate; stays null when the fragment was made without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * True after Up and false after Down; Retracement and Expansion branch on it, and as a field
     * it starts false, so pressing them before Up or Down takes the down formulas.
     */
    private boolean trend;

    /**
     * Stores the strings in the arguments Bundle, which the framework keeps when it recreates the
     * fragment with the no-argument constructor, unlike constructor parameters.
     */
    public static CalculatorFragment newInstance(String param1, String param2) {
        CalculatorFragment fragment = new CalculatorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; the two params then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Runs after the fragment is attached, so getActivity returns the host here.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);

        // Each lookup caches a view in a field used by every listener; an id missing from the
        // layout leaves a null that fails later in onActivityCreated.
        highPriceEditText = view.findViewById(R.id.highPriceId);
        lowPriceEditText = view.findViewById(R.id.lowPriceId);
        closePriceEditText = view.findViewById(R.id.closePriceId);

        calculateButton = view.findViewById(R.id.calculateButtonId);
        fiboCalculator = view.findViewById(R.id.fiboButtonId);
        camaCalculator = view.findViewById(R.id.camaButtonId);
        woodieCalculator = view.findViewById(R.id.woodieButtonId);

        fourthResistanceText = view.findViewById(R.id.resultFourthResistance);
        r4Text = view.findViewById(R.id.r4);
        thirdResistanceText = view.findViewById(R.id.resultThirdResistance);
        r3Text = view.findViewById(R.id.r3);
        secondResistanceText = view.findViewById(R.id.resultSecondResistance);
        r2Text = view.findViewById(R.id.r2);
        firstResistanceText = view.findViewById(R.id.resultFirstResistance);
        r1Text = view.findViewById(R.id.r1);

        pivotLabelText = view.findViewById(R.id.pivot);
        pivotText = view.findViewById(R.id.resultPivot);

        firstSupportText = view.findViewById(R.id.resultFirstSupport);
        s1Text = view.findViewById(R.id.s1);
        secondSupportText = view.findViewById(R.id.resultSecondSupport);
        s2Text = view.findViewById(R.id.s2);
        thirdSupportText = view.findViewById(R.id.resultThirdSupport);
        s3Text = view.findViewById(R.id.s3);
        fourthSupportText = view.findViewById(R.id.resultFourthSupport);
        s4Text = view.findViewById(R.id.s4);

        // Ids for the four direction buttons; the retracement one is spelled as it appears in the
        // layout.
        fiboUp = view.findViewById(R.id.buttonUp);
        fiboDown = view.findViewById(R.id.buttonDown);
        fiboRetrace = view.findViewById(R.id.buttoRetracement);
        fiboExpansion = view.findViewById(R.id.buttonExpansion);

        return view;
    }

    /**
     * Runs after onCreateView, so every view field is set before the initial hiding and listener
     * wiring below. It ends by casting the host to MainActivity, which throws ClassCastException
     * under any other host activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initial grid: the fourth rows are hidden because only Camarilla fills them. INVISIBLE
        // keeps each view's space and stops it taking clicks, which is what keeps the hidden
        // buttons inert.
        r4Text.setVisibility(View.INVISIBLE);
        fourthResistanceText.setVisibility(View.INVISIBLE);
        s4Text.setVisibility(View.INVISIBLE);
        fourthSupportText.setVisibility(View.INVISIBLE);
        fiboCalculator.setVisibility(View.INVISIBLE);
        camaCalculator.setVisibility(View.INVISIBLE);
        woodieCalculator.setVisibility(View.INVISIBLE);

        fiboUp.setVisibility(View.INVISIBLE);
        fiboDown.setVisibility(View.INVISIBLE);
        fiboRetrace.setVisibility(View.INVISIBLE);
        fiboExpansion.setVisibility(View.INVISIBLE);


        // Standard pivot calculation; a passing press also reveals the Fibonacci, Camarilla and
        // Woodie buttons through buttonClicked.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The event is logged before the field check, so rejected presses are counted too.
                Bundle bundle = new Bundle();
                bundle.putString("Button_Name", "Calculate");
                mFirebaseAnalytics.logEvent("Pressed_Button",bundle);

                // Raw field texts, used only for the check; the parse below reads the fields
                // again.
                String HP = highPriceEditText.getText().toString();
                String LP = lowPriceEditText.getText().toString();
                String CP = closePriceEditText.getText().toString();

                // Fields are checked in order high, low, close, and only the first one that is
                // empty or not a number (".", "-" or spaces alone) gets an error.
                if (!Utils.isNumber(HP)) {
                    highPriceEditText.setError(getResources().getString(R.string.high_error_message));
                } else if (!Utils.isNumber(LP)) {
                    lowPriceEditText.setError(getResources().getString(R.string.low_error_message));
                } else if (!Utils.isNumber(CP)) {
                    closePriceEditText.setError(getResources().getString(R.string.close_error_message));
                } else {
                    // Layout is switched before parsing; the check above lets only numbers
                    // through, so parsing does not throw.
                    buttonClicked(view);

                    // Parsed after buttonClicked, so the grid is already in its new layout when
                    // the values arrive.
                    highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                    lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                    closePrice = Double.parseDouble(closePriceEditText.getText().toString());

                    // Only r1 to r3, the pivot and s1 to s3 are read afterwards; the fourth rows
                    // were hidden by the Calculate case of buttonClicked.
                    formulas.calculatePivot(highestPrice, lowestPrice, closePrice);

                    String r3Points = String.valueOf(round.format(formulas.r3));
                    String r2Points = String.valueOf(round.format(formulas.r2));
                    String r1Points = String.valueOf(round.format(formulas.r1));
                    String pivot = String.valueOf(round.format(formulas.pivotValue));
                    String s1Points = String.valueOf(round.format(formulas.s1));
                    String s2Points = String.valueOf(round.format(formulas.s2));
                    String s3Points = String.valueOf(round.format(formulas.s3));

                    // Written top to bottom, from third resistance down to third support.
                    thirdResistanceText.setText(r3Points);
                    secondResistanceText.setText(r2Points);
                    firstResistanceText.setText(r1Points);
                    pivotText.setText(pivot);
                    firstSupportText.setText(s1Points);
                    secondSupportText.setText(s2Points);
                    thirdSupportText.setText(s3Points);
                }
            }
        });

        // Checks and parses like the other method buttons but computes nothing; the rows show the
        // "0" placeholders set by buttonClicked until a direction button is pressed.
        fiboCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("Button_Name", "Fibonacci");
                mFirebaseAnalytics.logEvent("Pressed_Button",bundle);

                String HP = highPriceEditText.getText().toString();
                String LP = lowPriceEditText.getText().toString();
                String CP = closePriceEditText.getText().toString();

                if (!Utils.isNumber(HP)) {
                    highPriceEditText.setError(getResources().getString(R.string.high_error_message));
                } else if (!Utils.isNumber(LP)) {
                    lowPriceEditText.setError(getResources().getString(R.string.low_error_message));
                } else if (!Utils.isNumber(CP)) {
                    closePriceEditText.setError(getResources().getString(R.string.close_error_message));
                } else {
                    buttonClicked(view);

                    // The parsed prices are only stored; the direction listeners parse them again
                    // before computing.
                    highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                    lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                    closePrice = Double.parseDouble(closePriceEditText.getText().toString());
                }

            }
        });

        // Up, Down, Retracement and Expansion log no analytics event. They parse the text again in
        // case it was edited since the Fibonacci press, so they check it again first.
        fiboUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops before parsing when a field fails the check; markBadPrice has already set
                // the error.
                if (markBadPrice()) {
                    return;
                }

                highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                closePrice = Double.parseDouble(closePriceEditText.getText().toString());

                // Only high and low are passed; the close price is parsed but not used here.
                formulas.calculateFibonacciUp(highestPrice, lowestPrice);

                String point1 = String.valueOf(round.format(formulas.p1));
                String point2 = String.valueOf(round.format(formulas.p2));
                String point3 = String.valueOf(round.format(formulas.p3));
                String point4 = String.valueOf(round.format(formulas.p4));
                String point5 = String.valueOf(round.format(formulas.p5));
                String point6 = String.valueOf(round.format(formulas.p6));
                String point7 = String.valueOf(round.format(formulas.p7));

                // p1 goes to the top row and p7 to the bottom row.
                thirdResistanceText.setText(point1);
                secondResistanceText.setText(point2);
                firstResistanceText.setText(point3);
                pivotText.setText(point4);
                firstSupportText.setText(point5);
                secondSupportText.setText(point6);
                thirdSupportText.setText(point7);

                // Labels point one to seven from top to bottom, matching the order the values were
                // written.
                setUpFiboText();

                // Remembers the up direction for later Retracement and Expansion presses.
                trend= true;
            }
        });

        fiboDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (markBadPrice()) {
                    return;
                }

                highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                closePrice = Double.parseDouble(closePriceEditText.getText().toString());

                // Same flow as Up, with the down calculation.
                formulas.calculateFibonacciDown(highestPrice, lowestPrice);

                String point1 = String.valueOf(round.format(formulas.p1));
                String point2 = String.valueOf(round.format(formulas.p2));
                String point3 = String.valueOf(round.format(formulas.p3));
                String point4 = String.valueOf(round.format(formulas.p4));
                String point5 = String.valueOf(round.format(formulas.p5));
                String point6 = String.valueOf(round.format(formulas.p6));
                String point7 = String.valueOf(round.format(formulas.p7));

                // Values keep the same row order as in Up, p1 at the top.
                thirdResistanceText.setText(point1);
                secondResistanceText.setText(point2);
                firstResistanceText.setText(point3);
                pivotText.setText(point4);
                firstSupportText.setText(point5);
                secondSupportText.setText(point6);
                thirdSupportText.setText(point7);

                // Labels run the other way from Up: the top row is labelled point seven and the
                // bottom row point one.
                setDownFiboText();

                // Remembers the down direction for later Retracement and Expansion presses.
                trend=false;
            }
        });

        // Repeats the Up or Down result depending on trend, which is assigned its existing value
        // and so stays unchanged.
        fiboRetrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (markBadPrice()) {
                    return;
                }

                // True means the last direction chosen was Up.
                if(trend){
                    highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                    lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                    closePrice = Double.parseDouble(closePriceEditText.getText().toString());

                    formulas.calculateFibonacciUp(highestPrice, lowestPrice);

                    String point1 = String.valueOf(round.format(formulas.p1));
                    String point2 = String.valueOf(round.format(formulas.p2));
                    String point3 = String.valueOf(round.format(formulas.p3));
                    String point4 = String.valueOf(round.format(formulas.p4));
                    String point5 = String.valueOf(round.format(formulas.p5));
                    String point6 = String.valueOf(round.format(formulas.p6));
                    String point7 = String.valueOf(round.format(formulas.p7));

                    thirdResistanceText.setText(point1);
                    secondResistanceText.setText(point2);
                    firstResistanceText.setText(point3);
                    pivotText.setText(point4);
                    firstSupportText.setText(point5);
                    secondSupportText.setText(point6);
                    thirdSupportText.setText(point7);

                    // Also shows the third support row again in case Expansion hid it.
                    setUpFiboText();

                    trend= true;

                } else {

                    highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                    lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                    closePrice = Double.parseDouble(closePriceEditText.getText().toString());

                    formulas.calculateFibonacciDown(highestPrice, lowestPrice);

                    String point1 = String.valueOf(round.format(formulas.p1));
                    String point2 = String.valueOf(round.format(formulas.p2));
                    String point3 = String.valueOf(round.format(formulas.p3));
                    String point4 = String.valueOf(round.format(formulas.p4));
                    String point5 = String.valueOf(round.format(formulas.p5));
                    String point6 = String.valueOf(round.format(formulas.p6));
                    String point7 = String.valueOf(round.format(formulas.p7));

                    thirdResistanceText.setText(point1);
                    secondResistanceText.setText(point2);
                    firstResistanceText.setText(point3);
                    pivotText.setText(point4);
                    firstSupportText.setText(point5);
                    secondSupportText.setText(point6);
                    thirdSupportText.setText(point7);

                    // Down labelling, which also shows the third support row again.
                    setDownFiboText();

                    trend= false;
                }
            }
        });

        // Shows the second set of Fibonacci results, p8 to p13, using the same trend choice as
        // Retracement.
        fiboExpansion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (markBadPrice()) {
                    return;
                }

                if(trend){
                    highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                    lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                    closePrice = Double.parseDouble(closePriceEditText.getText().toString());

                    // Same call as Up, but the listener reads the later result fields instead of
                    // p1 to p7.
                    formulas.calculateFibonacciUp(highestPrice, lowestPrice);

                    String point8 = String.valueOf(round.format(formulas.p8));
                    String point9 = String.valueOf(round.format(formulas.p9));
                    String point10 = String.valueOf(round.format(formulas.p10));
                    String point11 = String.valueOf(round.format(formulas.p11));
                    String point12 = String.valueOf(round.format(formulas.p12));
                    String point13 = String.valueOf(round.format(formulas.p13));

                    // Six values fill the rows from third resistance down to second support;
                    // setExpansionFiboText then hides the unused third support row.
                    thirdResistanceText.setText(point8);
                    secondResistanceText.setText(point9);
                    firstResistanceText.setText(point10);
                    pivotText.setText(point11);
                    firstSupportText.setText(point12);
                    secondSupportText.setText(point13);

                    setExpansionFiboText();

                    trend= true;

                } else {

                    highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                    lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                    closePrice = Double.parseDouble(closePriceEditText.getText().toString());

                    // Down calculation, chosen when the last direction was Down or none has been
                    // chosen yet.
                    formulas.calculateFibonacciDown(highestPrice, lowestPrice);

                    String point8 = String.valueOf(round.format(formulas.p8));
                    String point9 = String.valueOf(round.format(formulas.p9));
                    String point10 = String.valueOf(round.format(formulas.p10));
                    String point11 = String.valueOf(round.format(formulas.p11));
                    String point12 = String.valueOf(round.format(formulas.p12));
                    String point13 = String.valueOf(round.format(formulas.p13));

                    // Same row order as the up branch; only the labels differ.
                    thirdResistanceText.setText(point8);
                    secondResistanceText.setText(point9);
                    firstResistanceText.setText(point10);
                    pivotText.setText(point11);
                    firstSupportText.setText(point12);
                    secondSupportText.setText(point13);

                    // Labels point thirteen at the top down to point eight, and hides the third
                    // support row.
                    setExpansionDownFiboText();

                    trend= false;
                }
            }
        });

        // The only method that fills all nine rows, including both fourth rows.
        camaCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("Button_Name", "Camarilla");
                mFirebaseAnalytics.logEvent("Pressed_Button",bundle);

                String HP = highPriceEditText.getText().toString();
                String LP = lowPriceEditText.getText().toString();
                String CP = closePriceEditText.getText().toString();

                if (!Utils.isNumber(HP)) {
                    highPriceEditText.setError(getResources().getString(R.string.high_error_message));
                } else if (!Utils.isNumber(LP)) {
                    lowPriceEditText.setError(getResources().getString(R.string.low_error_message));
                } else if (!Utils.isNumber(CP)) {
                    closePriceEditText.setError(getResources().getString(R.string.close_error_message));
                } else {
                    // The Camarilla case shows the fourth rows and sets their labels before the
                    // values below are written.
                    buttonClicked(view);

                    highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                    lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                    closePrice  = Double.parseDouble(closePriceEditText.getText().toString());

                    // All three prices are passed, and all nine result fields are read afterwards.
                    formulas.calculateCamarilla(highestPrice, lowestPrice, closePrice);

                    String r4Points = String.valueOf(round.format(formulas.r4));
                    String r3Points = String.valueOf(round.format(formulas.r3));
                    String r2Points = String.valueOf(round.format(formulas.r2));
                    String r1Points = String.valueOf(round.format(formulas.r1));
                    String pivot = String.valueOf(round.format(formulas.pivotValue));
                    String s1Points = String.valueOf(round.format(formulas.s1));
                    String s2Points = String.valueOf(round.format(formulas.s2));
                    String s3Points = String.valueOf(round.format(formulas.s3));
                    String s4Points = String.valueOf(round.format(formulas.s4));

                    // Written top to bottom, from fourth resistance down to fourth support.
                    fourthResistanceText.setText(r4Points);
                    thirdResistanceText.setText(r3Points);
                    secondResistanceText.setText(r2Points);
                    firstResistanceText.setText(r1Points);
                    pivotText.setText(pivot);
                    firstSupportText.setText(s1Points);
                    secondSupportText.setText(s2Points);
                    thirdSupportText.setText(s3Points);
                    fourthSupportText.setText(s4Points);
                }
            }
        });

        // Fills only the five middle rows.
        woodieCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("Button_Name", "Woodie");
                mFirebaseAnalytics.logEvent("Pressed_Button",bundle);

                String HP = highPriceEditText.getText().toString();
                String LP = lowPriceEditText.getText().toString();
                String CP = closePriceEditText.getText().toString();

                if (!Utils.isNumber(HP)) {
                    highPriceEditText.setError(getResources().getString(R.string.high_error_message));
                } else if (!Utils.isNumber(LP)) {
                    lowPriceEditText.setError(getResources().getString(R.string.low_error_message));
                } else if (!Utils.isNumber(CP)) {
                    closePriceEditText.setError(getResources().getString(R.string.close_error_message));
                } else {
                    buttonClicked(view);

                    highestPrice = Double.parseDouble(highPriceEditText.getText().toString());
                    lowestPrice = Double.parseDouble(lowPriceEditText.getText().toString());
                    closePrice = Double.parseDouble(closePriceEditText.getText().toString());

                    // Only r2 to s2 and the pivot are read afterwards; the Woodie case of
                    // buttonClicked has hidden the third and fourth rows.
                    formulas.calculateWoodie(highestPrice, lowestPrice, closePrice);

                    String r2Points = String.valueOf(round.format(formulas.r2));
                    String r1Points = String.valueOf(round.format(formulas.r1));
                    String pivot = String.valueOf(round.format(formulas.pivotValue));
                    String s1Points = String.valueOf(round.format(formulas.s1));
                    String s2Points = String.valueOf(round.format(formulas.s2));

                    secondResistanceText.setText(r2Points);
                    firstResistanceText.setText(r1Points);
                    pivotText.setText(pivot);
                    firstSupportText.setText(s1Points);
                    secondSupportText.setText(s2Points);
                }
            }
        });

        ((MainActivity) getActivity()).showBackInToolBar(true);
    }

    /**
     * Rearranges the grid for the method whose button was pressed, chosen by the view's id. The
     * four method listeners call it after their check passes and before writing values, so a row
     * hidden here never shows a stale number. Any other id throws, so the direction buttons must
     * not call it.
     */
    public void buttonClicked(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.calculateButtonId:
                // Leaving Fibonacci mode, so its direction buttons go away.
                setSwitcherInvisible();

                r4Text.setVisibility(View.INVISIBLE);
                fourthResistanceText.setVisibility(View.INVISIBLE);

                s4Text.setVisibility(View.INVISIBLE);
                fourthSupportText.setVisibility(View.INVISIBLE);

                // Third rows come back in case Woodie hid them.
                r3Text.setVisibility(View.VISIBLE);
                thirdResistanceText.setVisibility(View.VISIBLE);

                s3Text.setVisibility(View.VISIBLE);
                thirdSupportText.setVisibility(View.VISIBLE);

                // First point at which these three buttons can be seen and clicked.
                fiboCalculator.setVisibility(View.VISIBLE);
                camaCalculator.setVisibility(View.VISIBLE);
                woodieCalculator.setVisibility(View.VISIBLE);

                // Restores standard labels and colours after Fibonacci or Camarilla changed them.
                setStandardText();
                break;

            // Woodie keeps only the second and first rows on each side of the pivot.
            case R.id.woodieButtonId:

                setSwitcherInvisible();

                r4Text.setVisibility(View.INVISIBLE);
                fourthResistanceText.setVisibility(View.INVISIBLE);
                s4Text.setVisibility(View.INVISIBLE);
                fourthSupportText.setVisibility(View.INVISIBLE);

                r3Text.setVisibility(View.INVISIBLE);
                thirdResistanceText.setVisibility(View.INVISIBLE);
                s3Text.setVisibility(View.INVISIBLE);
                thirdSupportText.setVisibility(View.INVISIBLE);

                setStandardText();
                break;

            // Method buttons are left visible so the user can switch away from Fibonacci mode.
            case R.id.fiboButtonId:
                fiboUp.setVisibility(View.VISIBLE);
                fiboDown.setVisibility(View.VISIBLE);
                fiboRetrace.setVisibility(View.VISIBLE);
                fiboExpansion.setVisibility(View.VISIBLE);

                r4Text.setVisibility(View.INVISIBLE);
                fourthResistanceText.setVisibility(View.INVISIBLE);

                s4Text.setVisibility(View.INVISIBLE);
                fourthSupportText.setVisibility(View.INVISIBLE);

                // Seven rows are used by Up, Down and Retracement.
                r3Text.setVisibility(View.VISIBLE);
                thirdResistanceText.setVisibility(View.VISIBLE);

                s3Text.setVisibility(View.VISIBLE);
                thirdSupportText.setVisibility(View.VISIBLE);

                // Relabels the seven rows as points one to seven and gives them one shared colour.
                setFiboTextColor();

                // Zeroes clear earlier results so no old values appear under the point labels
                // before a direction is chosen.
                thirdResistanceText.setText("0");
                secondResistanceText.setText("0");
                firstResistanceText.setText("0");
                pivotText.setText("0");
                firstSupportText.setText("0");
                secondSupportText.setText("0");
                thirdSupportText.setText("0");
                break;

            // Hides the direction buttons and shows every row, since Camarilla fills all nine.
            case R.id.camaButtonId:
                setSwitcherInvisible();

                r3Text.setVisibility(View.VISIBLE);
                thirdResistanceText.setVisibility(View.VISIBLE);
                s3Text.setVisibility(View.VISIBLE);
                thirdSupportText.setVisibility(View.VISIBLE);

                r4Text.setVisibility(View.VISIBLE);
                fourthResistanceText.setVisibility(View.VISIBLE);
                s4Text.setVisibility(View.VISIBLE);
                fourthSupportText.setVisibility(View.VISIBLE);

                // Camarilla-specific labels; the pivot label is reset because Fibonacci mode
                // replaces it with a point label.
                r4Text.setText(R.string.fourth_res_cam);
                r3Text.setText(R.string.third_res_cam);
                r3Text.setTextColor(Color.parseColor("#3D8C1D"));
                thirdResistanceText.setTextColor(Color.parseColor("#3D8C1D"));
                r2Text.setText(R.string.second_res_cam);
                r2Text.setTextColor(Color.parseColor("#3D8C1D"));
                secondResistanceText.setTextColor(Color.parseColor("#3D8C1D"));
                r1Text.setText(R.string.first_res_cam);
                r1Text.setTextColor(Color.parseColor("#3D8C1D"));
                firstResistanceText.setTextColor(Color.parseColor("#3D8C1D"));

                pivotLabelText.setText(R.string.pivot_text);

                s1Text.setText(R.string.first_sup_cam);
                s1Text.setTextColor(Color.parseColor("#E1272A"));
                firstSupportText.setTextColor(Color.parseColor("#E1272A"));
                s2Text.setText(R.string.second_sup_cam);
                s2Text.setTextColor(Color.parseColor("#E1272A"));
                secondSupportText.setTextColor(Color.parseColor("#E1272A"));
                s3Text.setText(R.string.third_sup_cam);
                s3Text.setTextColor(Color.parseColor("#E1272A"));
                thirdSupportText.setTextColor(Color.parseColor("#E1272A"));
                s4Text.setText(R.string.fourth_sup_cam);
                s4Text.setTextColor(Color.parseColor("#E1272A"));
                break;

            // Reached only when a view whose id is not listed above is passed in.
            default:
                throw new RuntimeException("Unknown Button ID");
        }
    }

    /**
     * Sets the error on the first of high, low and close that is not a number, as the calculator
     * buttons do, and says whether there was one.
     */
    private boolean markBadPrice() {
        if (!Utils.isNumber(highPriceEditText.getText().toString())) {
            highPriceEditText.setError(getResources().getString(R.string.high_error_message));
        } else if (!Utils.isNumber(lowPriceEditText.getText().toString())) {
            lowPriceEditText.setError(getResources().getString(R.string.low_error_message));
        } else if (!Utils.isNumber(closePriceEditText.getText().toString())) {
            closePriceEditText.setError(getResources().getString(R.string.close_error_message));
        } else {
            // False only when all three fields pass, in the order high, low, close.
            return false;
        }
        return true;
    }

    /**
     * Hides the four Fibonacci direction buttons; called by every non-Fibonacci case of
     * buttonClicked.
     */
    private void setSwitcherInvisible() {
        fiboUp.setVisibility(View.INVISIBLE);
        fiboDown.setVisibility(View.INVISIBLE);
        fiboRetrace.setVisibility(View.INVISIBLE);
        fiboExpansion.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the point one to seven labels as well as the one colour used for all seven labels and
     * values.
     */
    private void setFiboTextColor() {
        r3Text.setText(R.string.point_one);
        r2Text.setText(R.string.point_two);
        r1Text.setText(R.string.point_three);
        pivotLabelText.setText(R.string.point_four);
        s1Text.setText(R.string.point_five);
        s2Text.setText(R.string.point_six);
        s3Text.setText(R.string.point_seven);
        r3Text.setTextColor(Color.parseColor("#1530A3"));
        r2Text.setTextColor(Color.parseColor("#1530A3"));
        r1Text.setTextColor(Color.parseColor("#1530A3"));
        pivotLabelText.setTextColor(Color.parseColor("#1530A3"));
        s1Text.setTextColor(Color.parseColor("#1530A3"));
        s2Text.setTextColor(Color.parseColor("#1530A3"));
        s3Text.setTextColor(Color.parseColor("#1530A3"));
        thirdResistanceText.setTextColor(Color.parseColor("#1530A3"));
        secondResistanceText.setTextColor(Color.parseColor("#1530A3"));
        firstResistanceText.setTextColor(Color.parseColor("#1530A3"));
        pivotText.setTextColor(Color.parseColor("#1530A3"));
        firstSupportText.setTextColor(Color.parseColor("#1530A3"));
        secondSupportText.setTextColor(Color.parseColor("#1530A3"));
        thirdSupportText.setTextColor(Color.parseColor("#1530A3"));
    }

    /**
     * Up labelling, top to bottom. It also shows the third support row again, because Expansion
     * hides it and a later Up or Retracement press needs it.
     */
    private void setUpFiboText() {
        r3Text.setText(R.string.point_one);
        r2Text.setText(R.string.point_two);
        r1Text.setText(R.string.point_three);
        pivotLabelText.setText(R.string.point_four);
        s1Text.setText(R.string.point_five);
        s2Text.setText(R.string.point_six);
        s3Text.setText(R.string.point_seven);

        s3Text.setVisibility(View.VISIBLE);
        thirdSupportText.setVisibility(View.VISIBLE);
    }

    /**
     * Same seven labels as Up in reverse, so the top row reads point seven.
     */
    private void setDownFiboText() {
        r3Text.setText(R.string.point_seven);
        r2Text.setText(R.string.point_six);
        r1Text.setText(R.string.point_five);
        pivotLabelText.setText(R.string.point_four);
        s1Text.setText(R.string.point_three);
        s2Text.setText(R.string.point_two);
        s3Text.setText(R.string.point_one);

        s3Text.setVisibility(View.VISIBLE);
        thirdSupportText.setVisibility(View.VISIBLE);
    }

    /**
     * The third support row is unused for Expansion and is hidden; its label is still set, but it
     * cannot be seen while hidden.
     */
    private void setExpansionFiboText() {
        r3Text.setText(R.string.point_eight);
        r2Text.setText(R.string.point_nine);
        r1Text.setText(R.string.point_ten);
        pivotLabelText.setText(R.string.point_eleven);
        s1Text.setText(R.string.point_twelve);
        s2Text.setText(R.string.point_thirteen);
        s3Text.setText(R.string.point_one);

        s3Text.setVisibility(View.INVISIBLE);
        thirdSupportText.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverse of setExpansionFiboText: point thirteen at the top down to point eight, with the
     * third support row hidden.
     */
    private void setExpansionDownFiboText() {
        r3Text.setText(R.string.point_thirteen);
        r2Text.setText(R.string.point_twelve);
        r1Text.setText(R.string.point_eleven);
        pivotLabelText.setText(R.string.point_ten);
        s1Text.setText(R.string.point_nine);
        s2Text.setText(R.string.point_eight);
        s3Text.setText(R.string.point_one);

        s3Text.setVisibility(View.INVISIBLE);
        thirdSupportText.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets all nine labels to the standard texts and gives resistance rows one colour and
     * support rows another; visibility is left to the caller.
     */
    private void setStandardText() {
        r4Text.setText(R.string.fourth_resistance_text);
        r4Text.setTextColor(Color.parseColor("#3D8C1D"));
        fourthResistanceText.setTextColor(Color.parseColor("#3D8C1D"));
        r3Text.setText(R.string.third_resistance_text);
        r3Text.setTextColor(Color.parseColor("#3D8C1D"));
        thirdResistanceText.setTextColor(Color.parseColor("#3D8C1D"));
        r2Text.setText(R.string.second_resistance_text);
        r2Text.setTextColor(Color.parseColor("#3D8C1D"));
        secondResistanceText.setTextColor(Color.parseColor("#3D8C1D"));
        r1Text.setText(R.string.first_resistance_text);
        r1Text.setTextColor(Color.parseColor("#3D8C1D"));
        firstResistanceText.setTextColor(Color.parseColor("#3D8C1D"));
        pivotLabelText.setText(R.string.pivot_text);
        s1Text.setText(R.string.first_support_text);
        s1Text.setTextColor(Color.parseColor("#E1272A"));
        firstSupportText.setTextColor(Color.parseColor("#E1272A"));
        s2Text.setText(R.string.second_support_text);
        s2Text.setTextColor(Color.parseColor("#E1272A"));
        secondSupportText.setTextColor(Color.parseColor("#E1272A"));
        s3Text.setText(R.string.third_support_text);
        s3Text.setTextColor(Color.parseColor("#E1272A"));
        thirdSupportText.setTextColor(Color.parseColor("#E1272A"));
        s4Text.setText(R.string.fourth_support_text);
        s4Text.setTextColor(Color.parseColor("#E1272A"));
        fourthSupportText.setTextColor(Color.parseColor("#E1272A"));
    }
}

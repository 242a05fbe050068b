/*
 * Robolectric tests that drive the signed-in app through the navigation drawer into the pivot
 * calculator, the voice bot and the feedback screen, then read the views back. Each test first
 * calls signedIn, which signs up a user with the JobTestBase helpers and stores the activity in
 * main, so every open helper and intent check depends on that call running first. The helpers tap
 * a drawer item and follow whatever fragment shownIn returns. Calculator checks compare "label
 * value" strings read from the screen by shownRows with strings that rows builds from formulas
 * computed in the test. The bot tests feed speech through Robolectric's recognizer shadow and poll
 * for the answer, and the feedback tests inspect the intent the activity started.
 */
package com.aldedor.cryptoertalk.tools;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.feedback.FeedbackFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26 tools and calculator, J27 bot, J30 feedback. */
public class ToolsJobsTest extends JobTestBase {

    /** Result rows top to bottom: label view, value view. */
    private static final int[][] ROWS = {
            {R.id.r4, R.id.resultFourthResistance}, {R.id.r3, R.id.resultThirdResistance},
            {R.id.r2, R.id.resultSecondResistance}, {R.id.r1, R.id.resultFirstResistance},
            {R.id.pivot, R.id.resultPivot}, {R.id.s1, R.id.resultFirstSupport},
            {R.id.s2, R.id.resultSecondSupport}, {R.id.s3, R.id.resultThirdSupport},
            {R.id.s4, R.id.resultFourthSupport}};

    /**
     * Set by signedIn. The open helpers and the feedback intent checks read it later, so it is
     * stale or null until signedIn has run.
     */
    private MainActivity main;

    private MainActivity signedIn() {
        main = startMain(signUp("tia@example.com", "tia", "Tia Tools"));
        return main;
    }

    /**
     * Checks ToolsFragment before the click and CalculatorFragment after it. idle() runs between
     * the two so that work queued by the click can finish before shownIn is read again.
     */
    private View openCalculator() {
        tapDrawerItem(signedIn(), R.id.nav_tools);
        assertTrue(shownIn(main) instanceof ToolsFragment);
        shownIn(main).getView().findViewById(R.id.openCalcBtn).performClick();
        idle();
        assertTrue(shownIn(main) instanceof CalculatorFragment);
        return shownIn(main).getView();
    }

    /**
     * All three fields are always overwritten, so passing "" clears a field. Buttons pressed
     * afterwards read whatever the fields then hold, which the test at 145 relies on.
     */
    private static void enter(View screen, String high, String low, String close) {
        ((EditText) screen.findViewById(R.id.highPriceId)).setText(high);
        ((EditText) screen.findViewById(R.id.lowPriceId)).setText(low);
        ((EditText) screen.findViewById(R.id.closePriceId)).setText(close);
    }

    private static void press(View screen, int button) {
        screen.findViewById(button).performClick();
    }

    /** "label value" of every visible result row, top to bottom. */
    private static List<String> shownRows(View screen) {
        // Visibility is taken from the value view only. Hidden rows are dropped, so comparing
        // lists also proves which rows stay hidden: the Woodie set gives 5 entries out of the 9 in
        // ROWS.
        List<String> rows = new ArrayList<>();
        for (int[] row : ROWS) {
            TextView value = screen.findViewById(row[1]);
            if (value.getVisibility() == View.VISIBLE) {
                rows.add(((TextView) screen.findViewById(row[0])).getText() + " " + value.getText());
            }
        }
        return rows;
    }

    /** The expected rows: labels paired with the values to four decimals. */
    private static List<String> rows(String labels, double... values) {
        // Rounds half-even to four decimals using the default locale's separator, so the screen
        // must print values the same way. For example, 100.5 becomes "100.5000".
        DecimalFormat four = new DecimalFormat("0.0000");
        // Labels are split on single spaces, so a label cannot contain one. There must be at least
        // as many labels as values, otherwise names[i] is out of bounds.
        String[] names = labels.split(" ");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            rows.add(names[i] + " " + four.format(values[i]));
        }
        return rows;
    }

    @Test
    public void calculatorShowsPivotFibonacciCamarillaAndWoodieLevels() {
        View calc = openCalculator();
        enter(calc, "110.5", "90.25", "100.75");
        // With these prices r = 20.25, p = 301.5 / 3 = 100.5, and w = (200.75 + 201.5) / 4 =
        // 100.5625, with the close counted twice.
        double h = 110.5, l = 90.25, c = 100.75, r = h - l, p = (h + l + c) / 3, w = (h + l + 2 * c) / 4;

        press(calc, R.id.calculateButtonId);
        // Only seven rows show, so R4 and S4 must be hidden. Worked values: R1 = 2·100.5 − 90.25 =
        // 110.75, S1 = 201 − 110.5 = 90.5, R3 = 110.5 + 2·10.25 = 131.0, S3 = 90.25 − 2·10 =
        // 70.25.
        assertEquals(rows("R3 R2 R1 Pivot S1 S2 S3", h + 2 * (p - l), p + r, 2 * p - l, p, 2 * p - h, p - r,
                l - 2 * (h - p)), shownRows(calc));

        press(calc, R.id.fiboButtonId);
        // Up measures retracements down from the high. The 23.6% row is 110.5 − 0.236·20.25 =
        // 105.721, shown as "105.7210".
        press(calc, R.id.buttonUp);
        assertEquals(rows("23.6% 38.2% 50% 61.8% 76.4% 88.6% 127.2%", h - .236 * r, h - .382 * r, h - .5 * r,
                h - .618 * r, h - .764 * r, h - .886 * r, h - 1.272 * r), shownRows(calc));
        // Down measures up from the low and lists the rows in reverse, with the extension on top:
        // 127.2% gives 90.25 + 25.758 = 116.008.
        press(calc, R.id.buttonDown);
        assertEquals(rows("127.2% 88.6% 76.4% 61.8% 50% 38.2% 23.6%", l + 1.272 * r, l + .886 * r, l + .764 * r,
                l + .618 * r, l + .5 * r, l + .382 * r, l + .236 * r), shownRows(calc));
        // Expansion projects below the low, so 100% gives 90.25 − 20.25 = 70.0. Six of the nine
        // slots are used.
        press(calc, R.id.buttonExpansion);
        assertEquals(rows("61.8% 100% 127.2% 161.8% 200% 261.8%", l - .618 * r, l - r, l - 1.272 * r,
                l - 1.618 * r, l - 2 * r, l - 2.618 * r), shownRows(calc));

        // Camarilla levels step out from the close by r·1.1 / 2, 4, 6 and 12. H4 = 100.75 +
        // 11.1375 = 111.8875. All nine rows show, and the middle one is still the classic pivot p.
        press(calc, R.id.camaButtonId);
        assertEquals(rows("H4 H3 H2 H1 Pivot L1 L2 L3 L4", c + r * 1.1 / 2, c + r * 1.1 / 4, c + r * 1.1 / 6,
                c + r * 1.1 / 12, p, c - r * 1.1 / 12, c - r * 1.1 / 6, c - r * 1.1 / 4, c - r * 1.1 / 2), shownRows(calc));

        press(calc, R.id.woodieButtonId);
        // Woodie uses w in place of p: R1 = 2·100.5625 − 90.25 = 110.875.
        assertEquals(rows("R2 R1 Pivot S1 S2", w + r, 2 * w - l, w, 2 * w - h, w - r), shownRows(calc));
    }

    @Test
    public void calculatorNamesTheFirstEmptyPriceAndKeepsOtherToolsHidden() {
        View calc = openCalculator();
        enter(calc, "110", "", "");
        press(calc, R.id.calculateButtonId);

        // The close price is empty too, yet only the low price gets an error. Checking stops at
        // the first empty field in high, low, close order.
        assertEquals("Please enter the low price", ((EditText) calc.findViewById(R.id.lowPriceId)).getError().toString());
        assertNull(((EditText) calc.findViewById(R.id.closePriceId)).getError());
        // Nothing was computed, so the tool buttons stay INVISIBLE and the pivot value stays
        // empty.
        assertEquals(View.INVISIBLE, calc.findViewById(R.id.fiboButtonId).getVisibility());
        assertEquals("", ((TextView) calc.findViewById(R.id.resultPivot)).getText().toString());
    }

    @Test
    public void calculatorNamesAPriceThatIsNoNumberBeforeAnyLevelIsShown() {
        View calc = openCalculator();
        // "." is not empty but does not parse as a number, and it gets the same message as an
        // empty field.
        enter(calc, "110", ".", "100");
        press(calc, R.id.calculateButtonId);
        assertEquals("Please enter the low price", ((EditText) calc.findViewById(R.id.lowPriceId)).getError().toString());
        assertEquals(View.INVISIBLE, calc.findViewById(R.id.fiboButtonId).getVisibility());

        // Valid prices make the Fibonacci tools reachable. Then the close price is cleared so that
        // each direction button must validate on its own.
        enter(calc, "110", "90", "100");
        press(calc, R.id.calculateButtonId);
        press(calc, R.id.fiboButtonId);
        enter(calc, "110", "90", "");
        // buttoRetracement is pressed along with the three buttons used above. After the loop the
        // close error must be set.
        for (int button : new int[]{R.id.buttonUp, R.id.buttonDown, R.id.buttoRetracement, R.id.buttonExpansion}) {
            press(calc, button);
        }
        assertEquals("Please enter the close price", ((EditText) calc.findViewById(R.id.closePriceId)).getError().toString());
        // The pivot value reads "0" afterwards, not 100.0000, which the earlier 110/90/100 inputs
        // would give.
        assertEquals("0", ((TextView) calc.findViewById(R.id.resultPivot)).getText().toString());
    }

    private View openBot() {
        tapDrawerItem(signedIn(), R.id.nav_tools);
        shownIn(main).getView().findViewById(R.id.openBotBtn).performClick();
        idle();
        assertTrue(shownIn(main) instanceof BotFragment);
        return shownIn(main).getView();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, calling idle() each round so callbacks
     * posted back to the main thread run. On timeout it returns quietly and the caller's assertion
     * then fails on the text.
     */
    private static void waitForText(TextView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getText().length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void botSendsTheSpokenQueryAndShowsTheAnswer() throws Exception {
        // Granted before the screen opens, so the listen click starts recognition instead of
        // taking the error path tested below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View bot = openBot();
        bot.findViewById(R.id.listenButton).performClick();
        idle();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("what is bitcoin")));
        heard.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{0.9f});
        // The shadow's latest recognizer is the one the click created. triggerOnResults hands the
        // bundle to its listener as if the phrase had been heard, with one confidence score for
        // the one result.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        TextView answer = bot.findViewById(R.id.resultTextView);
        waitForText(answer);

        // The query is echoed with a "Q) " prefix and the reply with "A) ".
        assertEquals("Q) what is bitcoin", ((TextView) bot.findViewById(R.id.queryTextView)).getText().toString());
        assertEquals("A) BTC is a cryptocurrency. Add it to your watch list to follow the tweets that name it.",
                answer.getText().toString());
    }

    @Test
    public void botWithoutMicrophonePermissionShowsTheError() throws Exception {
        // No idle() follows the click here. waitForText does the idling while it waits for the
        // error text.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        View bot = openBot();
        bot.findViewById(R.id.listenButton).performClick();
        TextView answer = bot.findViewById(R.id.resultTextView);
        waitForText(answer);

        // The message argument is the actual text, so a failure shows what was displayed. Only the
        // word "permission" is required, in any case.
        assertTrue(answer.getText().toString(), answer.getText().toString().toLowerCase().contains("permission"));
        assertEquals("", ((TextView) bot.findViewById(R.id.queryTextView)).getText().toString());
    }

    private View openFeedback() {
        tapDrawerItem(signedIn(), R.id.nav_feedback);
        Fragment feedback = shownIn(main);
        assertTrue(feedback instanceof FeedbackFragment);
        return feedback.getView();
    }

    private static void fill(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void feedbackSendsTheMessageToTheFeedbackAddress() {
        View feedback = openFeedback();
        fill(feedback, R.id.fullName_et, "Tia Tools");
        fill(feedback, R.id.email_et, "tia@example.com");
        fill(feedback, R.id.device_et, "Pixel 7");
        fill(feedback, R.id.message_et, "The chart is slow");
        feedback.findViewById(R.id.send_btn).performClick();

        // The activity started a chooser that wraps the real send intent under EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The recipient is fixed, not taken from the e-mail field, which only goes into the body.
        assertArrayEquals(new String[]{"feedback@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("[New from Tia Tools]", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body holds the four fields in form order, each with its own label, joined by "\n".
        assertEquals("Full name: Tia Tools\nEmail address: tia@example.com\nDevice: Pixel 7\nMessage: The chart is slow",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWithAnEmptyFieldShowsTheErrorAndSendsNothing() {
        View feedback = openFeedback();
        fill(feedback, R.id.fullName_et, "Tia Tools");
        fill(feedback, R.id.message_et, "The chart is slow");
        feedback.findViewById(R.id.send_btn).performClick();

        // The e-mail and device fields are empty, yet the error is put on fullName_et, which is
        // filled.
        assertEquals("All fields are required!", ((EditText) feedback.findViewById(R.id.fullName_et)).getError().toString());
        // null means no activity was started, so nothing was sent.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

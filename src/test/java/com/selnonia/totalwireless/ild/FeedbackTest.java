/*
 * Runs the post-call feedback in its three steps (stars, three questions, email and comments) and
 * the standalone feedback form. It then checks what each sends to the feedback service: post-call
 * feedback goes to /app/index.php, the form to /tracapp/index.php. Sends are asynchronous, so
 * sent() and waitFor wait for the request to show up in the server's record, matched by email. The
 * last test covers back handling while the sent cover is showing, and the feedback number's call
 * link with and without CALL_PHONE.
 */
package com.selnonia.totalwireless.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selnonia.totalwireless.ild.feedback.FeedbackFinal;
import com.selnonia.totalwireless.ild.feedback.FeedbackStart;
import com.selnonia.totalwireless.ild.feedback.FeedbackStep2;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The post-call feedback steps and the feedback form, and what reaches the feedback service. */
public class FeedbackTest extends Phone {

    @Test
    public void postCallFeedbackSendsTheStarsAnswersEmailAndComments() throws Exception {
        PrefUtils.saveToPrefs(app, "", LINE_1);
        Activity stars = open(new Intent(app, FeedbackStart.class));
        // Tapping the third star lights stars one to three and leaves four and five off.
        tap(stars, R.id.bt_3);
        for (int i = 0; i < 5; i++) {
            View star = stars.findViewById(new int[]{R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5}[i]);
            assertEquals(i < 3 ? R.drawable.rating_on_pressable : R.drawable.rating_off_pressable,
                    shadowOf(star.getBackground()).getCreatedFromResId());
        }
        tap(stars, "Next");
        // Next finishes the star screen as it opens the questions.
        assertTrue(stars.isFinishing());

        Activity questions = next(stars);
        // Next with no answers toasts and keeps the screen open.
        tap(questions, "Next");
        assertEquals("Please complete feedback.", ShadowToast.getTextOfLatestToast());
        assertFalse(questions.isFinishing());
        // The first box of a row answers Good or Yes and the second answers No, giving Quality:
        // Good, Dropped: No, Completed:Yes.
        tap(questions, R.id.ch_1_1);
        tap(questions, R.id.ch_2_2);
        tap(questions, R.id.ch_3_1);
        tap(questions, "Next");

        Activity last = next(questions);
        String email = "stars@example.com";
        ((EditText) last.findViewById(R.id.emailET)).setText(email);
        ((EditText) last.findViewById(R.id.feedET)).setText("Clear & loud");
        // Send shows the alert cover right away; the request itself is awaited below.
        tap(last, "Send");
        assertEquals(View.VISIBLE, last.findViewById(R.id.alert_cover).getVisibility());
        Map<String, String> sent = sent(email);
        assertEquals("/app/index.php", sent.get("path"));
        assertEquals("Clear & loud", sent.get("comments"));
        // The stars and answers travel as one string; three stars gives "Rating: 3".
        assertEquals("Rating: 3, Quality: Good, Dropped: No, Completed:Yes", sent.get("ratings"));
        assertEquals(LINE_1, sent.get("ani"));
        // feedback_after_call marks requests sent from these steps.
        assertEquals("1", sent.get("feedback_after_call"));
        tap(last, "OK");
        assertTrue(last.isFinishing());
    }

    @Test
    public void eachQuestionKeepsOneAnswerAndSkipSendsBlanks() throws Exception {
        Activity questions = open(new Intent(app, FeedbackStep2.class));
        CheckBox good = questions.findViewById(R.id.ch_1_1);
        CheckBox fair = questions.findViewById(R.id.ch_1_2);
        // Checking a second box in a row unchecks the first, and tapping the checked box again
        // does not clear it.
        tap(questions, R.id.ch_1_1);
        tap(questions, R.id.ch_1_2);
        assertFalse(good.isChecked());
        tap(questions, R.id.ch_1_2);
        assertTrue("a second tap keeps the answer", fair.isChecked());

        // The last step is opened directly with the extras step 2 passes; a rating of 0 is sent as
        // "Rating: 1", and three stars as "Rating: 3".
        Intent answers = new Intent(app, FeedbackFinal.class).putExtra(FeedbackStep2.RATE_NAME, 0)
                .putExtra(FeedbackStep2.SELECT_1, "Poor").putExtra(FeedbackStep2.SELECT_2, "Yes").putExtra(FeedbackStep2.SELECT_3, "No");
        Activity last = open(answers);
        int before = StandInServer.received(StandInServer.FEEDBACK).size();
        // Send without an email sends nothing and moves focus to the email field.
        tap(last, "Send");
        assertEquals("no email: nothing sent", View.GONE, last.findViewById(R.id.alert_cover).getVisibility());
        assertTrue(last.findViewById(R.id.emailET).hasFocus());
        // Skip hides the top message, shows the skip text and sends the request anyway.
        tap(last, "Skip");
        assertEquals(View.GONE, last.findViewById(R.id.topAlertMess).getVisibility());
        assertEquals(app.getString(R.string.feed_mes_2_skip), ((TextView) last.findViewById(R.id.textView2)).getText().toString());
        waitFor(() -> received().size() > before);
        Map<String, String> sent = received().get(before);
        // The empty email and comments are sent as a single space.
        assertEquals(" ", sent.get("email"));
        assertEquals(" ", sent.get("comments"));
        assertEquals("Rating: 1, Quality: Poor, Dropped: Yes, Completed:No", sent.get("ratings"));
    }

    @Test
    public void theFormChecksBothFieldsSendsThemAndItsOkCloses() throws Exception {
        PrefUtils.saveToPrefs(app, "", LINE_1);
        Activity form = open(new Intent(app, FeedbackActivity.class));
        EditText email = form.findViewById(R.id.emailET);
        EditText comments = form.findViewById(R.id.feedET);
        // The form checks the email first and then the comments; each failure toasts and focuses
        // that field.
        tap(form, "Send");
        assertEquals(app.getString(R.string.feedback_email_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(email.hasFocus());
        email.setText("form@example.com");
        tap(form, "Send");
        assertEquals(app.getString(R.string.feedback_comment_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(comments.hasFocus());
        comments.setText("Works well");
        tap(form, "Send");
        assertEquals(View.VISIBLE, form.findViewById(R.id.alert_cover).getVisibility());
        Map<String, String> sent = sent("form@example.com");
        // The form posts to a different path from the post-call steps.
        assertEquals("/tracapp/index.php", sent.get("path"));
        assertEquals("Works well", sent.get("comments"));
        assertEquals(LINE_1, sent.get("ani"));
        tap(form, "OK");
        assertTrue(form.isFinishing());
    }

    @Test
    public void backHidesTheCoverFirstAndTheFeedbackNumberCallsWithPermission() throws Exception {
        Activity form = open(new Intent(app, FeedbackActivity.class));
        ((EditText) form.findViewById(R.id.emailET)).setText("back@example.com");
        ((EditText) form.findViewById(R.id.feedET)).setText("Back");
        tap(form, "Send");
        // The first back only hides the sent cover; the second back closes the form.
        form.onBackPressed();
        assertEquals(View.GONE, form.findViewById(R.id.alert_cover).getVisibility());
        assertFalse(form.isFinishing());
        form.onBackPressed();
        assertTrue(form.isFinishing());

        // The form's text carries a clickable span over the feedback number.
        TextView text = form.findViewById(R.id.mainText);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan number = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals("1-888-555-0199", spanned.subSequence(spanned.getSpanStart(number), spanned.getSpanEnd(number)).toString());
        // Without CALL_PHONE, the click asks for the permission instead of dialing.
        number.onClick(text);
        assertEquals("Permissions needed", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission, the click dials the number with its dashes kept.
        number.onClick(text);
        Intent call = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:1-888-555-0199"), call.getData());
    }

    private static List<Map<String, String>> received() {
        try {
            // The IOException is rethrown unchecked so that this can be called inside the lambdas
            // passed to waitFor.
            return StandInServer.received(StandInServer.FEEDBACK);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What the feedback service received from the given email, waiting for it to arrive. */
    private static Map<String, String> sent(String email) throws InterruptedException {
        // Matching on the email picks this test's request out of everything the service has
        // recorded.
        waitFor(() -> received().stream().anyMatch(request -> email.equals(request.get("email"))));
        return received().stream().filter(request -> email.equals(request.get("email"))).findFirst()
                .orElseThrow(() -> new AssertionError("nothing from " + email));
    }
}

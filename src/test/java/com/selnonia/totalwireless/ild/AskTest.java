/*
 * Walks from the main menu into Ask us, opens each of the three questions in turn and checks the
 * texts on each answer screen. It then follows the link in the last answer's description and the
 * support link on the Ask us screen itself. Because each tap opens a new details screen, details
 * ends the loop holding the third answer.
 */
package com.selnonia.totalwireless.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

/** Ask us, its three answers and its links. */
public class AskTest extends Phone {

    @Test
    public void eachQuestionOpensItsAnswerAndTheLinksOpenTheirPages() throws Exception {
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        tap(menu, "Ask us");
        Activity ask = next(menu);
        // Each row is the question to tap, followed by every text its answer screen must show; the
        // first answer is made of two strings.
        String[][] answers = {
                {"How do I make an international call?", app.getString(R.string.answer1), app.getString(R.string.answer11)},
                {"Does it cost extra?", app.getString(R.string.answer2)},
                {"Where can I get more help?", app.getString(R.string.answer3)}};
        Activity details = null;
        for (String[] answer : answers) {
            tap(ask, answer[0]);
            details = next(ask);
            assertTrue(texts(details).containsAll(Arrays.asList(answer)));
        }

        // details is the screen from the last loop pass, the third answer, whose description holds
        // a clickable span over the support domain text.
        TextView third = details.findViewById(R.id.description);
        Spanned text = (Spanned) third.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("support.carrier.example", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Clicking the span starts a view of the page; only the started intent's data is checked.
        links[0].onClick(third);
        assertEquals(Uri.parse("https://support.carrier.example/ild"), shadowOf(details).getNextStartedActivity().getData());

        // The support label on the Ask us screen opens the site root rather than a subpage.
        tap(ask, "Example Mobile support");
        assertEquals(Uri.parse("https://support.carrier.example/"), shadowOf(ask).getNextStartedActivity().getData());
    }
}

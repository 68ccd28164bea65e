/*
 * Checks that ClickSpan.clickify puts one clickable span over the given text only and leaves the
 * view alone for text that does not occur. It also checks that link movement is switched on so
 * taps reach the span, and that a click runs the callback once.
 */
package com.welbelia.lunasolcallibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickSpanTest {
    @Test
    public void clickifyLinksOnlyTheGivenText() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("Write to feedback@mail.example today");
        int[] clicks = {0};
        ClickSpan.clickify(view, "feedback@mail.example", () -> clicks[0]++);
        ClickSpan.clickify(view, "not in the text", () -> clicks[0] += 10);

        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // The span starts after the 9 characters of "Write to " and ends at 30, covering the
        // 21-character address.
        assertEquals(9, text.getSpanStart(spans[0]));
        assertEquals(30, text.getSpanEnd(spans[0]));
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        spans[0].onClick(view);
        // The count is 1: the +10 callback never runs because its text got no span.
        assertEquals(1, clicks[0]);
    }
}

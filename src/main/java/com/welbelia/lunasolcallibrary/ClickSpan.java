/*
 * Attaches a clickable span over the first occurrence of a given text in a TextView. The span
 * forwards a tap to a listener without a view argument. clickify is the only way to create one: it
 * finds the text, sets the span on the view's text or on a spannable copy that replaces it, and
 * makes sure the view dispatches taps to spans.
 */
package com.welbelia.lunasolcallibrary;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

// A clickable part of a TextView's text that calls a listener
public class ClickSpan extends ClickableSpan {
    public interface OnClickListener {
        void onClick();
    }

    private final OnClickListener mListener;

    /**
     * Private, so spans come only from clickify.
     */
    private ClickSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the tap a no-op.
        if (mListener != null) mListener.onClick();
    }

    // makes clickableText inside the view's text clickable; nothing happens if it is not there
    public static void clickify(TextView view, String clickableText, ClickSpan.OnClickListener listener) {
        CharSequence text = view.getText();
        // Only the first match is made clickable; an empty clickableText matches at 0 and yields
        // an empty span.
        int start = text.toString().indexOf(clickableText);
        if (start == -1) return;
        int end = start + clickableText.length();

        ClickSpan span = new ClickSpan(listener);
        // Spannable text takes the span in place with no setText; other text is copied into a
        // SpannableString that is set back on the view.
        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(s);
        }

        // Without LinkMovementMethod a ClickableSpan gets no taps; one already set is left as it
        // is.
        MovementMethod m = view.getMovementMethod();
        if (!(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
};

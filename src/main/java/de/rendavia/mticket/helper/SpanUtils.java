package de.rendavia.mticket.helper;

import android.text.Html;
import android.text.Spanned;

import de.rendavia.mticket.TickeosActivity;

/** Text with markup for views that show it. */
public class SpanUtils {
    private SpanUtils() {
    }

    public static Spanned getHTMLSpannable(TickeosActivity activity, String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
    }
}

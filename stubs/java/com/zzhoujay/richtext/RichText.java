// Stand-in for zzhoujay RichText (not served here): only the members this app calls.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

/** Shows HTML through the platform's Html.fromHtml. */
public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    public void into(TextView textView) {
        textView.setText(Html.fromHtml(html == null ? "" : html));
    }
}

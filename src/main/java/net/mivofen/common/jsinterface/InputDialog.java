/*
 * Gives page script a text-input dialog on the activity passed at construction; OK sends the
 * entered text to a named page function through OOWebView's current view, and cancel closes it
 * with no call.
 */
package net.mivofen.common.jsinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import net.mivofen.common.OOWebView;

import org.json.JSONObject;

public class InputDialog {

    private final Activity activity;

    public InputDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a text-input dialog; OK calls the page's function named callback with the text.
     */
    @JavascriptInterface
    public void show(final String callback) {
        // Script interface calls arrive off the UI thread, so the dialog is built on it; the
        // runnable runs at once when already there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText input = new EditText(activity);
                new AlertDialog.Builder(activity)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // quote makes the text a script string literal with its quotes
                                // escaped, so Mivo "the" 1st becomes "Mivo \"the\" 1st"; callback
                                // goes in as written.
                                String text = JSONObject.quote(input.getText().toString());
                                OOWebView.getInstance().getView().evaluateJavascript(callback + "(" + text + ")", null);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }
}

/*
 * Shows a horizontal progress bar over the shared WebView while a page loads. The bar is built
 * lazily on the first progress event and removed once progress reaches 100. It is added to the
 * view given to the callback but removed from OOWebView's current view, and every change to it
 * runs on the main activity's UI thread.
 */
package net.mivofen.common;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class OOWebChromeClient  extends WebChromeClient {

    ProgressBar progressBar = null;

    @Override
    public void onProgressChanged(final WebView view, final int progress) {
        final OOMainActivity main = OOMainActivity.getActivity();
        if (progressBar == null) {
            // The new bar starts hidden, and its max of 100 matches the percentage WebView
            // reports.
            progressBar = new ProgressBar(main, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            progressBar.setVisibility(View.GONE);
            view.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copies the WebView's visibility, so the bar stays hidden while OOWebView keeps
                // the view GONE.
                progressBar.setVisibility(view.getVisibility());
                progressBar.setProgress(progress);
                if(progress == 100) {
                    destroy();
                }
            }
        });

    }

    public void destroy() {
        if(progressBar!=null){
            OOMainActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.destroyDrawingCache();
                    progressBar.setVisibility(View.GONE);
                    OOWebView.getInstance().getView().removeView(progressBar);
                    // Cleared so the next onProgressChanged builds and attaches a fresh bar.
                    progressBar = null;
                }
            });

        }
    }
}

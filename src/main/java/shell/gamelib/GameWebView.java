package shell.gamelib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * The shell's web view. A market:// address cannot load in a WebView, so it opens the store
 * through an ACTION_VIEW intent.
 */
public class GameWebView extends WebView {
    public GameWebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        if (url.startsWith("market://")) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            super.loadUrl(url);
        }
    }
}

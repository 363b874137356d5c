/*
 * Shows a file bundled in the app's assets in a WebView under a given title. The launching intent
 * must carry both the "filename" and "title" extras. Names ending in png get a wide viewport and
 * overview mode so the image is scaled to fit the screen width. The back button closes the screen.
 */
package ch.miledex.reactionflash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webpage);

        String filename = getIntent().getExtras().getString("filename");
        String title = getIntent().getExtras().getString("title");
        WebView wv = (WebView)findViewById(R.id.web_view);
        wv.getSettings().setJavaScriptEnabled(true);

        // The match is case-sensitive and does not check for the dot.
        if (filename.endsWith("png")) {
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setLoadWithOverviewMode(true);
        }
        // Loads the file from the app's assets folder.
        wv.loadUrl("file:///android_asset/" + filename);

        TextView titleView = (TextView)findViewById(R.id.dlgTitle);
        titleView.setText(title);

        ImageButton closeButton = (ImageButton)findViewById(R.id.backButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

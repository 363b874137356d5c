/*
 * About screen: inflates about_miledex_page and wires two buttons, one that opens a string
 * resource as a URL through the application singleton and one that closes the screen.
 */
package ch.miledex.reactionflash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * About page. Its feedbackButton opens the miledex_page resource, not the feedback page.
 */
public class AboutMiledexActivity extends Activity {

   @Override
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.about_miledex_page);

      // The cast has no null check, so the layout must contain a Button with this id.
      Button feedbackButton = (Button) findViewById(R.id.feedbackButton);
      feedbackButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ReactionFlashApplication.getInstance().openUrlResource(R.string.miledex_page);
         }
      });

      ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // finish() closes only this activity, so the user lands back on whichever screen
            // started it.
            finish();
         }
      });
   }
}

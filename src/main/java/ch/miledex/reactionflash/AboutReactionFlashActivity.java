/*
 * About screen for the app: shows a fixed version line and wires three buttons, one opening the
 * feedback page URL, one starting an email through the application singleton and one closing the
 * screen.
 */
package ch.miledex.reactionflash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

public class AboutReactionFlashActivity extends Activity {
   @Override protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.about_reflash_page);

      TextView version = (TextView) findViewById(R.id.versionInfo);
      // The text comes from fixed values and reads "Version 4.6 (341)"; Locale.US keeps the %d
      // digits in ASCII on any device locale.
      version.setText(String.format(Locale.US,"Version %s (%d)", "4.6", Integer.valueOf(341)));

      Button feedbackButton = (Button) findViewById(R.id.feedbackButton);
      feedbackButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ReactionFlashApplication.getInstance().openUrlResource(R.string.feedback_page);
         }
      });

      Button sendMailButton = (Button) findViewById(R.id.reportIssueButton);
      // The label is set here in code, so it replaces whatever text the layout gives this button.
      sendMailButton.setText(R.string.report_issue_button_label);
      sendMailButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Both arguments are null, so what the email contains is left to
            // ReactionFlashApplication.sendEmail.
            ReactionFlashApplication.getInstance().sendEmail(null, null);
         }
      });

      ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });
   }
}

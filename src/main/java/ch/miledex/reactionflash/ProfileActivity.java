/*
 * Shows the profile screen and closes it by one of two paths. Cancel only records that the screen
 * has been shown. Save also sets the HasProfile flag and enqueues RegistrationIntentService work
 * before closing. Both paths write IsProfileDisplayed to the application's shared preferences. A
 * preference listener recomputes both button labels after any preference change, so the labels
 * follow that flag and the registrar's token state.
 */
package ch.miledex.reactionflash;

import app.drawing.DeviceRegistrar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Asks the user for a profile and starts the registration service when it is saved.
 */
public class ProfileActivity extends Activity {
    private Button cancelButton;
    private Button saveButton;
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly, so an
     * anonymous listener with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private SharedPreferences getPrefs() {
        return ReactionFlashApplication.getPreferences();
    }

    public void skipProfile () {
        finishAndMarkDisplayed();
    }

    /**
     * Mark preference key <strong>IsProfileDisplayed</strong> as true and finish.
     */
    public void finishAndMarkDisplayed() {
        // apply updates the in-memory preferences at once and writes to disk later, so the change
        // listener sees the new value before finish.
        getPrefs().edit().putBoolean("IsProfileDisplayed", true).apply();
        finish();
    }

    /**
     * Update labels of buttons
     */
    public void updateButtonLabels() {
        // The label is "Not now" until the screen has been closed once through either button, and
        // "Cancel" after that.
        cancelButton.setText(getPrefs().getBoolean("IsProfileDisplayed", false) ? "Cancel" : "Not now");
        // The label is "Send" when the registrar already holds a token, otherwise "Save".
        saveButton.setText(DeviceRegistrar.getInstance().hasToken() ? "Send" : "Save");
    }

    public void saveProfile() {
        getPrefs().edit().putBoolean("HasProfile", true).apply();

        // This activity is passed as the context, so the work is enqueued before finish runs in
        // finishAndMarkDisplayed.
        RegistrationIntentService.enqueueWork(this, new Intent(this, RegistrationIntentService.class));
        finishAndMarkDisplayed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        cancelButton = (Button)findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipProfile();
            }
        });
        saveButton = (Button)findViewById(R.id.save_profile_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                updateButtonLabels();
            }
        };
        // Registered only after both buttons are assigned, because the callback writes to both of
        // them.
        getPrefs().registerOnSharedPreferenceChangeListener(preferenceListener);

        // Sets the first labels, since the listener fires only on later changes.
        updateButtonLabels();
    }

}

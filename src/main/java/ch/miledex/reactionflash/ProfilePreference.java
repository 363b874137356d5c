/*
 * Fills the ProfileCountry list preference with every ISO country. Entries are display names
 * sorted alphabetically, and the entry values are the matching two-letter codes in the same order.
 * Both lists are built once and cached in static fields, so later fragments and clicks reuse them.
 * On each call the current value is set to the registrar's country, or to the device locale's
 * region when the registrar reports an empty string.
 */
package ch.miledex.reactionflash;

import app.drawing.DeviceRegistrar;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfilePreference extends PreferenceFragment {

    /**
     * Parallel lists: index i of countryNames and countryCodes always describe the same country.
     * They are filled on first use and kept for the life of the process.
     */
    private static List countryNames = null;
    private static List countryCodes = null;

    private String getDefaultCountry() {
        String country = DeviceRegistrar.getInstance().getCountry();
        // An empty string means the registrar knows no country, so the locale's region is used,
        // for example "CH" for a de_CH locale.
        if (country.equals("")) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    public void populateCountryList(ListPreference countryPreference) {
        if (countryNames == null) {
            String[] countries = Locale.getISOCountries();
            int n = countries.length;

            // Maps each display name back to its code so the codes can be reordered after the
            // names are sorted. If two codes share a name, the later code wins for both entries.
            Map<String, String> countryLookup = new HashMap<>(n);
            countryNames = new ArrayList<>(n);
            countryCodes = new ArrayList<>(n);

            for (int i = 0; i < n; i++) {
                String countryCode = countries[i];
                // The empty language makes getDisplayCountry name only the region, in the default
                // locale's language.
                Locale locale = new Locale("", countryCode);
                String countryName = locale.getDisplayCountry();

                countryLookup.put(countryName, countryCode);
                countryNames.add(countryName);
            }

            // Uses String natural order, which compares character codes rather than locale
            // collation.
            Collections.sort(countryNames);

            // Second pass rebuilds the codes in sorted-name order, keeping both lists aligned.
            for (int i = 0; i < n; i++) {
                String name = (String)countryNames.get(i);
                String code = (String)countryLookup.get(name);

                countryCodes.add(code);
            }
        }

        // Sized exactly to the list, so toArray fills these arrays in place. The filled
        // entryValues is then searched at the indexOf below.
        String[] entries = new String[countryNames.size()];
        String[] entryValues = new String[countryNames.size()];

        countryPreference.setEntries((CharSequence[]) countryNames.toArray(entries));
        countryPreference.setEntryValues((CharSequence[]) countryCodes.toArray(entryValues));

        String defaultCountry = getDefaultCountry();
        countryPreference.setDefaultValue(defaultCountry);

        List entryValuesList = Arrays.asList(entryValues);
        // Returns -1 when the default code is not among the ISO codes.
        int index = entryValuesList.indexOf(defaultCountry);

        // the default country may be missing from the ISO list (e.g. a locale without region)
        if (index >= 0) {
            countryPreference.setValueIndex(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // The key must match a ListPreference declared in R.xml.preferences.
        final ListPreference countryPreference = (ListPreference)findPreference("ProfileCountry");

        populateCountryList(countryPreference);

        countryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                populateCountryList(countryPreference);
                // Returning false lets the preference go on with its normal click handling and
                // open its list dialog.
                return false;
            }
        });

    }
}

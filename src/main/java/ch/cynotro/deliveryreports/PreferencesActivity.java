package ch.cynotro.deliveryreports;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity {
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Values go to the named private file, not the default preferences. Readers must open the
		// same name.
		preferences = getSharedPreferences(ReportsActivity.PREFERENCES_NAME, MODE_PRIVATE);

		addPreferencesFromResource(R.xml.preferences);


		Preference.OnPreferenceChangeListener valueStoreListener = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return storeValue(preference, newValue);
			}
		};


		// These keys must match the ones in R.xml.preferences. A missing key makes findPreference
		// return null, which fails on the next line.
		Preference loadCountPreference = getPreferenceScreen().findPreference("load_count_preference");
		loadCountPreference.setOnPreferenceChangeListener(valueStoreListener);

		Preference showAllSentPreference = getPreferenceScreen().findPreference("show_all_preference");
		showAllSentPreference.setOnPreferenceChangeListener(valueStoreListener);


	}

    /**
     * Stores to preference value
     * @param preference the preference object that triggered the event
     * @param newValue the new value that has to be stored
     * @return true if the new value could be stored, false else
     */
    private boolean storeValue(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = preferences.edit();
        boolean okToSave = true;

        if (preference.getKey().equals("load_count_preference")) {
            // an empty new value is not ok
            if (!newValue.toString().equals("") && newValue.toString().matches("\\d*")) {
                try {
                    // A long digit string can still overflow int. That throws
                    // NumberFormatException and is treated as invalid.
                    int count = Integer.parseInt((String) newValue);
                    // The accepted range is 10 to 500 inclusive, e.g. 9 and 501 are refused.
                    okToSave = ((count <= 500) & (count >= 10));
                    if (okToSave) {
                        editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                    }
                }
                catch (NumberFormatException nfe) {
                    okToSave = false;
                }
            }
            else {
                okToSave = false;
            }
            if (!okToSave) {
                Toast.makeText(this, newValue + " " + getResources().getString(R.string.out_of_load_count), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Every other key is assumed to hold a Boolean. A different value type would fail this
            // cast.
            editor.putBoolean(preference.getKey(), (Boolean) newValue);
        }

        if (okToSave) {
            // This weird syntax ensures that if okToSave is set to false by the previous lines,
            // the call to editor.commit() is not called.
            okToSave = okToSave & editor.commit();
        }


        // Returning false makes the preference framework discard the change, so the screen keeps
        // the old value.
        return okToSave;	}

}

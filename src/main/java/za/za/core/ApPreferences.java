/*
 * Shows the preference screen from an XML resource, but only when the launching intent carries no
 * data string; when it carries one, no preferences are added.
 */
package za.za.core;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import net.peltanex.usby4.R;

/**
 * Preferences Activity for launch the PreferenceScreen Editor
 */
public class ApPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    String summary = "";
    String st_data_from_intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first so that a missing intent leaves null, which then selects loading the XML.
        st_data_from_intent = null;
        Intent intent = getIntent();
        if (intent != null) {
            st_data_from_intent = intent.getDataString();
        }
        updatePreferences(st_data_from_intent);
    }

    private void updatePreferences(String data_string) {
        if(data_string == null) {
            addPreferencesFromResource(R.xml.ap_preferences);
        }

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // Returning true accepts every new value, so it gets stored.
        return true;
    }

}

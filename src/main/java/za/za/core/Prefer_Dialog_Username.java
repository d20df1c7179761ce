/*
 * Preference screen for editing the camera username and password. It creates two edit entries
 * whose current values come from V. Each accepted change is saved through SettingsActivity and
 * copied into V. On destroy, it reloads the settings through SettingsActivity.read_ini_file.
 */
package za.za.core;

import am.am.archive.SettingsActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import net.peltanex.usby4.R;

public class Prefer_Dialog_Username extends  PreferenceActivity implements Preference.OnPreferenceChangeListener  {

    @Override public void onCreate(Bundle savedInstanceState) {
        Prefer_Dialog_Username m_context = this;
        super.onCreate(savedInstanceState);
        // Records the activity's creation time in milliseconds.
        u_tag = System.currentTimeMillis();
        addPreferencesFromResource(R.layout.preference_username);
        int stringId = R.string.username_password;
        setTitle(MU.s(m_context, stringId));
        setTitleColor(Color.BLACK);

        int Username = R.string.camera_username;
        // The same string resource serves as both the title and the key of each entry.
        MU.set_edi(m_context, this, MU.s(m_context, Username), MU.s(m_context, Username),
                V.Username, null);

        Username = R.string.camera_password;
        MU.set_edi(m_context, this, MU.s(m_context, Username), MU.s(m_context, Username),
                V.Password, null);
    }
    long u_tag;
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        Prefer_Dialog_Username m_context = this;
        String key = preference.getKey();
        // Keys are compared case-insensitively with the resource strings. Other keys are skipped
        // but still accepted.
        if(key.equalsIgnoreCase(MU.s(m_context, R.string.camera_username)) ||
                key.equalsIgnoreCase(MU.s(m_context, R.string.camera_password))) {
            String sval = (String) newValue;
            preference.setPersistent(true);
            // Saved before the matching V field is updated.
            SettingsActivity.Save_str_preferences(null,
                    preference.getKey(), sval);
            if (key.equalsIgnoreCase(MU.s(m_context, R.string.camera_username))) {
                V.Username = sval;
            } else {
                if (key.equalsIgnoreCase(MU.s(m_context, R.string.camera_password))) { V.Password = sval;}
        }   }
        // Returning true tells the framework to accept and persist the new value.
        return true;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, so the settings are reread while the activity is still
        // alive.
        SettingsActivity.read_ini_file(this);
        super.onDestroy();
    }

}

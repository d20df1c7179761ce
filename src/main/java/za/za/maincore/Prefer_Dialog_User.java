package za.za.maincore;

import am.amz.archivez.ReadIni;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import net.peltanex.usby4.R;

/**
 * Preference screen whose settings are reloaded from the ini file when it closes.
 */
public class Prefer_Dialog_User extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{

    long u_tag;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        u_tag = System.currentTimeMillis();
        addPreferencesFromResource(R.layout.preference_username);
        findPreference(getString(R.string.camera_username)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.camera_password)).setOnPreferenceChangeListener(this);
    }

    public void onDestroy()
    {


        // Reloaded before super.onDestroy so the rest of the app reads the edited values.
        ReadIni.read_ini_file(this);

        super.onDestroy();
    }

    public boolean onPreferenceChange (Preference preference, Object objValue)
    {
        // Accepts every change as entered.
        return true;
    }
}

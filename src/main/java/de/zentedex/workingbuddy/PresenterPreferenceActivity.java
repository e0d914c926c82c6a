/*
 * Offers one preference that, when tapped, opens a chooser to send a mail. The mail has a fixed
 * subject and text, and a zip file from the app's folder on external storage is attached.
 */
package de.zentedex.workingbuddy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;

@SuppressWarnings("deprecation")
public class PresenterPreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.presenter_prefs);

        // The key send_presenter must exist in presenter_prefs, otherwise sendServer is null when
        // the listener is attached.
        Preference sendServer = findPreference("send_presenter");

        sendServer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // start email activity.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Working Buddy Presenter Server");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Einfach den Server auf dem PC starten und dann mit dem Handy verbinden!");
                String fileSDCard = Environment.getExternalStorageDirectory().getPath() + "/Android/data/de.zentedex.workingbuddy/";
                // The attachment is passed as a file URI built from the external storage root plus
                // the app's data folder.
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileSDCard+"test.zip")));
                // message/rfc822 narrows the chooser to apps that handle mail messages.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Presenter Server versenden..."));
                // Returning false leaves the click to the default handling as well.
                return false;
            }
        });
    }
}

/*
 * Shows the static license information layout, with no logic of its own.
 */
package vn.synevel.etrack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LicenseInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_info);
    }
}

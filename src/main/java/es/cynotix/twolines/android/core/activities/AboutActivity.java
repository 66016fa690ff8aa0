package es.cynotix.twolines.android.core.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.clientassets.AssetManager;

/**
 * Shows the client app's big icon, name and about text.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        AssetManager assetManager = AssetManager.getInstance(this);
        ((ImageView) findViewById(R.id.about_icon)).setImageResource(assetManager.getAppBigIconRes());
        ((TextView) findViewById(R.id.about_app_name)).setText(assetManager.getAppNameRes());
        ((TextView) findViewById(R.id.about_text)).setText(assetManager.getAboutTextRes());
    }
}

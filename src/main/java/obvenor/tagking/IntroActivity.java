/*
 * Shows the intro layout, starts crash reporting outside debug builds and initialises AdMob with
 * the app id. It then opens MainActivity at once.
 */
package obvenor.tagking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import obvenor.tagking.util.DeviceUtil;

public class IntroActivity extends Activity {

    final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        if (!DeviceUtil.isDebug())
            Fabric.with(this, new Crashlytics());

        // AdMob 초기화
        MobileAds.initialize(this, ADMOB_APP_ID);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing here takes this activity off the back stack, so Back from MainActivity doesn't
        // return to it.
        finish();
    }
}

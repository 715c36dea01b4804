package com.calnotro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.calnotro.models.MusicApplication;

/**
 * The app object as the host starts it: like a device, and unlike Robolectric's default, the host
 * grants the manifest's internet permission at install, and can't bind the ads identifier service,
 * which Facebook's app events ask for as the app starts.
 */
public class HostApplication extends MusicApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}

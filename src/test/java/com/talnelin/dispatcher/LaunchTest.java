package com.talnelin.dispatcher;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.talnelin.dispatcher.ui.LoginActivity;
import com.talnelin.dispatcher.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Shadows;

public class LaunchTest extends AppTestBase {

    @Test
    public void withoutTokenSplashShowsPrivacyDialogThenLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertNotNull(next(splash, LoginActivity.class));
    }
}

package com.melderen.sekolahsabatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.os.Bundle;

import com.melderen.sekolahsabatapp.syncadapter.GenericAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheLessons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Fragment2);
        assertEquals(1, AccountManager.get(activity).getAccountsByType(GenericAccountService.ACCOUNT_TYPE).length);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(GenericAccountService.GetAccount(),
                "com.melderen.sekolahsabatapp");
        Bundle extras = status.syncExtras;
        assertEquals(1, extras.getInt("act"));
    }
}

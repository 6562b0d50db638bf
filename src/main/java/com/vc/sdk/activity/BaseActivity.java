/*
 * Base activity whose onCreate takes P2PController.getInstance(), initialises its networking with
 * the application context and sets the title from a string resource, leaving the controller in the
 * protected p2pController field for subclasses.
 */
package com.vc.sdk.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vc.core.P2PController;

import net.eva.av.R;

public class BaseActivity extends AppCompatActivity {
    public static String TAG = BaseActivity.class.getSimpleName();
    protected P2PController p2pController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p2pController =P2PController.getInstance();
        p2pController.initNet(getApplicationContext());
        setTitle(getString(R.string.av_app_title));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

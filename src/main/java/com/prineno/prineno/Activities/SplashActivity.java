package com.prineno.prineno.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prineno.prineno.Connection.LoginSignup;
import com.prineno.prineno.R;

/**
 * The launcher: a stored user goes straight to the main screen, anyone else to sign in.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LoginSignup.getUserStatus(this);
    }
}

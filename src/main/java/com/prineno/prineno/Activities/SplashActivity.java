package com.prineno.prineno.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prineno.prineno.Connection.LoginSignup;
import com.prineno.prineno.Connection.Parsers;
import com.prineno.prineno.Fragments.FragmentConnectWithMail;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;

/**
 * The launcher: a stored user goes straight to the main screen, anyone else to sign in. A user
 * stored before the account type was registered is asked first whether they are a blogger.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        if (sp.getString("USER_ID", null) != null && sp.getString(Constants.USER_TYPE, null) == null) {
            User.setUser(new Parsers().userParser(sp.getString("user_data", null)));
            FragmentConnectWithMail form = new FragmentConnectWithMail();
            form.setLoginState(3);
            getSupportFragmentManager().beginTransaction().add(R.id.lo_fragment, form, Constants.FRAGMENT_CONNECT).commit();
        } else
            LoginSignup.getUserStatus(this);
    }
}

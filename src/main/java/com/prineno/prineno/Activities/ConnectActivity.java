/*
 * Runs the sign-in screen. onCreate creates a Facebook callback manager, initializes the Twitter
 * SDK with the configured key pair, and wires the three buttons to onClick. On a fresh start it
 * also adds the e-mail form under the Constants.FRAGMENT_CONNECT tag. The Facebook and Twitter
 * buttons pass this activity and the matching client to LoginSignup with the first-time origin.
 * Results coming back are routed by request code to the Facebook manager, the Twitter client or
 * the e-mail form, and permission results go only to the form.
 */
package com.prineno.prineno.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.prineno.prineno.Connection.LoginSignup;
import com.prineno.prineno.Fragments.FragmentConnectWithMail;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * The sign-in screen: e-mail (FragmentConnectWithMail, shown first), Facebook or Twitter.
 */
public class ConnectActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ConnectActivity";
    /**
     * One instance serves both the login call in onClick and the result dispatch in
     * onActivityResult, so it must not be recreated between them.
     */
    private CallbackManager callbackManager;
    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        callbackManager = CallbackManager.Factory.create();
        // The SDK is set up here, before the TwitterAuthClient is built below. Debug logging is
        // on.
        Twitter.initialize(new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_CONSUMER_KEY),
                        getString(R.string.twitter_CONSUMER_SECRET)))
                .debug(true)
                .build());
        twitterAuthClient = new TwitterAuthClient();

        findViewById(R.id.bt_connect_email).setOnClickListener(this);
        findViewById(R.id.bt_connect_facebook).setOnClickListener(this);
        findViewById(R.id.bt_connect_twitter).setOnClickListener(this);
        // Skipped after a recreation: the fragment manager restores the form itself, and adding it
        // again would put a second copy on screen.
        if (savedInstanceState == null)
            showMailForm();
    }

    private void showMailForm() {
        // Each call adds a new form and a back-stack entry. Tapping the e-mail button while a form
        // is shown stacks another copy under the same tag.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.lo_fragment, new FragmentConnectWithMail(), Constants.FRAGMENT_CONNECT)
                .addToBackStack(Constants.FRAGMENT_CONNECT).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_connect_email:
                showMailForm();
                break;
            case R.id.bt_connect_facebook:
                LoginSignup.facebookSignupLogin(this, callbackManager, Constants.ORIGIN_FIRST_TIME);
                break;
            case R.id.bt_connect_twitter:
                LoginSignup.twitterLoginSignup(this, twitterAuthClient, Constants.ORIGIN_FIRST_TIME);
                break;
        }
    }

    private FragmentConnectWithMail mailForm() {
        return (FragmentConnectWithMail) getSupportFragmentManager().findFragmentByTag(Constants.FRAGMENT_CONNECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login code is checked first, then Twitter's default code. Any other code goes
        // to the mail form, and it is dropped when no form is attached.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
            callbackManager.onActivityResult(requestCode, resultCode, data);
        else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE)
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        else if (mailForm() != null)
            mailForm().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results matter only to the mail form; with no form attached they are ignored.
        if (mailForm() != null)
            mailForm().handlePermissionsResult(requestCode, permissions, grantResults);
    }
}

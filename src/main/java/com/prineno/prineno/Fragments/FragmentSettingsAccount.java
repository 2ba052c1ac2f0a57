/*
 * Account settings screen that edits the signed-in user's email and username and shows which
 * social networks are linked. onCreateView borrows views from TravelerMainActivity's shared static
 * toolbar, showing back and save and hiding the drawer, search and notification icons.
 * onDestroyView puts those icons back. The form is filled from the User singleton, and each
 * network with a non-empty id gets its linked row through isConnectedToSocialNetwork. Clicks go
 * through onClick to the connect and disconnect helpers, to dialogs, or to saveAccountSettings.
 * saveAccountSettings validates the form, posts it and writes the server's answer back into User;
 * unlink reverses a linked row and then calls updateUser.
 */
package com.prineno.prineno.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.LoginSignup;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.Utils;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettingsAccount extends Fragment implements View.OnClickListener{

	private TextView tv_save, tv_twitter_user, tv_facebook_user, tv_pinterest_user;
	private ImageView iv_back, iv_navigation_drawer, iv_search, iv_notifs, iv_facebook_user, iv_twitter_user, iv_pinterest_user;
	private RelativeLayout lo_facebook, lo_twitter, lo_pinterest, iv_connect_facebook, iv_connect_twitter, iv_connect_pinterest, lo_pasword;
	private EditText et_email, et_username;
	/**
	 * Set in onAttach. onClick casts it to AppCompatActivity and Activity, so the host must be an
	 * AppCompatActivity.
	 */
	private Context context;

	/**
	 * Taken from User.getInstance() in onCreateView; the save callback changes this same object
	 * and then stores it with User.setUser.
	 */
	private User user;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onDestroyView() {
		// The toolbar views belong to the activity, not to this layout, so the visibility changes
		// made in onCreateView would outlast this screen; this reverses each of them. The fields
		// must already have been set by onCreateView.
		super.onDestroyView();
		iv_back.setVisibility(View.INVISIBLE);
		iv_navigation_drawer.setVisibility(View.VISIBLE);
		iv_search.setVisibility(View.VISIBLE);
		iv_notifs.setVisibility(View.VISIBLE);
		tv_save.setVisibility(View.INVISIBLE);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_account, container, false);

		TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
		// The toolbar's own navigation icon is cleared so that the custom iv_back view acts as the
		// back control.
		TravelerMainActivity.toolbar.setNavigationIcon(null);

		// Found in the toolbar rather than in this fragment's view, but it uses the same listener;
		// onClick tells it apart by R.id.iv_back.
		iv_back = ((ImageView)TravelerMainActivity.toolbar.findViewById(R.id.iv_back));
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		lo_facebook = ((RelativeLayout)view.findViewById(R.id.lo_facebook));
		lo_twitter = ((RelativeLayout)view.findViewById(R.id.lo_twitter));
		lo_pinterest = ((RelativeLayout)view.findViewById(R.id.lo_pinterest));

		iv_notifs = ((ImageView)TravelerMainActivity.toolbar.findViewById(R.id.iv_notifs));
		iv_notifs.setVisibility(View.INVISIBLE);
		iv_search = ((ImageView)TravelerMainActivity.toolbar.findViewById(R.id.iv_search));
		iv_search.setVisibility(View.INVISIBLE);
		tv_save = ((TextView) TravelerMainActivity.toolbar.findViewById(R.id.tv_save));
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setOnClickListener(this);

		// These rows are not kept in fields, because onClick only needs their ids.
		view.findViewById(R.id.tv_delete_account).setOnClickListener(this);
		view.findViewById(R.id.tv_change_password).setOnClickListener(this);

		tv_facebook_user = ((TextView)view.findViewById(R.id.tv_facebook_user));
		iv_facebook_user = ((ImageView)view.findViewById(R.id.iv_facebook_user));
		iv_twitter_user = ((ImageView)view.findViewById(R.id.iv_twitter_user));
		tv_twitter_user = ((TextView)view.findViewById(R.id.tv_twitter_user));
		tv_pinterest_user = ((TextView)view.findViewById(R.id.tv_pinterest_user));

		iv_navigation_drawer = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
		iv_navigation_drawer.setVisibility(View.INVISIBLE);

		iv_connect_facebook = (RelativeLayout)view.findViewById(R.id.iv_connect_facebook);
		iv_connect_facebook.setOnClickListener(this);
		iv_connect_twitter = (RelativeLayout)view.findViewById(R.id.iv_connect_twitter);
		iv_connect_twitter.setOnClickListener(this);
		iv_connect_pinterest = (RelativeLayout)view.findViewById(R.id.iv_connect_pinterest);
		iv_connect_pinterest.setOnClickListener(this);
		iv_pinterest_user = (ImageView)view.findViewById(R.id.iv_pinterest_user);

		et_email = ((EditText)view.findViewById(R.id.et_email));
		et_username = ((EditText)view.findViewById(R.id.et_username));

		view.findViewById(R.id.iv_unlink_facebook).setOnClickListener(this);
		view.findViewById(R.id.iv_unlink_twitter).setOnClickListener(this);
		view.findViewById(R.id.iv_unlink_pinterest).setOnClickListener(this);

		lo_pasword = ((RelativeLayout)view.findViewById(R.id.lo_pasword));

		user = User.getInstance();

		et_email.setText(user.getEmail());
		// The field shows the username passed through WordUtils.capitalize, so "john doe" is shown
		// as "John Doe". Saving sends the field's text, so an unedited save sends that capitalised
		// form.
		et_username.setText(WordUtils.capitalize(user.getUsername()));

		// The RSS feed row is only made visible for the "blogger" user type; for other types it
		// keeps its layout visibility.
		if (user.getUserType().getIdentifier().equals("blogger")){
			view.findViewById(R.id.lo_rssfeed).setVisibility(View.VISIBLE);
		}

		// A network counts as linked when its id is neither null nor empty. Each linked network
		// shows its row, and any linked network hides the password section.
		if (user.getFacebookId() != null && !user.getFacebookId().equals(""))
			isConnectedToSocialNetwork("facebook");
		if (user.getTwitterId() != null && !user.getTwitterId().equals(""))
			isConnectedToSocialNetwork("twitter");
		if (user.getPinterestId() != null && !user.getPinterestId().equals(""))
			isConnectedToSocialNetwork("pinterest");

		return view;
	}

	@Override
	public void onClick(View v) {
		// Toolbar buttons and layout rows share this one listener and are told apart by view id.
		switch (v.getId()) {
			case R.id.iv_back:
				((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
				break;
			case R.id.iv_connect_facebook:
				TravelerMainActivity.connectWithFacebook(context);
				break;
			case R.id.iv_connect_twitter:
				TravelerMainActivity.connectWithTwitter(context);
				break;
			case R.id.iv_connect_pinterest:
				TravelerMainActivity.connectWithPinterest(context);
				break;
			case R.id.iv_unlink_facebook:
				// Each network has its own disconnect path, and the network name is passed along
				// with it. This handler does not change any views.
				LoginSignup.disconnectFromSocialNetwork(context, "/common/disconnectfacebookaccount", "facebook");
				break;
			case R.id.iv_unlink_twitter:
				LoginSignup.disconnectFromSocialNetwork(context, "/common/disconnecttwitteraccount", "twitter");
				break;
			case R.id.iv_unlink_pinterest:
				LoginSignup.disconnectFromSocialNetwork(context, "/common/disconnectpinterestaccount", "pinterest");
				break;
			case R.id.tv_change_password:
				PrinenoDialogs.showChangePasswordDialog((Activity) context);
				break;
			case R.id.tv_delete_account:
				PrinenoDialogs.showRemoveAccountDialog((Activity) context);
				break;
			case R.id.tv_save:
				saveAccountSettings();
				break;
			default:
				break;
		}
	}

	private void saveAccountSettings() {
		// Validation runs in three stages, each with its own message. First, the email must be
		// non-blank and valid and the username non-blank, or the MISSING_FIELDS dialog is shown.
		// Next, the length check uses the untrimmed text, so "  ab" passes both the blank check
		// and the length rule.
		if (et_email.getText().toString().trim().length() > 0 && Utils.isValidEmail(et_email.getText().toString()) && et_username.getText().toString().trim().length() > 0){
			// The limits are 3 to 35 inclusive. A 36-character name also gets the username_short
			// toast.
			if (et_username.getText().toString().length() >= 3 && et_username.getText().toString().length() <= 35) {
				if (Utils.checkRegex(et_username.getText().toString(), Constants.REGEX_USERNAME)) {
					try {
						// Both values are sent exactly as typed, without trimming.
						JSONObject json = new JSONObject()
											.put("email", et_email.getText().toString())
											.put("username", et_username.getText().toString());

						WebServices.updateSettingsTraveler(context, json, "/common/accountdata", new WebServices.ReturnStringResponse() {
							@Override
							public void returnStringResponse(String response) {
								try {
									// The response is expected to carry "username" and "email".
									// The username is set before the email is read, so a response
									// without "email" leaves the new username on the user object
									// and only logs the exception.
									JSONObject json = new JSONObject(response);
									user.setUsername(json.getString("username"));
									user.setEmail(json.getString("email"));
									User.setUser(user);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, getString(R.string.error_wrong_characters), Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(context, getString(R.string.username_short), Toast.LENGTH_SHORT).show();
			}
		} else {
			PrinenoDialogs.showErrorDialog(context, "MISSING_FIELDS");
		}
	}

	@SuppressLint("CheckResult")
	public void isConnectedToSocialNetwork(String socialNetwork){
		TextView tv_social_user = null;
		ImageView iv_social_picture = null;
		RelativeLayout lo_social_network = null;
		RelativeLayout iv_social_connect = null;

		switch (socialNetwork) {
			case "facebook":
				tv_social_user = tv_facebook_user;
				iv_social_picture = iv_facebook_user;
				lo_social_network = lo_facebook;
				iv_social_connect = iv_connect_facebook;
				break;
			case "twitter":
				tv_social_user = tv_twitter_user;
				iv_social_picture = iv_twitter_user;
				lo_social_network = lo_twitter;
				iv_social_connect = iv_connect_twitter;
				break;
			case "pinterest":
				tv_social_user = tv_pinterest_user;
				iv_social_picture = iv_pinterest_user;
				lo_social_network = lo_pinterest;
				iv_social_connect = iv_connect_pinterest;
				break;
		}

		// A linked social account replaces the password section
		lo_pasword.setVisibility(View.GONE);
		lo_social_network.setVisibility(View.VISIBLE);
		iv_social_connect.setVisibility(View.GONE);

		try{
			// The name and picture come from the user's own full name and small profile picture,
			// not from the network, so every linked row shows the same name and picture. Any
			// exception here is swallowed, so the row stays visible even without them.
			tv_social_user.setText(WordUtils.capitalize(Utils.fullName(user)));
			Picasso.with(context).load(user.getProfilePictureSmall().getUrl()).into(iv_social_picture);
		}
		catch (Exception e){}
	}

	/**
	 * Puts a network's row back to the unlinked state: the connect button is shown, the row is
	 * hidden, and its name and picture are cleared. updateUser is called afterwards.
	 */
	public void unlink(String socialNetwork){
		TextView tv_user = null;
		ImageView iv_pictureProfile = null;
		RelativeLayout lo_socialNetwork = null;
		RelativeLayout iv_bt_connect = null;

		switch (socialNetwork) {
			case "facebook":
				tv_user = tv_facebook_user;
				iv_pictureProfile = iv_facebook_user;
				lo_socialNetwork = lo_facebook;
				iv_bt_connect = iv_connect_facebook;
				break;
			case "twitter":
				tv_user = tv_twitter_user;
				iv_pictureProfile = iv_twitter_user;
				lo_socialNetwork = lo_twitter;
				iv_bt_connect = iv_connect_twitter;
				break;
			case "pinterest":
				tv_user = tv_pinterest_user;
				iv_pictureProfile = iv_pinterest_user;
				lo_socialNetwork = lo_pinterest;
				iv_bt_connect = iv_connect_pinterest;
				break;
		}

		iv_bt_connect.setVisibility(View.VISIBLE);
		lo_socialNetwork.setVisibility(View.GONE);
		tv_user.setText("");
		iv_pictureProfile.setImageDrawable(null);

		updateUser();
	}

	/**
	 * Passes this fragment's context to WebServices.updateUser; the callback does nothing with the
	 * returned JSON.
	 */
	public void updateUser(){
		WebServices.updateUser(context, new WebServices.ReturnUser() {
			@Override
			public void returnUser(String json) {

			}
		});
	}

}

/*
 * Top-level settings menu. Its header shows the user's name, profile picture and the app version.
 * Two rows open web pages in a browser through an ACTION_VIEW intent. Three rows push the
 * notifications, privacy or account settings fragment into the container under the toolbar and
 * record each on the back stack.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.text.WordUtils;

public class FragmentSettingsMenu extends Fragment implements View.OnClickListener {

	/**
	 * Tag used for this screen's log lines.
	 */
	private String TAG = "Settings menu";
	private Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "on destroy");
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_menu, container, false);
		User user = User.getInstance();

		view.findViewById(R.id.lo_terms_of_service).setOnClickListener(this);
		view.findViewById(R.id.lo_privacy_policy).setOnClickListener(this);
		view.findViewById(R.id.lo_notifications_settings).setOnClickListener(this);
		view.findViewById(R.id.lo_privacy_settings).setOnClickListener(this);
		view.findViewById(R.id.lo_account_settings).setOnClickListener(this);

		// The name and the picture share one try block, so if building the name throws, the
		// picture is not loaded either; the exception is logged and the rest of the view is still
		// built.
		try {
			((TextView) view.findViewById(R.id.tv_user_name)).setText(WordUtils.capitalize(Utils.fullName(user)));
			Picasso.with(context).load(User.getInstance().getProfilePictureMedium().getUrl()).into(((ImageView)view.findViewById(R.id.iv_settings_user_picture)));
		}
		catch (Exception e){
			Log.d(TAG, e.toString());
		}

		((TextView) view.findViewById(R.id.tv_app_version)).setText(getString(R.string.app_version) + Utils.appVersion(context));

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.lo_terms_of_service:
				openWeb("https://travelapp.example/terms-of-service");
				break;

			case R.id.lo_privacy_policy:
				openWeb("https://travelapp.example/privacy-policy");
				break;

			case R.id.lo_notifications_settings: {
				// Uses add rather than replace, so this menu stays in the container under the new
				// screen. The same string serves as the fragment tag and as the back-stack name.
				// The four animations apply to entering, exiting, and the reverse pair used when
				// the stack is popped.
				FragmentSettingsNotifications frgSettingNotifiations = new FragmentSettingsNotifications();
				((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
						.add(R.id.lo_fragment_container_undertoolbar, frgSettingNotifiations, "FRAGMENT_SETTINGS_NOTIFICATIONS")
						.addToBackStack("FRAGMENT_SETTINGS_NOTIFICATIONS")
						.commit();
				break;
			}

			case R.id.lo_privacy_settings: {
				FragmentSettingsPrivacy frgSettingPrivacy = new FragmentSettingsPrivacy();
				((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
						.add(R.id.lo_fragment_container_undertoolbar, frgSettingPrivacy, "FRAGMENT_SETTINGS_PRIVACY")
						.addToBackStack("FRAGMENT_SETTINGS_PRIVACY")
						.commit();
				break;
			}

			case R.id.lo_account_settings: {
				FragmentSettingsAccount frgSettingAccount = new FragmentSettingsAccount();
				((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
						.add(R.id.lo_fragment_container_undertoolbar, frgSettingAccount, "FRAGMENT_SETTINGS_ACCOUNT")
						.addToBackStack("FRAGMENT_SETTINGS_ACCOUNT")
						.commit();
				break;
			}

			default:
				break;
		}
	}

	private void openWeb(String link) {
		// Hands the URL to whichever installed app handles ACTION_VIEW for that URI.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(link));
		startActivity(browserIntent);
	}

}

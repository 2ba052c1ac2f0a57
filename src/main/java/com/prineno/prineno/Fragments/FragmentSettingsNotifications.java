/*
 * Notification settings screen with four switches. It takes over the shared toolbar the same way
 * the account screen does and restores it in onDestroyView. Once the view exists,
 * getNotificationsSettings opens the "SETTINGS_NOTIFICATIONS" preferences and always asks
 * SettingsHelper for the server values. When a cached "NOTIFICATIONS" entry exists, it fills the
 * switches from the preferences first. Save passes the four switch states to SettingsHelper.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.SettingsHelper;

public class FragmentSettingsNotifications extends Fragment implements View.OnClickListener{

	/**
	 * Order used throughout: friends, groups, travel and email, matching the callback and save
	 * parameters.
	 */
	private SwitchCompat sw_friends, sw_groups, sw_travel, sw_email;
	private TextView tv_save;
	private ImageView iv_back, iv_navigation_drawer, iv_search, iv_notifs;
	private Context context;
	/**
	 * Opened in getNotificationsSettings and read by fillViews, so it must be assigned before
	 * fillViews runs.
	 */
	private SharedPreferences notificationsSettings;
	private SettingsHelper helper;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onDestroyView() {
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
		View view = inflater.inflate(R.layout.fragment_settings_notifications, container, false);

		TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
		TravelerMainActivity.toolbar.setNavigationIcon(null);

		// Made anew for each view, using the context stored in onAttach.
		helper = new SettingsHelper(context);

		iv_back = ((ImageView)TravelerMainActivity.toolbar.findViewById(R.id.iv_back));
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		iv_notifs = ((ImageView)TravelerMainActivity.toolbar.findViewById(R.id.iv_notifs));
		iv_notifs.setVisibility(View.INVISIBLE);
		iv_search = ((ImageView)TravelerMainActivity.toolbar.findViewById(R.id.iv_search));
		iv_search.setVisibility(View.INVISIBLE);
		tv_save = ((TextView) TravelerMainActivity.toolbar.findViewById(R.id.tv_save));
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setOnClickListener(this);

		iv_navigation_drawer = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
		iv_navigation_drawer.setVisibility(View.INVISIBLE);

		sw_friends = (SwitchCompat)view.findViewById(R.id.sw_friends);
		sw_groups = (SwitchCompat)view.findViewById(R.id.sw_groups);
		sw_travel = (SwitchCompat)view.findViewById(R.id.sw_travel);
		sw_email = (SwitchCompat)view.findViewById(R.id.sw_email);

		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Runs after onCreateView has bound the switches, which fillViews needs.
		getNotificationsSettings();
	}

	private void fillViews(){
		// Each key defaults to false, so a key that is not stored shows its switch unchecked.
		boolean friendsActivity = notificationsSettings.getBoolean("friendsActivity", false);
		boolean groupsActivity = notificationsSettings.getBoolean("groupsActivity", false);
		boolean travelActivity = notificationsSettings.getBoolean("travelActivity", false);
		boolean receiveEmailFromUs = notificationsSettings.getBoolean("receiveEmailFromUs", false);

		sw_friends.setChecked(friendsActivity);
		sw_groups.setChecked(groupsActivity);
		sw_travel.setChecked(travelActivity);
		sw_email.setChecked(receiveEmailFromUs);
	}

	private void getNotificationsSettings(){
		notificationsSettings = context.getSharedPreferences("SETTINGS_NOTIFICATIONS", Context.MODE_PRIVATE);

		// The cached "NOTIFICATIONS" string only acts as a flag here; its content is not read.
		// With no cache, the switches keep their layout state until the helper's callback arrives.
		if (notificationsSettings.getString("NOTIFICATIONS", null) == null) {
			Log.e("Settings notific", "no notifications settings found");
			helper.getTravelerNotificationsSettings(new SettingsHelper.ReturnNotificationsSettings() {
				@Override
				public void returnNotificationsSettings(boolean friends, boolean groups, boolean travel, boolean receiveEmail) {
					// The four booleans are not used; fillViews rereads the preferences, so the
					// switches show whatever is stored when the callback fires.
					fillViews();
				}
			});
		}
		else{
			// Show cached values first, then refresh from the server
			fillViews();
			helper.getTravelerNotificationsSettings(new SettingsHelper.ReturnNotificationsSettings() {
				@Override
				public void returnNotificationsSettings(boolean friends, boolean groups, boolean travel, boolean receiveEmail) {
					fillViews();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
				break;

			case R.id.tv_save:
				// Sends the switch states in the same positional order as the callback parameters.
				helper.saveNotificationsSettings(sw_friends.isChecked(), sw_groups.isChecked(), sw_travel.isChecked(), sw_email.isChecked());
				break;

			default:
				break;
		}
	}
}

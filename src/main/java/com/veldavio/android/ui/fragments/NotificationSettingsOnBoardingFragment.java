/*
 * Second onboarding screen: it binds two switches to the stored notification sound and vibration
 * preferences, saving each change at once and reporting it as a user action. The host button set
 * up here records that onboarding was shown, opens HomeActivity and finishes the host activity.
 * The host must implement Onboarding, since it is cast to that type.
 */
package com.veldavio.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.interfaces.Onboarding;
import com.veldavio.android.ui.activities.HomeActivity;

public class NotificationSettingsOnBoardingFragment extends Fragment {

    private static final String SCREEN = "OnboardingNotificationSettings";

    private Onboarding onboarding;
    private SwitchCompat soundsSwitcher;
    private SwitchCompat vibrationSwitcher;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_settings_onboarding, null);
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        // Unchecked cast: the host activity must implement Onboarding or this throws
        // ClassCastException.
        onboarding = (Onboarding) getActivity();
        onboarding.setTitle(R.string.title_notification_management);
        onboarding.setButtonTitle(R.string.title_button_finish_onboarding);
        onboarding.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the activity is finished, so it is stored even though
                // the onboarding activity then closes.
                PreferencesManager.getInstance().setOnboardingShown(getContext());
                getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing removes the onboarding activity from the back stack, so pressing Back
                // in HomeActivity does not return here.
                getActivity().finish();
                AppHelper.getInstance().sendUserAction(getContext(), SCREEN, AppHelper.EventsCategory.ONBOARDING, "Screen_2_ok", null, null);
            }
        });
        soundsSwitcher = (SwitchCompat) v.findViewById(R.id.btn_sound);
        vibrationSwitcher = (SwitchCompat) v.findViewById(R.id.btn_vibration);
        // The stored values are shown before the listeners are set, so the listeners do not fire
        // for these initial values.
        soundsSwitcher.setChecked(PreferencesManager.getInstance().getNotificationSounds(getContext()));
        vibrationSwitcher.setChecked(PreferencesManager.getInstance().getNotificationVibration(getContext()));
        // Each toggle writes the preference immediately; the event name follows the new state, so
        // switching sound off sends "Screen_2_sound_off".
        soundsSwitcher.setOnCheckedChangeListener((button, checked) -> {
                PreferencesManager.getInstance().setNotificationSounds(getContext(), checked);
                AppHelper.getInstance().sendUserAction(getContext(), SCREEN, AppHelper.EventsCategory.ONBOARDING, checked ? "Screen_2_sound_on" : "Screen_2_sound_off", null, null);
        });
        vibrationSwitcher.setOnCheckedChangeListener((button, checked) -> {
                PreferencesManager.getInstance().setNotificationVibration(getContext(), checked);
                AppHelper.getInstance().sendUserAction(getContext(), SCREEN, AppHelper.EventsCategory.ONBOARDING, checked ? "Screen_2_vibro_on" : "Screen_2_vibro_off", null, null);
        });

    }
}

/*
 * Runs the settings screen. It saves the vibration and sound switches to shared preferences and
 * opens outside screens: the privacy policy, the developer's store page, social pages, a share
 * chooser, a feedback email and the tutorial dialog. It also manages a rewarded video ad that
 * grants timed premium access. onCreateView wires every view and starts preloading an ad. The
 * showRewardsOnLoadDirectly flag links a user's request to the later load callback, which shows
 * the ad. onRewarded stores the bonus flag and an expiry time that initializePremiumView turns
 * into remaining days, hours and minutes, and the fragment lifecycle callbacks are forwarded to
 * the ad object.
 */
package com.ali.nooreddine.videodownloader.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.intro.IntroScreen;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SettingsFragment extends BaseFragment implements RewardedVideoAdListener {

  /**
   * Created in onCreateView and used by onResume, onPause and onDestroy, so those callbacks rely
   * on onCreateView having run first.
   */
  private RewardedVideoAd mRewardedVideoAd;

  // is used to enable YT download by pressing version textView 5 times
  private int clicked = 0;
  /**
   * Written only by initializePremiumView, which runs only from the reward and close callbacks, so
   * until then it keeps its layout text.
   */
  private TextView premium_expiry;
  /**
   * Set by loadRewardAndShowWithLoader and cleared in onRewardedVideoAdLoaded. Only a load the
   * user asked for is shown on arrival; the plain preload just waits.
   */
  private boolean showRewardsOnLoadDirectly = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.settings_view, container, false);
    Switch vibrateSwitch = rootView.findViewById(R.id.settings_vibrate);
    Switch soundSwitch = rootView.findViewById(R.id.settings_sound);

    final TextView otherApps = rootView.findViewById(R.id.other_apps);
    TextView share = rootView.findViewById(R.id.settings_share);
    TextView tutorial = rootView.findViewById(R.id.settings_tutorial);
    TextView privacyPolicy = rootView.findViewById(R.id.privacy_policy);
    TextView sendFeedback = rootView.findViewById(R.id.send_feedback);
    TextView versionName = rootView.findViewById(R.id.app_version);
    TextView followTwitter = rootView.findViewById(R.id.follow_us_tw);
    TextView followFacebook = rootView.findViewById(R.id.follow_us_fb);
    premium_expiry = rootView.findViewById(R.id.premium_expiry);

    // Unsaved settings fall back to vibration off and sound on.
    vibrateSwitch.setChecked(Utils.readFromSharedPreferencesBoolean("settingsVibration", false));
    soundSwitch.setChecked(Utils.readFromSharedPreferencesBoolean("settingsSound", true));

    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
    mRewardedVideoAd.setRewardedVideoAdListener(this);
    // The flag is still false here, so this load is a preload and its completion shows nothing.
    loadRewardedVideoAd();

    versionName.setOnClickListener(view -> {
      // Taps count only while the bonus is off. Taps 1 to 4 just increment, and the fifth shows
      // the toast and saves the flag; with the equality test a sixth tap does nothing more unless
      // the flag now reads as enabled, which sends it to the else branch.
      if (!Utils.ytEnabledByBonus()) {
        clicked++;
        if (clicked == 5) {
          Toast.makeText(getContext(), getString(R.string.congrats_special_user), Toast.LENGTH_LONG).show();
          Utils.saveToSharedPreferencesBoolean("yt_enabled_bonus", true);
        }
      }else {
        Utils.saveToSharedPreferencesBoolean("yt_enabled_bonus", true);
        Toast.makeText(getContext(), getString(R.string.already_special_user), Toast.LENGTH_LONG).show();
      }
    });

    // Each toggle is saved at once, so no separate save step exists.
    vibrateSwitch.setOnCheckedChangeListener((compoundButton, b) ->
        Utils.saveToSharedPreferencesBoolean("settingsVibration", b)
    );

    soundSwitch.setOnCheckedChangeListener((compoundButton, b) ->
        Utils.saveToSharedPreferencesBoolean("settingsSound", b)
    );

    privacyPolicy.setOnClickListener(v -> {
      try {
        // startActivity throws ActivityNotFoundException when no app handles the link; the catch
        // keeps the screen open.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link))));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    share.setOnClickListener(view -> {
      try {
        // The package id goes into the share text as a format argument, with the built-in id as
        // the default.
        String appId = Utils.readFromSharedPreferencesString("application_id",
                "com.agapps.videodownloader");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String textToSend = getString(R.string.share_app_text, appId);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
        Analytics.sendEvent(getContext(), "share_app");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
        // Reached only if the chooser started without throwing, so failed shares are not logged as
        // invites.
        logInviteAnswer();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    otherApps.setOnClickListener(view -> {
      try {
        String developerId = Utils.readFromSharedPreferencesString("developer_id",
                getString(R.string.developer_id));
        Intent shopIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developer_page_url,
                developerId)));
        // resolveActivity returns null when no app can open the page; in that case, or with no
        // live activity, the tap is ignored.
        if (getActivity() != null && !getActivity().isFinishing() && shopIntent.resolveActivity(getActivity().getPackageManager()) != null) {
          startActivity(shopIntent);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    tutorial.setOnClickListener(view -> {
      IntroScreen mIntroScreen = new IntroScreen();
      FragmentTransaction fms;
      if (getActivity() != null) {
        fms = getActivity().getSupportFragmentManager().beginTransaction();
        try {
          // show can throw IllegalStateException, for example after the activity state is saved.
          // firstRun is cleared only when the dialog was shown.
          mIntroScreen.show(fms, "introScreen");
          Utils.saveToSharedPreferencesBoolean("firstRun", false);
        } catch (IllegalStateException e) {
          Log.d("Open Intro Fragment", "Exception", e);
        }

      }
    });

    sendFeedback.setOnClickListener(view -> sendFeedback());
    versionName.setText(getString(R.string.app_version_text, "3.4",
            String.valueOf(27)));

    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    // RTL layouts get a mirrored back arrow so it points toward the start edge.
    if (Utils.isRTL()) {
      toolbar.setNavigationIcon(R.drawable.ic_rtl_arrow_back_white_24dp);
    } else {
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }
    toolbar.setNavigationOnClickListener(view -> {
      if (getActivity() != null) {
        getActivity().onBackPressed();
      }
    });

    // Opening this screen with loadRewardExtra set starts loading a rewarded video and shows it,
    // with a loader, after 700 ms, if the screen is still shown then.
    if (getArguments() != null && getArguments().getBoolean("loadRewardExtra")) {
      new Handler().postDelayed(() -> {
        if (isAdded()) {
          loadRewardAndShowWithLoader();
        }
      }, 700);
    }

    followFacebook.setOnClickListener(view -> startActivity(newFacebookIntent()));

    followTwitter.setOnClickListener(view -> startActivity(newTwitterIntent()));
    return rootView;
  }

  private Intent newTwitterIntent(){
     Uri uri = Uri.parse(getString(R.string.tw_page_link));
      return new Intent(Intent.ACTION_VIEW, uri);
  }

  /**
   * Builds a VIEW intent for the Facebook page link from resources; newTwitterIntent does the same
   * for the Twitter link.
   */
  public Intent newFacebookIntent() {
    Uri uri = Uri.parse(getString(R.string.fb_page_link));
    return  new Intent(Intent.ACTION_VIEW, uri);
  }

  private void initializePremiumView() {
    // Without the bonus the label is left untouched. With it, the label shows either the time left
    // or the expired text.
    if (Utils.ytEnabledByBonus()) {
      if (Utils.isPremiumUserActive()) {
        long expiryDate = Utils.readFromSharedPreferencesLong("yt_premium_time");
        premium_expiry.setText(getString(R.string.bonus_validation_date, getValidationDate(expiryDate)));
      }else {
        premium_expiry.setText(getString(R.string.bonus_validation_date, getString(R.string.expired)));
      }
    }
  }

  /**
   * Splits the time left into whole days, leftover hours mod 24 and leftover minutes mod 60. For
   * example, 1 day 5 h 30 min ahead gives 1, 5, 30. Locale.ENGLISH keeps the digits Western.
   */
  private String getValidationDate(long expiryDate) {
    long diff = expiryDate - System.currentTimeMillis();
    return String.format(Locale.ENGLISH, getString(R.string.premium_remaining_time),
            TimeUnit.MILLISECONDS.toDays(diff),
            TimeUnit.MILLISECONDS.toHours(diff) % TimeUnit.DAYS.toHours(1),
            TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1));
  }

  private void showRewardedVideoAds() {
    // When nothing is cached, loading and showing is delegated to the flag path and the
    // onRewardedVideoAdLoaded callback.
    if (mRewardedVideoAd.isLoaded()) {
      mRewardedVideoAd.show();
    }else {
      loadRewardAndShowWithLoader();
    }
  }

  private void loadRewardAndShowWithLoader(){
    // The flag is set before the load starts so the load callbacks already see it.
    showRewardsOnLoadDirectly = true;
    loadRewardedVideoAd();
    showLoader(getString(R.string.loading_rewarded_video));
  }

  private void logEnableBonusAnswer(){
    // onRewarded calls this before saving the flag, so only a user's first bonus is logged, along
    // with the display country.
    if (!Utils.ytEnabledByBonus()) {
      String country = getResources().getConfiguration().locale.getDisplayCountry();
      Answers.getInstance().logCustom(new CustomEvent("Enable YT Bonus")
              .putCustomAttribute("Country", country));
    }
  }

  private void logInviteAnswer(){
    String country = getResources().getConfiguration().locale.getDisplayCountry();
    Answers.getInstance().logInvite(new InviteEvent()
            .putMethod("Share App")
            .putCustomAttribute("Country", country));
  }

  /**
   * Safely opens an Email client to send a feedback to the developer
   */
  private void sendFeedback() {
    if (getActivity() != null && !getActivity().isFinishing()) {
      // These values repeat the version shown by the version label and must be changed together
      // with it.
      String versionName = "3.4";
      int versionCode = 27;
      String osVersion = Build.VERSION.RELEASE;
      String deviceBrand = Build.BRAND;
      String deviceModel = Build.MODEL;
      String deviceManu = Build.MANUFACTURER;

      // Appended as the email body so the reply carries OS, app version, device and bonus state.
      String deviceDetails = "\n\n-----------------------------\nPlease don't remove this information\n "
              + "Device OS: " + "Android" + " \n Device OS version: " +
              osVersion + "\n App Version: " + versionName + " (" + versionCode + ")" + "\n Device Brand: " +
              deviceBrand + "\n Device Model: " + deviceModel + "\n Device Manufacturer: " +
              deviceManu + "\n Premium User: " + Utils.ytEnabledByBonus();

      Intent intent = new Intent(Intent.ACTION_SEND);
      // The rfc822 type limits the chooser to apps that handle email.
      intent.setType("message/rfc822");
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_title, getString(R.string.app_name)));
      intent.putExtra(Intent.EXTRA_TEXT, deviceDetails);

      startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
    }
  }

  private void loadRewardedVideoAd() {
    // The ad unit id comes from resources. The added test device id makes that device receive test
    // ads.
    mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded_ad_unit_key),
            new AdRequest.Builder()
                    .addTestDevice("A4BF5EFCC7F17F1201F0F1C24CF4722C")
                    .build());
  }

  ///////////////////////////////////////////////////
  /////////   RewardedVideoAdListener     ///////////
  ///////////////////////////////////////////////////
  @Override
  public void onRewarded(RewardItem rewardItem) {
    Toast.makeText(getContext(), getString(R.string.congrats_special_user), Toast.LENGTH_LONG).show();
    logEnableBonusAnswer();
    Utils.saveToSharedPreferencesBoolean("yt_enabled_bonus", true);
    // The expiry is today plus the reward amount in days, counted from now rather than from any
    // earlier expiry. A reward of 3 earned on day X expires on X+3 even if the old expiry was
    // later.
    Utils.saveToSharedPreferencesLong("yt_premium_time", getCurrentDatePlusRewardedValue(rewardItem.getAmount()));
    initializePremiumView();
  }

  /**
   * Adding to DAY_OF_YEAR carries into the next year, so Dec 30 plus 3 gives Jan 2. The result is
   * epoch milliseconds.
   */
  private long getCurrentDatePlusRewardedValue(int rewardedValue){
    Calendar calendar = Calendar.getInstance();
    Date currentDate = new Date(calendar.getTimeInMillis());
    calendar.setTime(currentDate);
    calendar.add(Calendar.DAY_OF_YEAR, rewardedValue);
    return calendar.getTimeInMillis();
  }

  @Override
  public void onRewardedVideoAdOpened() {

  }

  @Override
  public void onRewardedVideoAdClosed() {
    // Preloads the next ad as soon as one closes, and refreshes the label so a reward earned
    // during playback shows.
    loadRewardedVideoAd();
    initializePremiumView();
  }

  @Override
  public void onRewardedVideoAdFailedToLoad(int errorCode) {
    // Only a load that the user asked to show is reported; a failed preload stays quiet.
    if (showRewardsOnLoadDirectly) {
      // Uses the flag to report only failures of loads the user asked for.
      showMessage(getString(R.string.failed_to_load_rewarded_video));
    }
    // Hidden on every failure so a requested load never leaves the loader spinning.
    hideLoader();
  }

  @Override
  public void onRewardedVideoAdLeftApplication() {

  }

  @Override
  public void onRewardedVideoCompleted() {

  }

  @Override
  public void onRewardedVideoStarted() {

  }

  @Override
  public void onRewardedVideoAdLoaded() {
    // The flag is cleared before showing, so later loads, such as the reload after close, are
    // cached without popping up.
    if (this.showRewardsOnLoadDirectly) {
      showRewardsOnLoadDirectly = false;
      showRewardedVideoAds();
      hideLoader();
    }
  }

  @Override
  public void onResume() {
    // The ad object is resumed, paused and destroyed together with the fragment so it follows the
    // screen's lifecycle.
    mRewardedVideoAd.resume(getContext());
    super.onResume();
  }

  @Override
  public void onPause() {
    mRewardedVideoAd.pause(getContext());
    super.onPause();
  }

  @Override
  public void onDestroy() {
    mRewardedVideoAd.destroy(getContext());
    super.onDestroy();
  }
}

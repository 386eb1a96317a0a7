/*
 * Shows a rating prompt as a dialog fragment, with a checkbox whose state is saved as
 * neverShowRatingAgain. The positive button stores the checkbox choice and opens the store
 * listing. The negative button stores the current time under timeOfRating and then the checkbox
 * choice. Both write through Utils into the app-wide shared preferences.
 */
package com.ali.nooreddine.videodownloader.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.agapps.videodownloader.R;

public class RateTheApp extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String msg = getString(R.string.rate_app_msg, getString(R.string.app_name));
        String title = getString(R.string.app_name);

        // Inflated with a null parent because AlertDialog attaches the view itself through
        // setView.
        View content_Rate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rate_app, null);
        final CheckBox rate_CheckBox = content_Rate.findViewById(R.id.rate_check);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setView(content_Rate)
                .setPositiveButton(getString(R.string.rate_app), (dialog, which) -> {
                    // isAdded guards dismiss, which needs the fragment to still be attached.
                    if (isAdded()) {
                        dismiss();
                    }
                    // The activity supplies the package name and PackageManager used below, so the
                    // preference write and the store launch are both skipped when it is gone.
                    if (getActivity() != null) {
                        if (rate_CheckBox.isChecked()) {
                            Utils.saveToSharedPreferencesBoolean("neverShowRatingAgain", true);
                        } else {
                            Utils.saveToSharedPreferencesBoolean("neverShowRatingAgain", false);
                        }
                        // A stored application_id overrides the running package name, so the store
                        // link can point at a different listing.
                        String applicationId = Utils.readFromSharedPreferencesString("application_id", getActivity().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dismiss), (dialog, which) -> {
                    // Only the dismiss path records a timestamp; the rate path does not.
                    Utils.saveToSharedPreferencesLong("timeOfRating", System.currentTimeMillis());


                    if (rate_CheckBox.isChecked()) {
                        Utils.saveToSharedPreferencesBoolean("neverShowRatingAgain", true);
                    } else {
                        Utils.saveToSharedPreferencesBoolean("neverShowRatingAgain", false);
                    }
                    try {
                        if (isAdded()) {
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
        return builder.create();
    }
}

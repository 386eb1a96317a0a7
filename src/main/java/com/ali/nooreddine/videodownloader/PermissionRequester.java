/*
 * Activity that asks the user for storage access for a caller and reports the outcome through a
 * static PermissionHandler callback before finishing. The permission name comes from the
 * "permissionToRequest" extra; only WRITE_EXTERNAL_STORAGE gets the prompt screen, and anything
 * else is denied at once. A per-permission preference flag records that Grant was pressed before.
 * When that flag is set and the system reports no rationale to show, Grant opens the app's
 * settings page instead of the system dialog, and onActivityResult re-checks the permission on
 * return.
 */
package com.ali.nooreddine.videodownloader;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.agapps.videodownloader.R;

public class PermissionRequester extends AppCompatActivity {

    private SharedPreferences preferences;
    private String permissionToRequest = "";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult decides by the grant results, not
     * by this code.
     */
    private final int PERMISSIONS_REQUEST_CODE = 0x13; //19
    /**
     * Request code for the settings round trip, matched in onActivityResult.
     */
    private final int REQUEST_PERMISSION_SETTING = 0x28; //40
    /**
     * Read from preferences in onCreate; true once Grant has been pressed in any earlier launch,
     * since the Grant handler writes it.
     */
    private boolean isPermissionShownBefore = false;
    /**
     * Static so a caller can register it before starting the activity; onDestroy clears it, so
     * each launch needs a fresh setCallback.
     */
    private static PermissionHandler callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_requester);
        preferences = getSharedPreferences("PERMISSIONS_PREFERENCES", MODE_PRIVATE);
        final Button btnGrant = findViewById(R.id.grant_btn);
        final Button btnDeny = findViewById(R.id.deny_btn);
        final ImageView permissionIconView = findViewById(R.id.permissionIconView);
        final TextView permissionName = findViewById(R.id.permissionName);
        final TextView permissionDescription = findViewById(R.id.permissionDescription);

        String permissionTitle = "";
        String permissionDesc = "";

        // A missing or empty extra leaves permissionToRequest as "", which matches no case below
        // and ends in denyAccess.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("permissionToRequest") != null
                && !TextUtils.isEmpty(getIntent().getExtras().getString("permissionToRequest"))) {
            permissionToRequest = getIntent().getExtras().getString("permissionToRequest");
        }
        // The preference key is the permission string itself, so each permission keeps its own
        // shown-before flag.
        isPermissionShownBefore = preferences.getBoolean(permissionToRequest, false);
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissionToRequest)) {
            permissionTitle = getString(R.string.storage_permission_name);
            permissionDesc = isPermissionShownBefore ? getString(R.string.desc_storage_disabled) : getString(R.string.desc_storage_not_determined);
            permissionName.setText(permissionTitle);
            permissionDescription.setText(permissionDesc);
            permissionIconView.setImageResource(R.drawable.ic_folder_black_36dp);
            btnDeny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    denyAccess();
                }
            });
            btnGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written with commit() before the request starts, so any later
                    // launch sees it as shown before.
                    preferences.edit().putBoolean(permissionToRequest, true).commit();
                    // Shown before but no rationale wanted means the system dialog would not
                    // appear again, so the user is sent to the app details screen instead.
                    if (isPermissionShownBefore && !ActivityCompat.shouldShowRequestPermissionRationale(PermissionRequester.this, permissionToRequest)) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    } else {
                        // Both write and read are requested, but only the first result, for write,
                        // decides the outcome.
                        ActivityCompat.requestPermissions(PermissionRequester.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
                    }
                }
            });
        } else {
            // Unsupported or missing permission: report denial and finish without showing the
            // prompt.
            denyAccess();
        }
    }

    public static void setCallback(PermissionHandler callback) {
        PermissionRequester.callback = callback;
    }

    private void grantAccess() {
        if (callback != null) {
            callback.onGranted();
        }
        finish();
    }

    private void denyAccess() {
        if (callback != null) {
            callback.onDenied();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity; this call also reports the denial to the
        // caller.
        denyAccess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty results array, which comes back when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grantAccess();
        } else {
            denyAccess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; the permission is queried directly because the settings
        // screen returns no grant result.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ContextCompat.checkSelfPermission(this, permissionToRequest) == PackageManager.PERMISSION_GRANTED) {
                grantAccess();
            } else {
                denyAccess();
            }
        }
    }
}

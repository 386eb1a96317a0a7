package com.ali.nooreddine.videodownloader.browse;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BrowseFragment extends BaseFragment implements BrowseView {

    /**
     * Empty public constructor, which the fragment framework needs to re-create the fragment.
     */
    public BrowseFragment(){}

    private EditText link_value;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.browse_view, container, false);

        RecyclerView browse_list = rootView.findViewById(R.id.browse_list);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        link_value = rootView.findViewById(R.id.link_value);
        // Right-to-left layouts get a mirrored back arrow.
        if (Utils.isRTL()) {
            toolbar.setNavigationIcon(R.drawable.ic_rtl_arrow_back_white_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        link_value.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String value = link_value.getText().toString();
                if (!value.contains("http")) {
                    value = String.format("http://%s", value);
                }
                // Input that fails the pattern is ignored and the keyboard stays open. Enter's
                // key-up is consumed too, but only its key-down opens the address.
                if (event.getAction() == KeyEvent.ACTION_DOWN && Patterns.WEB_URL.matcher(value).matches()) {
                    onItemClick(value, false);
                    Utils.hideSoftKeyboard(getActivity(), link_value);
                }
                return true;
            }
            // Keys other than Enter are not consumed, so typing works normally.
            return false;
        });
        String urlExtra = null;
        if (getArguments() != null) {
            urlExtra = getArguments().getString("urlExtra");
        }

        List<MethodModel> methodModels = new ArrayList<>();

        // The list order follows these checks; the YouTube entry is the only one that gets no
        // title.
        if (Utils.ytEnabled()) {
            MethodModel yt = new MethodModel();
            yt.setIcon(R.drawable.yt);
            yt.setUrl("https://www.youtube.com/");
            methodModels.add(yt);
        }

        if (Utils.fbEnabled()) {
            MethodModel fb = new MethodModel();
            fb.setTitle(getString(R.string.title_facebook));
            fb.setIcon(R.drawable.face);
            fb.setUrl("https://www.facebook.com/");
            methodModels.add(fb);
        }

        if (Utils.instaEnabled()) {
            MethodModel insta = new MethodModel();
            insta.setTitle(getString(R.string.title_instagram));
            insta.setIcon(R.drawable.ins);
            insta.setUrl("https://www.instagram.com/");
            methodModels.add(insta);
        }

        BrowseAdapter adapter = new BrowseAdapter(methodModels, this, getContext());
        browse_list.setAdapter(adapter);
        // Runs after the adapter is set, and replaces this fragment with the web view at once.
        if (urlExtra != null && !urlExtra.isEmpty()) {
            onItemClick(urlExtra, false);
        }

        return rootView;
    }

    @Override
    public void onItemClick(String url, boolean isOpenApp) {
        // Skips the action when the fragment is detached or its activity is finishing, because the
        // fragment manager and startActivity both need a live activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (isOpenApp) {
                launchApp(url);
            } else {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                BrowseWebView fragment = new BrowseWebView();
                Bundle bundle = new Bundle();
                bundle.putString("urlExtra", url);
                fragment.setArguments(bundle);
                // There is no addToBackStack call, so Back does not return to this fragment
                // through the fragment stack.
                manager.beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .commit();
            }
        }
    }

    /**
     * For app items, the url value is used as a package name.
     */
    private void launchApp(String packageName) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            PackageManager manager = getActivity().getPackageManager();
            // Returns null when the package is not installed or has no launcher activity.
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i != null) {
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }
    }
}

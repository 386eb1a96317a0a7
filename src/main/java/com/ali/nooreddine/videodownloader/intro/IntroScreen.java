/*
 * Lists the file names under assets/intro, sorts them and shows them one at a time in intro_image
 * through Utils.getImageFromAssets. shown counts the pictures already shown. The first call in
 * onCreateView and every tap on intro_next both go through showNext.
 */
package com.ali.nooreddine.videodownloader.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.io.IOException;
import java.util.Arrays;

/**
 * The tutorial: the pictures of assets/intro in name order, one per tap, closing after the last.
 */
public class IntroScreen extends DialogFragment {

    /**
     * Stays empty when the asset listing fails, so the first showNext closes the dialog at once.
     */
    private String[] pictures = new String[0];
    private int shown = 0;
    private ImageView introImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with no dialog frame, in the app theme.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_screen, container, false);
        introImage = view.findViewById(R.id.intro_image);
        try {
            pictures = requireActivity().getAssets().list("intro");
            // Sorted as strings, so the file names set the order: 1.png comes before 2.png, but
            // 10.png also comes before 2.png.
            Arrays.sort(pictures);
        } catch (IOException e) {
            e.printStackTrace();
        }
        view.findViewById(R.id.intro_next).setOnClickListener(v -> showNext());
        showNext();
        return view;
    }

    private void showNext() {
        // With three pictures, the fourth call finds shown == 3 and closes the dialog.
        if (shown < pictures.length) {
            introImage.setImageBitmap(Utils.getImageFromAssets(pictures[shown++], requireActivity()));
        } else {
            dismissAllowingStateLoss();
        }
    }
}

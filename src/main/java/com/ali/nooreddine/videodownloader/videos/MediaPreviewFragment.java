/*
 * Plays one video file in the app in a VideoView with an attached MediaController. The path comes
 * in through setArguments under the key mediaUriExtra. It names the toolbar and is parsed into the
 * VideoView's URI, and playback is requested as soon as the view is built. setUserVisibleHint
 * later pauses or resumes that same VideoView when the fragment's visibility to the user changes.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.utils.Utils;

public class MediaPreviewFragment extends BaseFragment {
    private String mediaUri;
    private VideoView video_view;

    boolean isVisibleToUser = false;

    public MediaPreviewFragment() {
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);

        // args must not be null, since getString is called on it directly; the shown caller sets
        // the path here before it commits the fragment.
        mediaUri = args.getString("mediaUriExtra");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_preview, container, false);

        video_view = view.findViewById(R.id.video_view);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        if (Utils.isRTL()) {
            toolbar.setNavigationIcon(R.drawable.ic_rtl_arrow_back_white_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }

        String title = getString(R.string.app_name);
        // The toolbar shows the last path segment, e.g. /storage/movies/clip.mp4 shows clip.mp4;
        // without a / it keeps the app name.
        if (mediaUri != null && mediaUri.contains("/")) {
            try {
                title = mediaUri.substring(mediaUri.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        if (getContext() != null) {
            MediaController mediaController = new MediaController(getContext());
            // The controller drives the VideoView directly, because VideoView itself implements
            // MediaController.MediaPlayerControl.
            mediaController.setMediaPlayer(video_view);

            video_view.setMediaController(mediaController);
            video_view.setVideoURI(Uri.parse(mediaUri));
            // Calling start() before the video is prepared is allowed; VideoView records the
            // request and begins playback once preparation completes.
            video_view.start();

            video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            video_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        Analytics.sendEvent(getContext(), "play_video_from_preview");

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        // isVisible() is true only when the fragment is added with its view attached and shown, so
        // video_view is never touched before onCreateView has assigned it.
        if (isVisible()) {
            if (!isVisibleToUser) {
                video_view.pause();
            }

            if (isVisibleToUser) {
                video_view.start();
            }
        }
    }
}

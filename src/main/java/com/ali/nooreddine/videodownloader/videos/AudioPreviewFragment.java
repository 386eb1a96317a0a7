/*
 * Plays one local audio file in the app with a MediaPlayer driven by a system MediaController. The
 * path arrives through setArguments under the key mediaUriExtra. onCreateView uses it both for the
 * toolbar title and as the player's data source, then prepares and starts playback at once. Once
 * the player is ready, onPrepared gives the controller this fragment as its MediaPlayerControl, so
 * controller buttons reach the shared player through the delegating methods. onStop pauses that
 * player and onDestroyView releases it.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.io.IOException;

public class AudioPreviewFragment extends BaseFragment implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
    private String mediaUri;
    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private ConstraintLayout viewCont;
    private ImageView musicIcon;
    /**
     * Bound to the looper of the thread that builds the fragment; onPrepared uses it to defer
     * showing the controller.
     */
    private Handler handler;

    public AudioPreviewFragment() {
        handler = new Handler();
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
        View view = inflater.inflate(R.layout.audio_preview, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        musicIcon = view.findViewById(R.id.audio_img);
        viewCont = view.findViewById(R.id.container);

        if (Utils.isRTL()) {
            toolbar.setNavigationIcon(R.drawable.ic_rtl_arrow_back_white_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }

        String title = getString(R.string.app_name);
        // The title is the last path segment, e.g. /storage/music/song.mp3 gives song.mp3; a path
        // ending in / gives an empty title, and one without / keeps the app name.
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

        // Without a context no player or controller is made, and both fields stay null for the
        // later lifecycle and control methods.
        if (getContext() != null) {
            mediaPlayer = new MediaPlayer();
            // The listener is set before prepare() so it is in place when the player reports it is
            // ready.
            mediaPlayer.setOnPreparedListener(this);

            mediaController = new MediaController(getContext());

            try {
                mediaPlayer.setDataSource(mediaUri);
                // prepare() blocks until the file is ready; if setDataSource or prepare throws
                // IOException, start is skipped and nothing plays.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Sent on every view creation, whether or not the player was set up.
        Analytics.sendEvent(getContext(), "play_video_from_preview");

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // The controller is hidden and the player paused; the user resumes it with the
            // controller on return. Errors are swallowed because either field may be null here.
            mediaController.hide();

            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The player is released only with the view, so the controller never calls a released one.
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The controller calls these delegating methods, and each one acts on the player created in
     * onCreateView.
     */
    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reporting 0 gives the controller's seek bar no secondary progress.
        return 0;
    }

    @Override
    public boolean canPause() {
        // Returning true here and from the two seek checks keeps the pause, rewind and
        // fast-forward buttons enabled on the controller.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Wiring the controller here rather than in onCreateView means its buttons act only on a
        // prepared player; viewCont is the view the controller is anchored to.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(viewCont);
        // The controller hides itself after a few seconds; a tap on the screen shows it again.
        viewCont.setOnClickListener(v -> mediaController.show());

        // Posting defers enabling and showing the controller to a later pass of the handler's
        // looper, after onPrepared has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mediaController.setEnabled(true);
                mediaController.show();
            }
        });
    }
}

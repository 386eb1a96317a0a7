/*
 * Shows downloaded videos or audio files in one list and acts on them. onCreate builds the
 * presenter and three lists. Once storage permission is granted, the presenter is asked to fetch
 * media and answers through setVideos, which refills allVideos and allAudio. displayedFiles is the
 * one list the adapter reads, so every view change clears it, refills it from the source list
 * picked by the audio toggle and notifies the adapter. Play requests try an outside app first and
 * fall back to an in-app preview fragment; deletion removes the file, its media store row on
 * success, and its list entries.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.PermissionHandler;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideosFragment extends BaseFragment implements VideosView {
    private VideosPresenter presenter;

    private RecyclerView videos_list;
    /**
     * Full results of the last fetch; displayedFiles copies the contents of one of these two
     * lists.
     */
    private ArrayList<MediaModel> allVideos;
    private ArrayList<MediaModel> allAudio;
    /**
     * Handed to the adapter once and never reassigned, so it must be changed in place with clear
     * and addAll, never replaced.
     */
    private ArrayList<MediaModel> displayedFiles;
    private VideosAdapter adapter;
    private ImageView empty_view_image;
    private TextView empty_view_text;
    private RadioButton videos_btn;
    private RadioButton audio_btn;

    /**
     * True while audio_btn is checked; decides which list setVideos shows and which message the
     * empty view uses.
     */
    private boolean audioSelected = false;

    public VideosFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VideosPresenter(this, getContext());
        // The lists are created here, before onCreateView, because the adapter and the toggle
        // listener built there capture them.
        allVideos = new ArrayList<>();
        allAudio = new ArrayList<>();
        displayedFiles = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos_view, container, false);

        videos_list = view.findViewById(R.id.videos_list);
        empty_view_image = view.findViewById(R.id.empty_view_image);
        empty_view_text = view.findViewById(R.id.empty_view_text);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        if (Utils.isRTL()) {
            toolbar.setNavigationIcon(R.drawable.ic_rtl_arrow_back_white_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }

        videos_btn = view.findViewById(R.id.videos_btn);
        audio_btn = view.findViewById(R.id.audio_btn);

        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // Only audio_btn has a listener: checked shows allAudio, unchecked shows allVideos.
        // audioSelected is updated before showEmptyView so the matching empty message is chosen.
        audio_btn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            displayedFiles.clear();
            if (isChecked) {
                audioSelected = true;
                displayedFiles.addAll(allAudio);
            } else {
                audioSelected = false;
                displayedFiles.addAll(allVideos);
            }

            adapter.notifyDataSetChanged();

            if (displayedFiles.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        videos_list.setLayoutManager(linearLayoutManager);
        if (getContext() != null) {
            videos_list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        adapter = new VideosAdapter(displayedFiles, this, getContext());
        videos_list.setAdapter(adapter);

        // Without write access to storage the host activity is finished; with it the first fetch
        // starts.
        Utils.checkPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionHandler() {
            @Override
            public void onGranted() {
                fetchMediaFiles();
            }

            @Override
            public void onDenied() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows from the current lists when the fragment comes back, without fetching
        // again.
        adapter.notifyDataSetChanged();
    }

    public void fetchMediaFiles() {
        presenter.fetchAllVideosAndAudios();
    }

    /**
     * The presenter calls this with fresh results. Both source lists are replaced in place, then
     * displayedFiles is rebuilt for the current toggle. For example, with audioSelected false, 3
     * videos and 0 audio files show three video rows, while 0 videos shows the no-videos message.
     */
    @Override
    public void setVideos(ArrayList<MediaModel> videos, ArrayList<MediaModel> audio) {
        this.allAudio.clear();
        this.allAudio.addAll(audio);

        this.allVideos.clear();
        this.allVideos.addAll(videos);

        displayedFiles.clear();

        if (audioSelected) {
            if (allAudio.size() > 0) {
                hideEmptyView();

                displayedFiles.addAll(allAudio);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyView();
            }
        } else {
            if (allVideos.size() > 0) {
                hideEmptyView();

                displayedFiles.addAll(allVideos);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public void playVideo(String path) {
        if (getContext() != null) {
            try {
                File videoFile = new File(path);
                // The file is exposed as a content URI under this FileProvider authority, and the
                // grant flags let the receiving app open it.
                Uri videoUri = FileProvider.getUriForFile(getContext(),
                        "com.agapps.videodownloader.provider", videoFile);

                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                videoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                videoIntent.setDataAndType(videoUri, getMimeType(path));

                startActivity(videoIntent);

                Analytics.sendEvent(getContext(), "play_video");
            } catch (Exception e) {
                e.printStackTrace();

                // Retry with a generic video type, then fall back to the in-app preview
                try {
                    File videoFile = new File(path);
                    Uri videoUri = FileProvider.getUriForFile(getContext(),
                            "com.agapps.videodownloader.provider", videoFile);

                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    videoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    videoIntent.setDataAndType(videoUri, "video/*");

                    startActivity(videoIntent);

                    Analytics.sendEvent(getContext(), "play_video");
                } catch (Exception ex) {
                    ex.printStackTrace();

                    // Last resort: the preview fragment replaces what is in frame_container, with
                    // the path passed under mediaUriExtra.
                    MediaPreviewFragment mediaPreviewFragment = new MediaPreviewFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("mediaUriExtra", path);

                    mediaPreviewFragment.setArguments(bundle);

                    // Skipped when the activity is absent or finishing, so no transaction is
                    // started on an activity that is going away.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, mediaPreviewFragment, "mediaPreviewTag").commit();
                    }
                }
            }
        }
    }

    @Override
    public void playAudio(String path) {
        if (getContext() != null) {
            try {
                File audioFile = new File(path);
                Uri audioUri = FileProvider.getUriForFile(getContext(),
                        "com.agapps.videodownloader.provider", audioFile);

                Intent audioIntent = new Intent(Intent.ACTION_VIEW);
                audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                audioIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                audioIntent.setDataAndType(audioUri, getMimeType(path));

                startActivity(audioIntent);

                Analytics.sendEvent(getContext(), "play_audio");
            } catch (Exception e) {
                e.printStackTrace();

                // Retry with a generic audio type, then fall back to the in-app preview
                try {
                    File audioFile = new File(path);
                    Uri audioUri = FileProvider.getUriForFile(getContext(),
                            "com.agapps.videodownloader.provider", audioFile);

                    Intent audioIntent = new Intent(Intent.ACTION_VIEW);
                    audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    audioIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    audioIntent.setDataAndType(audioUri, "audio/*");

                    startActivity(audioIntent);

                    Analytics.sendEvent(getContext(), "play_audio");
                } catch (Exception ex) {
                    ex.printStackTrace();

                    AudioPreviewFragment audioPreviewFragment = new AudioPreviewFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("mediaUriExtra", path);

                    audioPreviewFragment.setArguments(bundle);

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, audioPreviewFragment, "mediaPreviewTag").commit();
                    }
                }
            }
        }
    }

    /**
     * Maps the path's extension to a MIME type, e.g. /dl/clip.mp4 gives mp4 and then video/mp4; an
     * extension that MimeTypeMap does not know gives null, which becomes the intent's type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    public void shareVideo(MediaModel mediaModel) {
        if (getContext() != null) {
            File videoFile = new File(mediaModel.getPath());
            Uri videoUri = FileProvider.getUriForFile(getContext(),
                    "com.agapps.videodownloader.provider", videoFile);

            Intent videoIntent = new Intent(Intent.ACTION_SEND);
            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            videoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            videoIntent.setType("*/*");
            videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

            startActivity(Intent.createChooser(videoIntent, getString(R.string.share_video)));

            Analytics.sendEvent(getContext(), "share_video");

            showInterstitialAds();
        }
    }

    @Override
    public void deleteVideo(final MediaModel mediaModel) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.delete_video_message, mediaModel.getName()));
            builder.setPositiveButton(getString(R.string.delete_action),
                    (dialogInterface, i) -> {
                        // Deletion is tried up to three ways, each only while the file still
                        // exists: the path as given, its canonical form, then Context.deleteFile
                        // on the bare name, which looks in the app's private files directory.
                        // success holds the result of the last attempt made.
                        File fdelete = new File(mediaModel.getPath());
                        boolean success = fdelete.delete();

                        if (fdelete.exists()) {
                            try {
                                success = fdelete.getCanonicalFile().delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (fdelete.exists()) {
                                if (getContext() != null) {
                                    success = getContext().deleteFile(fdelete.getName());
                                }
                            }
                        }

                        // On success, the media store row whose DATA column equals the path is
                        // also removed, so media queries stop returning the file; the model's type
                        // picks the audio or video table.
                        if (getContext() != null) {
                            if (success) {
                                if (mediaModel.isAudio()) {
                                    getContext().getContentResolver().delete(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Audio.Media.DATA + "=?",
                                            new String[]{mediaModel.getPath()}
                                    );
                                } else {
                                    getContext().getContentResolver().delete(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Video.Media.DATA + "=?",
                                            new String[]{mediaModel.getPath()}
                                    );
                                }
                            }
                        }

                        // The model leaves its source list and displayedFiles whether or not
                        // deletion succeeded; List.remove drops the first element equal to it.
                        if (mediaModel.isAudio()) {
                            allAudio.remove(mediaModel);
                        } else {
                            allVideos.remove(mediaModel);
                        }

                        displayedFiles.remove(mediaModel);
                        adapter.notifyDataSetChanged();

                        // The empty view is checked again because this delete may have removed the
                        // last shown row.
                        if (displayedFiles.size() == 0) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                        }

                        Analytics.sendEvent(getContext(), "delete_video");

                        dialogInterface.dismiss();
                    });
            builder.setNegativeButton(getString(R.string.cancel_action),
                    (dialogInterface, i) -> dialogInterface.dismiss());
            builder.show();
        }
    }

    public void showEmptyView() {
        videos_list.setVisibility(View.GONE);
        empty_view_image.setVisibility(View.VISIBLE);
        empty_view_text.setVisibility(View.VISIBLE);

        if (audioSelected) {
            empty_view_text.setText(R.string.no_audio);
        } else {
            empty_view_text.setText(R.string.no_videos);
        }
    }

    /**
     * Reverses showEmptyView; every refill of displayedFiles ends in a call to one of these two
     * methods.
     */
    public void hideEmptyView() {
        empty_view_image.setVisibility(View.GONE);
        empty_view_text.setVisibility(View.GONE);
        videos_list.setVisibility(View.VISIBLE);
    }
}

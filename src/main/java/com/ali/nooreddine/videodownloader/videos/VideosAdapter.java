/*
 * Binds MediaModel rows into a RecyclerView and turns row taps and menu picks into calls on a
 * VideosView. The list it holds is the one its owner passes in, so the owner changes rows by
 * editing that list and calling notifyDataSetChanged. Each bind sets the name, a thumbnail, an
 * optional date and a duration. It then attaches new listeners that capture the bound model. A tap
 * plays the file by its type, and the options popup sends share and delete through
 * ProductMenuItemClickListener.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {
    /**
     * Kept as the caller's own list, so getItemCount and onBindViewHolder always read its current
     * contents.
     */
    private ArrayList<MediaModel> allVideos;
    private VideosView view;
    private Context context;

    public VideosAdapter(ArrayList<MediaModel> allVideos, VideosView view, Context context) {
        this.allVideos = allVideos;
        this.view = view;
        this.context = context;
    }

    @NonNull
    @Override
    public VideosAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_view, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MediaModel model = this.allVideos.get(position);

        // A null entry leaves the holder's views and listeners as they were.
        if (model != null) {
            holder.name.setText(model.getName());
            if (model.isAudio()) {
                // Audio rows get a fixed music icon; video rows get a frame that Glide loads from
                // the file path, with the launcher icon shown until it arrives.
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_music));
            } else {
                Glide.with(context).load(model.getFile().getAbsolutePath()).placeholder(R.mipmap.ic_launcher).crossFade().into(holder.thumbnail);
            }

            if (model.getDateTaken() > 0) {
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(Utils.getDate(model.getDateTaken()));
            } else {
                // INVISIBLE rather than GONE keeps the date's space in the row; a date of 0 or
                // below counts as unknown.
                holder.date.setVisibility(View.INVISIBLE);
            }

            holder.duration.setText(Utils.getReadableDuration(model.getDuration()));

            // Listeners are replaced on every bind, so a recycled holder always acts on the model
            // it now shows.
            holder.view.setOnClickListener(view -> {
                if (model.isAudio()) {
                    VideosAdapter.this.view.playAudio(model.getPath());
                } else {
                    VideosAdapter.this.view.playVideo(model.getPath());
                }
            });

            holder.options.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();

                menuInflater.inflate(R.menu.video_options, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new ProductMenuItemClickListener(model));
                popupMenu.show();
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.allVideos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView options;
        private ImageView thumbnail;
        private TextView name;
        private TextView date;
        private TextView duration;

        ViewHolder(View view, final int type) {
            super(view);
            this.view = view;
            this.options = view.findViewById(R.id.options);
            this.thumbnail = view.findViewById(R.id.thumb);
            this.name = view.findViewById(R.id.name);
            this.date = view.findViewById(R.id.date);
            this.duration = view.findViewById(R.id.duration);
        }
    }

    private class ProductMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        MediaModel mediaModel;

        ProductMenuItemClickListener(MediaModel mediaModel) {
            this.mediaModel = mediaModel;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Both handled ids return true to consume the click, even when share is skipped; any
            // other item returns false.
            switch (item.getItemId()) {
                case R.id.share:
                    // Share needs a path containing a dot, e.g. /dl/clip.mp4 passes and /dl/clip
                    // does not.
                    if (mediaModel != null && mediaModel.getPath() != null && mediaModel.getPath().contains(".")) {
                        VideosAdapter.this.view.shareVideo(mediaModel);
                    }
                    return true;
                case R.id.delete:
                    VideosAdapter.this.view.deleteVideo(mediaModel);
                    return true;
            }
            return false;
        }
    }
}

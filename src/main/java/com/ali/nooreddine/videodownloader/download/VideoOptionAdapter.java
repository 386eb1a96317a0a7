/*
 * Backs the quality list with the given VideoQuality list, which it reads by position; each row
 * shows getSelectionTitle in quality_title.
 */
package com.ali.nooreddine.videodownloader.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.model.VideoQuality;

import java.util.List;

/**
 * One row per quality in the quality dialog. A tap hands that quality to the callback.
 */
public class VideoOptionAdapter extends RecyclerView.Adapter<VideoOptionAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept as passed, not copied, so a change to the caller's list shows up in getItemCount and
     * binding.
     */
    private List<VideoQuality> videoQualities;
    private SelectCallback callback;

    public VideoOptionAdapter(Context context, List<VideoQuality> videoQualities, SelectCallback callback) {
        this.context = context;
        this.videoQualities = videoQualities;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoQuality videoQuality = videoQualities.get(position);
        holder.quality_title.setText(videoQuality.getSelectionTitle());
        // A new listener is set on each bind and captures the row's current quality, so a recycled
        // row reports the quality it now shows.
        holder.itemView.setOnClickListener(v -> callback.onVideoSelect(videoQuality));
    }

    @Override
    public int getItemCount() {
        return videoQualities.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView quality_title;

        ViewHolder(View itemView) {
            super(itemView);
            quality_title = itemView.findViewById(R.id.quality_title);
        }
    }
}

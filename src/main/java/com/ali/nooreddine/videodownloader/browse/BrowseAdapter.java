/*
 * RecyclerView adapter that shows one icon per MethodModel shortcut. Tapping a row passes that
 * model's URL and open-app flag to the BrowseView, which either launches an app or loads the page.
 * The list is stored by reference, so any later change to it only shows after a notify call.
 */
package com.ali.nooreddine.videodownloader.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;

import java.util.List;

public class BrowseAdapter extends RecyclerView.Adapter<BrowseAdapter.ViewHolder> {

    private List<MethodModel> methodModels;
    private Context context;
    private BrowseView view;

    public BrowseAdapter(List<MethodModel> methodModels, BrowseView view, Context context) {
        this.methodModels = methodModels;
        this.view = view;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.browse_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MethodModel methodModel = methodModels.get(position);
        // A null entry still takes a row, but a recycled holder then keeps the icon and click
        // listener from its previous item.
        if (methodModel != null) {
            holder.browse_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // getIcon must be a valid drawable resource id, or the drawable lookup fails.
            holder.browse_icon.setImageDrawable(ContextCompat.getDrawable(context, methodModel.getIcon()));
            // Setting a new listener on every bind replaces the previous item's listener on a
            // recycled holder.
            holder.itemView.setOnClickListener(v -> view.onItemClick(methodModel.getUrl(), methodModel.isOpenApp()));
        }
    }

    @Override
    public int getItemCount() {
        return methodModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView browse_icon;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            browse_icon = itemView.findViewById(R.id.browse_icon);
        }
    }
}

/*
 * Binds a flat list of page items to horizontal strip cells. Each cell has an image loaded through
 * Glide, plus a title and description shown only when their text passes the validity check. The
 * context Glide needs is captured when a view holder is created, which RecyclerView does before
 * any bind of that holder. Tapping a cell passes its bound position and item to the callback,
 * which the page browser uses to close itself.
 */
package com.sollario.feedapp.pageBrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sollario.feedapp.R;
import com.sollario.feedapp.pageBrowser.PageBrowserFragment.PagePickerData;
import com.sollario.feedapp.utils.Utils;

import java.util.List;

public class PageBrowserRecyclerAdapter  extends RecyclerView.Adapter<PageBrowserRecyclerAdapter.PageBrowserItemView> {

    private List<PagePickerData> data;
    private PageBrowserFragment.PageBrowserCallback callback;
    private Context context;

    public PageBrowserRecyclerAdapter(List<PagePickerData> data, PageBrowserFragment.PageBrowserCallback callback){
        this.data = data;
        this.callback = callback;
    }

    @NonNull
    @Override
    public PageBrowserItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved so onBindViewHolder can hand it to Glide.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_browser_item_view, parent, false);
        return new PageBrowserItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageBrowserItemView holder, int position) {
        PagePickerData item = data.get(position);

        // Image View
        Glide.with(context)
                .load(item.imageUrl)
                .into(holder.imageView);

        // Title TextView
        populateTextView(holder.titleTextView, item.title);

        // Description TextView
        populateTextView(holder.descriptionTextView, item.description);

        // The listener captures the position and item given at bind time; rebinding the holder
        // replaces it with the new position and item.
        holder.itemView.setOnClickListener(view -> {
            callback.onItemClicked(position, item);
        });
    }

    private void populateTextView(TextView textView, String text) {
        // Hiding first matters for recycled holders: a cell whose new text fails the check would
        // otherwise keep showing the previous item's text.
        textView.setVisibility(View.GONE);
        if(Utils.isStringValid(text)){
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class PageBrowserItemView extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleTextView;
        TextView descriptionTextView;

        public PageBrowserItemView(@NonNull View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused across binds.
            imageView = itemView.findViewById(R.id.image_view);
            titleTextView = itemView.findViewById(R.id.title);
            descriptionTextView = itemView.findViewById(R.id.description);
        }
    }
}

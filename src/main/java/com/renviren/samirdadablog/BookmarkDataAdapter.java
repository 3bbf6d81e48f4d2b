/*
 * Shows bookmarked posts as a list of thumbnail and title rows, and opens a post when its row is
 * tapped. It works on three lists that the caller passes in and keeps: image URLs, titles and post
 * ids, matched by index. onBindViewHolder starts a DynamicList task to load each row's image in
 * the background. It renders the title as HTML. removeItem drops one index from all three lists,
 * so they keep the same length that getItemCount relies on.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class BookmarkDataAdapter extends RecyclerView.Adapter<BookmarkDataAdapter.MasonryView> {
    private Context context;
    /**
     * Shared with the creating activity, not copied, so a removal here is seen there too; entry i
     * of each list belongs to the same post.
     */
    ArrayList<String> strImgUrl, strPostTitle, strPost_id;
    RecyclerView mRecyclerView;
    int mPageNo;

    public BookmarkDataAdapter(Context context, ArrayList<String> strImgUrl, ArrayList<String> strPostTitle,ArrayList<String> strPost_id,RecyclerView recyclerView) {
        this.context = context;
        this.strImgUrl = strImgUrl;
        this.strPostTitle = strPostTitle;
        this.strPost_id = strPost_id;
        this.mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public MasonryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmarked_item_list, parent, false);
        final MasonryView holder = new MasonryView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getChildAdapterPosition returns NO_POSITION (-1) for a row with no current
                // position, such as one being removed, so the bounds check skips such taps.
                int position = mRecyclerView.getChildAdapterPosition(view);
                if (position >= 0 && position< getItemCount()) {
                    Intent intentPost = new Intent(context, Webview_post.class);
                    intentPost.putExtra("postId", strPost_id.get(position));
                    // Extras read by Webview_post: the post id as a String, and a flag that marks
                    // the launch as coming from the bookmark list.
                    intentPost.putExtra("frombokkmark", true);
                    context.startActivity(intentPost);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MasonryView holder, int position) {
        holder.imageView.setId(position);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.textView.setId(position);

        // A new background task per bind, so a recycled row can start a second load while an
        // earlier one for the same ImageView is still running.
        DynamicList dynamicList = new DynamicList(context);
        dynamicList.execute(holder.imageView, strImgUrl.get(position));

        // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textView.setText(Html.fromHtml(strPostTitle.get(position), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.textView.setText(Html.fromHtml(strPostTitle.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        // Only the image list is counted, so all three lists must stay the same length.
        return strImgUrl.size();
    }

    public void removeItem(int position) {
        strImgUrl.remove(position);
        strPostTitle.remove(position);
        strPost_id.remove(position);
        notifyItemRemoved(position);
        // Marks the rows from the removed index onward as changed, so the rows that moved up
        // rebind and their click lookups see their new index.
        notifyItemRangeChanged(position, strImgUrl.size());
    }

    //view holder class
    class MasonryView extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        /**
         * Finds the thumbnail and title views once per holder, so binding doesn't search the
         * layout again.
         */
        public MasonryView(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageViewBookmark);
            textView = (TextView)itemView.findViewById(R.id.id_post_title);
        }
    }


}

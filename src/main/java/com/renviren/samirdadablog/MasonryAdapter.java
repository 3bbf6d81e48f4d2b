/*
 * Binds posts to a RecyclerView laid out by a StaggeredGridLayoutManager. Three parallel lists
 * hold each row's image URL, title and post id, all indexed by adapter position, and getItemCount
 * is taken from the image list. Each bound row gets its title rendered from HTML and its image
 * loaded through a DynamicList task. Tapping a row opens Webview_post with that row's post id.
 * GetImagesForView is an AsyncTask that downloads one image over HTTP and falls back to a default
 * thumbnail.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {
    private Context context;
    ArrayList<String> strImgUrl;
    ArrayList<String> strPostTitle;
    ArrayList<String> strPost_id;
    int mPageNo;
    RecyclerView mRecyclerView;
    /**
     * The lists are kept by reference, not copied. strPostTitle and strPost_id must be at least as
     * long as strImgUrl, or binding and clicks index out of range.
     */
    public MasonryAdapter(Context context, ArrayList<String> arrImgUrl,ArrayList<String>arrPost_title,ArrayList<String>arrPost_id,int iPageNo,RecyclerView recyclerView) {
        this.context=context;
        this.strImgUrl=arrImgUrl;
        this.strPostTitle=arrPost_title;
        this.strPost_id=arrPost_id;
        this.mPageNo=iPageNo;
        this.mRecyclerView=recyclerView;
    }
    @NonNull
    @Override
    public MasonryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        final MasonryView mv= new MasonryView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up from the RecyclerView when the tap happens, since the
                // holder's row can change after creation. The range check drops
                // RecyclerView.NO_POSITION (-1), which is returned for a view no longer tied to an
                // item.
                int itemPosition = mRecyclerView.getChildAdapterPosition(v);
                if(itemPosition >=0 &&  itemPosition<getItemCount()) {
                    Intent intent = new Intent(context, Webview_post.class);
                    intent.putExtra("postId", strPost_id.get(itemPosition));
                    context.startActivity(intent);
                }
            }
        });
        return mv;
    }

    @Override
    public void onBindViewHolder(@NonNull MasonryView holder, int position) {
        // The first item of page 1, or every item when there is one column, spans the full width.
        // Otherwise the width is computed from Home's values: with Home.wt 360, Home.iColumnNum 2
        // and Home.dp 2.0, the width is ((360/2)-18)*2 = 324.
        if ((position == 0 && mPageNo == 1) || (Home.iColumnNum==1) ) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }else {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.width =  (int)(((Home.wt/Home.iColumnNum)-18)*Home.dp);
        }
        holder.imageView.setId(position);
        holder.textView.setId(position);
        new DynamicList(context).execute(holder.imageView,strImgUrl.get(position));
        String html =strPostTitle.get(position);
        holder.textView.setText(Html.fromHtml(html));
    }

    @Override
    public int getItemCount() {
        return strImgUrl.size();
    }


    class MasonryView extends RecyclerView.ViewHolder{
        TextView textView;
        ImageView imageView;
        public MasonryView(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.img);
            textView = (TextView)itemView.findViewById(R.id.img_name);

        }

    }
    public class GetImagesForView extends AsyncTask<Object , String, Bitmap> {
        ImageView imageView = null;
        Bitmap bitmap = null;
        String strUrl;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Object... request) {
            if (!isCancelled()) {
                try {
                    imageView = (ImageView) request[0];

                    strUrl = (String) request[1];
                    // An empty URL skips the download and leaves bitmap null, so onPostExecute
                    // shows the default thumbnail.
                    if(!strUrl.equals("")) {
                        // URLEncoder escapes everything, so the reserved characters are turned
                        // back and '+' (its code for a space) becomes %20. For example, a path
                        // ending 'a b.jpg' ends up as 'a%20b.jpg', while a literal '+' stays as
                        // %2B.
                        String encUrl = URLEncoder.encode(strUrl, "utf-8");
                        encUrl = encUrl.replace("%3A", ":");
                        encUrl = encUrl.replace("%2F", "/");
                        encUrl = encUrl.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%").replace("+", "%20");


                        URL url = new URL(encUrl);

                        HttpURLConnection con = (HttpURLConnection) url.openConnection();

                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(con.getInputStream()));
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap bm) {

            // This runs on the main thread, so the ImageView is set here. The check reads the
            // field bitmap, which holds the same value as bm.
            if (strUrl.equals("") || bitmap==null) {
                imageView.setImageResource(R.drawable.default_thumb);
            } else {
                imageView.setImageBitmap(bm);
            }

        }
    }
}

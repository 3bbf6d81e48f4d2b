/*
 * Lists the posts bookmarked in the local database and deletes one when its row is swiped left or
 * right. onCreate reads ids, titles and image URLs into three lists matched by index, and
 * initViews gives those same list objects to BookmarkDataAdapter. initSwipe then attaches an
 * ItemTouchHelper. On a swipe, the database row is deleted first, then adapter.removeItem shrinks
 * the shared lists. While the row slides, onChildDraw paints a colored strip and a delete icon
 * behind it.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class BookmarkedPost extends AppCompatActivity {

    BlogDataBase blogDb;
    int iColumnNum;
    String strPageNum;
    private Context context;
    /**
     * Filled once in onCreate and afterwards changed only through adapter.removeItem, which keeps
     * the three lists aligned.
     */
    private ArrayList<String> strImageUrlArray;
    private ArrayList<String> strPostTitleArray;
    private ArrayList<String> strPost_id;


    private BookmarkDataAdapter adapter;
    RecyclerView recyclerView;
    private View view;
    private boolean add = false;
    /**
     * One Paint reused by every onChildDraw call; only its color changes between swipe directions.
     */
    private Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmarked_post);

        context = this;

        blogDb = new BlogDataBase(context);

        strImageUrlArray = new ArrayList<String>();
        strPostTitleArray = new ArrayList<String>();
        strPost_id = new ArrayList<String>();

        // The database call takes the lists in the order ids, titles, image URLs, while the
        // adapter below takes image URLs, titles, ids; swapping them would mix up the rows.
        blogDb.getBookmarkPostData("Bookmark_Post",strPost_id,strPostTitleArray,strImageUrlArray);

        initViews();

    }

    private void initViews() {

        recyclerView = (RecyclerView)findViewById(R.id.card_recycler_view);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);




        // Receives the same list instances, so deletions made through the adapter also change this
        // activity's fields.
        adapter = new BookmarkDataAdapter(context, strImageUrlArray,strPostTitleArray,strPost_id,recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        initSwipe();

    }

    private void initSwipe(){
        // A drag flag of 0 disables dragging; both horizontal directions count as a swipe.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Read before any removal, because removeItem shifts every later index down by
                // one.
                int position = viewHolder.getAdapterPosition();

                if (direction == ItemTouchHelper.RIGHT){

                    // The id must be read before removeItem, or get(position) would return the
                    // next post's id or go past the end of the list.
                    blogDb.deleteBookmarkedPost(strPost_id.get(position));
                    adapter.removeItem(position);

                }else if (direction == ItemTouchHelper.LEFT){

                    blogDb.deleteBookmarkedPost(strPost_id.get(position));
                    adapter.removeItem(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Drag and idle states draw nothing extra.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    View itemView = viewHolder.itemView;
                    // The icon side is one third of the row height. For a 300 px row, width is
                    // 100, so the icon is a 100 by 100 square inset 100 px from the top, bottom
                    // and leading edge.
                    float height = (float) itemView.getBottom() - (float)itemView.getTop();
                    float width = height / 3;

                    if(dX > 0){ //Swipe Right

                        paint.setColor(Color.parseColor("#388E3C"));
                        // dX is positive here, so the strip runs from the row's left edge to x =
                        // dX.
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_delete_sweep_white_24dp);
                        RectF iconRect = new RectF(itemView.getLeft() + width, itemView.getTop()+width, itemView.getLeft()+2*width, itemView.getBottom()-width);
                        c.drawBitmap(bm,null,iconRect,paint);

                    }
                    else {  //Swipe Left

                        paint.setColor(Color.parseColor("#D32F2F"));
                        // dX is negative on a left swipe, so getRight() + dX lies left of the
                        // right edge; for example, a right edge of 1080 and a dX of -200 give a
                        // strip from 880 to 1080.
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_delete_sweep_white_24dp);
                        RectF iconRect = new RectF(itemView.getRight() -2*width, itemView.getTop()+width, itemView.getRight()-width, itemView.getBottom()-width);
                        c.drawBitmap(bm,null,iconRect,paint);
                    }

                }
                // Called after the background is painted, so the default drawing of the moving row
                // appears on top of it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void removeView()
    {
        if ( view.getParent() != null )
            ((ViewGroup)view.getParent()).removeView(view);
    }



}

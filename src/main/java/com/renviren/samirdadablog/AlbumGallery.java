/*
 * Shows one page of up to 25 photos from an album as a grid of thumbnails, fetched in the
 * background by GrabURL from a paged Graph API photos endpoint using before/after cursors.
 * onCreate reads the album id, name and count from the intent extras and starts the first page;
 * next and previous cancel any running fetch, clear the grid and request the adjacent page.
 * GrabURL fills arrImgUrl and arrPhotoId off the UI thread, then onPostExecute builds rows of
 * ImageViews whose ids are their indices and hands each one, with arrImagePath, to AlbumCache.
 * Tapping a tile opens a full-screen viewer that moves through arrImagePath by seek bar or
 * horizontal swipe, with share and save buttons. Save may go through a runtime permission request,
 * and iProgressValue carries the chosen index to onRequestPermissionsResult.
 */
package com.renviren.samirdadablog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumGallery extends AppCompatActivity implements OnClickListener
{
	/**
	 * Touch coordinates are kept in fields so that the ACTION_DOWN values are still there when the
	 * matching ACTION_UP arrives in the viewer's swipe listener.
	 */
	private float downXValue, downYValue,upXValue, upYValue;
	/**
	 * Parallel lists filled per page by GrabURL: index i of arrImgUrl and index i of arrPhotoId
	 * describe the same photo.
	 */
	ArrayList<String> arrImgUrl;
	ArrayList<String> arrPhotoId;
	/**
	 * Local image paths, indexed like the grid tile ids and the viewer's seek bar positions.
	 */
	ArrayList<String> arrImagePath;	
	Context context;
	int idBitmap;
	private ProgressBar mProgress;
	/**
	 * Index of the image to save, stored before a permission request so that the callback saves
	 * that same image.
	 */
	private int iProgressValue;	
	private TextView mtxtPage;	
	private ImageButton mbtnPrevious,mbtnNext;	
	private String strAlbumId;
	private int iAlbumCount;	
	/**
	 * Current page number, 1-based, shown as "page / pageCount".
	 */
	private int iAlbumNum;
	/**
	 * Paging cursors from the last non-empty response; while one is empty, an AFTER or BEFORE
	 * fetch sends no request.
	 */
	String strBefore,strAfter;
	/**
	 * Fetch modes passed to GrabURL.execute: first page, page after strAfter, page before
	 * strBefore.
	 */
	static int CURRENT = 0,AFTER=1,BEFORE=2;
	private GrabURL grabUrl;
	private BlogDataBase dbBlog;
	GridView gridview;
	TableLayout mtbLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR); 
        setContentView(R.layout.activity_album_gallery);         
        mtbLayout = (TableLayout)findViewById(R.id.TableLayout_imgGallery);        
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        strAlbumId=getIntent().getExtras().getString("albumId");
        String album = getIntent().getExtras().getString("albumName");
        iAlbumCount = getIntent().getExtras().getInt("albumCount");
        arrImgUrl  = new ArrayList<String>();
     	arrPhotoId=new ArrayList<String>();
     	arrImagePath= new ArrayList<String>(); 
     	context=this;
     	dbBlog= new BlogDataBase(context);
     	                
        DisplayMetrics dm1 = getResources().getDisplayMetrics();
		
		// Screen size in pixels is kept in static fields; onPostExecute uses wt to fit 131-pixel
		// columns.
		ht = dm1.heightPixels;
		wt = dm1.widthPixels;
		dp= dm1.density;
        
     	                      
        SeekBar seekbarGallery = (SeekBar)findViewById(R.id.seekbarGallery);
        mProgress  = (ProgressBar)findViewById(R.id.progress_barAlbumGallery);
        mbtnPrevious = (ImageButton)findViewById(R.id.buttonprevAlbum);
		mbtnNext = (ImageButton)findViewById(R.id.buttonnextAlbum);
		mtxtPage = (TextView)findViewById(R.id.txtViewPageNumAlbum);
        getSupportActionBar().setTitle(album);
        if(grabUrl!=null )
        	if(grabUrl.getStatus()!=AsyncTask.Status.FINISHED)grabUrl.cancel(true);
		grabUrl = new GrabURL();
		mProgress.setProgress(1);	
		iAlbumNum=1;
		strAfter="";
		strBefore="";
		// passing 0(zero) means first page.
		grabUrl.execute(CURRENT);
		iProgressValue=0;			        
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
         // Inflate the menu; this adds items to the action bar if it is present.
         getMenuInflater().inflate(R.menu.imagegallerymenu, menu); 
         return super.onCreateOptionsMenu(menu);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        	int id = item.getItemId();
            if(id ==  R.id.action_Share1)
            {
            	// Shares a link to the album built from strAlbumId as plain text, and the same
            	// link is used as the chooser title.
            	String strShareurl ="https://www.facebook.com/example.page/photos/?tab=album&album_id="+strAlbumId;      	
            	Intent shareInt = new Intent();
            	shareInt.setAction(Intent.ACTION_SEND);
            	shareInt.putExtra(Intent.EXTRA_TEXT, strShareurl);
            	shareInt.setType("text/plain");
        		startActivity(Intent.createChooser(shareInt, strShareurl));
            	return true;
            }
           
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroy() 
    {
        if(grabUrl!=null )
        	if(grabUrl.getStatus()!=AsyncTask.Status.FINISHED)grabUrl.cancel(true);
		arrImagePath.clear();
        arrPhotoId.clear();
        arrImgUrl.clear();
        super.onDestroy();
    }
       	
	private String getFileName(String url) 
	{ 				
		// Returns the tail starting at the last "/", slash included: "a/b/c.jpg" gives "/c.jpg";
		// with no "/", lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		return url.substring(url.lastIndexOf("/", url.length()), url.length());
	}
        
    @Override
	public void onRequestPermissionsResult(int requestCode,	@NonNull String permissions[], @NonNull int[] grantResults)
	{
		// Request code 0 is the one the save button passes to requestPermissions, so only that
		// request is handled here.
		if (requestCode == 0)
		{
			if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				
				// Inserts the image at iProgressValue into MediaStore, then reads the DATA column
				// of the returned content URI to show where the file was written.
				String strFile=MediaStore.Images.Media.insertImage(getContentResolver(), readFile(arrImagePath.get(iProgressValue)),"title", null);
				String[] proj = {MediaStore.Images.Media.DATA};
	        	Uri imageUri = Uri.parse(strFile);
	        	Cursor cursor = context.getContentResolver().query(imageUri,proj, null, null, null);
	        	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        	cursor.moveToFirst();
	        	String filePath = cursor.getString(column_index);
	        	cursor.close();
				MessageBox mbox= new MessageBox(context);
				mbox.show("File Save", "File Save successfully to  "+filePath, "Ok");
			}
		}
	}
    
	/**
	 * Does nothing when bitmap is null, for example when readFile could not open the file;
	 * idBitmap is the image's index in arrImagePath.
	 */
	private void showImage(Bitmap bitmap,final int idBitmap)
	{
		if(bitmap!=null)
		{
			final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);			           
	        dialog.setContentView(R.layout.galleryimageview);
	        
	        RelativeLayout rLayout = (RelativeLayout)dialog.findViewById(R.id.overlayLayout);
	        final ImageView myImage = (ImageView)rLayout.findViewById(R.id.galleryImageView);            
	        final SeekBar skbar = (SeekBar)rLayout.findViewById(R.id.seekbar);
	        
		 	FloatingActionButton fbshare = (FloatingActionButton)rLayout.findViewById(R.id.fabShare);
            FloatingActionButton fbsave = (FloatingActionButton)rLayout.findViewById(R.id.fabSave);
			// Max is size - 1 so every seek bar position is a valid index into arrImagePath.
			skbar.setMax(arrImagePath.size()-1);			
			skbar.setProgress(idBitmap);	        
	        myImage.setImageBitmap(bitmap);
	        myImage.setAlpha(0.9F);
	        
	        fbshare.setOnClickListener(new OnClickListener()
	 		{	  
	 			public void onClick(View v)
	 			{
	 				// The image under the seek bar is inserted into MediaStore to obtain a content
	 				// URI, which is sent as EXTRA_STREAM.
	 				Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), readFile(arrImagePath.get(skbar.getProgress())), "title", null));            
	 				Intent sharingIntent = new Intent();
	 				sharingIntent.setAction(Intent.ACTION_SEND);
	 				sharingIntent.putExtra(Intent.EXTRA_STREAM,bmpUri);
	 				sharingIntent.setType("image/jpeg");
	 				AlbumGallery.this.startActivity(Intent.createChooser(sharingIntent, ""));
	 			}				
	 		}); 
			
			// Kept in a local because inside the anonymous listener "this" refers to the listener,
			// not the activity.
			final AlbumGallery thisActivity=this;
			fbsave.setOnClickListener(new OnClickListener()
	 		{	  
	 			public void onClick(View v)
	 			{
	 				// Runtime permission is only requested on API 23 and up; older versions grant
	 				// it at install time.
	 				// Stored first, so the permission callback saves the same image.
	 				iProgressValue = skbar.getProgress();
	 				// If the permission is missing on API 23 or later, the save is deferred to
	 				// onRequestPermissionsResult.
	 				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)&& (ContextCompat.checkSelfPermission(AlbumGallery.this.context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
					{
	 					ActivityCompat.requestPermissions(thisActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
					}	
	 				else
	 				{
	 					// Same save steps as in onRequestPermissionsResult, with the message shown
	 					// in the dialog's context.
	 					String strFile=MediaStore.Images.Media.insertImage(getContentResolver(), readFile(arrImagePath.get(iProgressValue)),"title", null);
						String[] proj = {MediaStore.Images.Media.DATA};
			        	Uri imageUri = Uri.parse(strFile);
			        	Cursor cursor = context.getContentResolver().query(imageUri,proj, null, null, null);
			        	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			        	cursor.moveToFirst();
			        	String filePath = cursor.getString(column_index);
			        	cursor.close();
						MessageBox mbox= new MessageBox(dialog.getContext());
						mbox.show("File Save", "File Save successfully to  "+filePath, "Ok");
	 				}				
	 			}				
	 		});
			
			
	        skbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
	     	{
	     		public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) 
	     		{

	     		}
	     		public void onStartTrackingTouch(SeekBar seekBar) 
	     		{

	     		}
	     		// The image is decoded only when the thumb is released, not on every progress
	     		// change, so one drag costs one file read.
	     		public void onStopTrackingTouch(SeekBar seekBar) 
	     		{
	     			myImage.setImageBitmap(readFile(arrImagePath.get(seekBar.getProgress())));            		        		
					myImage.setAlpha(0.9F);
	     		}
	     	});
	        this.idBitmap = idBitmap;	        			
			rLayout.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{		
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						downXValue = event.getX();
						downYValue = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						upXValue = event.getX();
						upYValue= event.getY();	
						// Only horizontal-dominant gestures count: down (300,500) and up (150,520)
						// give |dx| 150 > |dy| 20, and 300-150 > 100, so the next image is shown.
						if(Math.abs(downXValue-upXValue)>Math.abs(downYValue-upYValue))
						{	
							// A rightward swipe longer than 100 px steps back one image and is
							// ignored at index 0.
							if( downXValue < upXValue && upXValue-downXValue > 100)
							{																
	        					if(skbar.getProgress()>0)
	            				{
	        						myImage.setImageBitmap(readFile(arrImagePath.get(skbar.getProgress()-1)));            		        		
	        						skbar.setProgress(skbar.getProgress()-1);
	        						myImage.setAlpha(0.9F);
	        						
	            				}
							}
							if(downXValue>upXValue && downXValue-upXValue>100 )
							{	        					
	        					// A leftward swipe steps forward and stops at the seek bar's max,
	        					// the last valid index.
	        					if(skbar.getProgress()<skbar.getMax())
	            				{	        						
	        						myImage.setImageBitmap(readFile(arrImagePath.get(skbar.getProgress()+1)));
	        						skbar.setProgress(skbar.getProgress()+1);  
	        						myImage.setAlpha(0.9F);
	        						
	            				}
							}
						}
						break;
					}					
					// Returning false lets the layout's own touch handling detect the long press; being
					// long-clickable, it still takes the gesture, so the matching ACTION_UP arrives here.
					return false;
				
					
				}
			});
			
			// A long press anywhere on the overlay closes the viewer.
			rLayout.setOnLongClickListener(new OnLongClickListener()
			{				
				public boolean onLongClick(View v)
				{		
					dialog.dismiss();
					return false;
				}
			});
	        dialog.show();	
		 }
    }
    
	/**
	 * Grid tiles use their index as view id (set in onPostExecute); ids at or beyond arrImagePath's
	 * current size are ignored.
	 */
	public void onClick(View v)
	{        
		// The check skips views whose id is not a current index into arrImagePath.
		if(v.getId()<arrImagePath.size())
		{
			showImage(readFile(arrImagePath.get(v.getId())), v.getId());
		}

	}
	
	/**
	 * Returns null when the file is missing, and decodeStream also yields null for data it cannot
	 * decode.
	 */
	private Bitmap readFile(String strFile)
	{
		Bitmap bmp=null;
		try
		{
			File file = new File(strFile);
			bmp = BitmapFactory.decodeStream(new FileInputStream(file));
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return bmp;
	}
	
	public void next(View v)
	{
		// Page count is ceil(count / 25): 51 photos give 3 pages, so next does nothing on page 3.
		int iPageCount = (int) (Math.ceil((double)iAlbumCount / 25));
		if(iAlbumNum < iPageCount)
		{
			if(grabUrl!=null)
	        	if(grabUrl.getStatus()!=AsyncTask.Status.FINISHED )grabUrl.cancel(true);
			mtbLayout.removeAllViews();
			grabUrl = new GrabURL();
			mProgress.setProgress(1);	
			grabUrl.execute(AFTER);
			// The page number advances as soon as the fetch starts, not when it completes.
			iAlbumNum = iAlbumNum + 1;
			mtxtPage.setText(iAlbumNum + " / " + iPageCount);
		}
	}
	
	public void previous(View v)
	{
		int iPageCount = (int) (Math.ceil((double)iAlbumCount / 25));
		// previous does nothing on page 1.
		if(iAlbumNum > 1)
		{
			if(grabUrl!=null)
	        	if(grabUrl.getStatus()!=AsyncTask.Status.FINISHED)grabUrl.cancel(true);
			mtbLayout.removeAllViews();
			grabUrl = new GrabURL();
			mProgress.setProgress(1);	
			grabUrl.execute(BEFORE);
			iAlbumNum = iAlbumNum - 1;
			mtxtPage.setText(iAlbumNum + " / " + iPageCount);
		}
	}
	/**
	 * Fetches and parses one page on a background thread, then builds the thumbnail grid on the UI
	 * thread; the shared lists and cursors are the only channel between the two steps.
	 */
	public class GrabURL extends AsyncTask<Object,Void,String>
	{
		int iPage;															
		protected String doInBackground(Object... args)
		{						    
			// args[0] is one of the CURRENT, AFTER or BEFORE values, unboxed from Integer.
			iPage = (int)args[0];
			String response = "";			
			// If the task was cancelled or no URL matched, response stays "" and parsing it throws
			// a JSONException, caught below, so the page comes out empty.
			if(!isCancelled())
			{
				NetworkConnect nc = new NetworkConnect();				
				if(iPage==Image_gallery.CURRENT)
				{
					response = nc.getResponse("https://graph.facebook.com/v2.6/" + strAlbumId +"/photos?fields=source&limit=25&access_token=YOUR_APP_ID|YOUR_APP_SECRET");
					
				}
				if (iPage == Image_gallery.AFTER && !(strAfter.equals("")))
				{
					response = nc.getResponse("https://graph.facebook.com/v2.6/" + strAlbumId +"/photos?fields=source&limit=25&access_token=YOUR_APP_ID|YOUR_APP_SECRET" + "&after=" + strAfter) ;
				}
				if (iPage == Image_gallery.BEFORE && !(strBefore.equals("")))
				{
					response = nc.getResponse("https://graph.facebook.com/v2.6/" + strAlbumId +"/photos?fields=source&limit=25&access_token=YOUR_APP_ID|YOUR_APP_SECRET" + "&before=" + strBefore) ;
				}				
			}					
							
			// The lists are cleared even when no request was sent, so a failed fetch leaves an
			// empty grid rather than stale entries.
			arrImgUrl.clear();
			arrPhotoId.clear();
			JSONArray data=null;
			try
			{
				JSONObject jsonResponse = new JSONObject(response);
				data = jsonResponse.getJSONArray("data");
				if(data.length()>0)
				{
					JSONObject jsonpaging = jsonResponse.getJSONObject("paging");
					JSONObject jsoncursor = jsonpaging.getJSONObject("cursors");										
					// Cursors are updated only when the page has data, so an empty reply keeps the
					// last usable cursors except for the reset below.
					strBefore = jsoncursor.getString("before");
					strAfter = jsoncursor.getString("after");
					
					for (int i = 0; i < data.length(); i++)
					{							
						JSONObject photos = data.getJSONObject(i);												
						String url = photos.getString("source");
						String photoId = photos.getString("id");
						arrImgUrl.add(url);
						arrPhotoId.add(photoId);
					}	
				}
				else
					{	
						// Reaching the end in one direction clears that cursor, so later requests
						// in that direction send nothing until a non-empty page sets it again.
						if(iPage==AFTER)
						{
							strAfter ="";
							// Toasts need a looper, so they are shown on the UI thread.
							runOnUiThread(new Runnable() { public void run() {
							Toast toast = Toast.makeText(context, "No more Album to load", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							}});
						}
						if(iPage==BEFORE)
						{
							strBefore="";							
							runOnUiThread(new Runnable() { public void run() {
							Toast toast = Toast.makeText(context, "No more Album to load", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							}});
						}						
					}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			// The return value is unused; onPostExecute reads the shared lists instead.
			return "";
		}
		
		protected void onPostExecute(final String result)
		{
			mtbLayout.removeAllViews();
			// Column count is width / 131: on a 1080-pixel screen that gives 8 columns, using 1048
			// px and leaving 32.
			final int iNoOfColumn = (int)wt/131;
			mProgress.setMax(arrImgUrl.size());
			if(arrImgUrl.size()>0)
			{			
				int iPageCount = (int) (Math.ceil((double)iAlbumCount / 25));
				mtxtPage.setText(iAlbumNum + " / "+iPageCount);
			}
			arrImagePath.clear();
			int imgcount=0;
			// The grid is built only when Home.appOnline is true; otherwise only the offline toast
			// is shown.
			if (Home.appOnline == true)
			{
				TableRow tableRow;
				TableRow.LayoutParams tableRowParams=
				          new TableRow.LayoutParams
				          (TableRow.LayoutParams.WRAP_CONTENT);
				// Row count is ceil(size / columns): 25 photos in 8 columns give 4 rows, the last
				// holding one tile.
				for(int rowcount = 0;  rowcount < Math.ceil((double) arrImgUrl.size()/iNoOfColumn ); rowcount++)
				{
					tableRow = new TableRow(context);
					// Leftover width is split across both sides: (1080 - 1048) / 2 = 16, minus 1
					// gives 15 px per side when more than 6 px are left, else 2 px.
					int iPadding = (int) ((wt-(iNoOfColumn * 131))/2);
					if(wt-(iNoOfColumn*131)>6) tableRow.setPadding(iPadding-1, 2, iPadding-1, 2);
					else tableRow.setPadding(2, 2, 2, 2);					
					tableRow.setLayoutParams(tableRowParams);

					for(int i = 0; i < iNoOfColumn; i++)
					{
						if(imgcount < arrImgUrl.size())
						{	
							ImageView imgbox = new ImageView(context);
							// The tile's id is its index, which onClick uses to pick the image in
							// arrImagePath.
							imgbox.setId(imgcount);					
							imgbox.setPadding(1,1,1,1);
							imgbox.setContentDescription(arrPhotoId.get(imgcount));
							imgbox.setOnClickListener(AlbumGallery.this);
							tableRow.addView(imgbox);			        		
	
			    			AlbumCache albumCache = new AlbumCache(context);
			    			// Each tile gets its own AlbumCache task with its view, its URL and
			    			// the shared path list.
			    			albumCache.execute(imgbox,arrImgUrl.get(imgcount),arrImagePath);
			    			imgcount++;
			    			// The progress bar counts tiles started, against a max of this page's
			    			// photo count.
			    			mProgress.setProgress(imgcount);
						}
					}      
					mtbLayout.addView(tableRow);       
				}   		    				
			}			
		   else
		   {
			Toast toast = Toast.makeText(context, "You are offline , to see Albums please connect to internet", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		   }
		}
	}
	/**
	 * Screen metrics are static, set in onCreate and read when the grid is laid out.
	 */
	static double wt,ht,dp;
}

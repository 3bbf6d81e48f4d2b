/*
 * Keeps the blog app's local SQLite store: cached latest posts, category lists and category posts,
 * saved image paths, bookmarks, comments, login and registration rows, and two one-column integer
 * flag tables. Each method opens the database through SQLiteOpenHelper, runs one query or
 * statement, and either returns a single value or fills ArrayLists the caller passes in, often as
 * parallel lists where index i of each list describes the same row. Most failures are caught and
 * logged and come back as false, 0 or an empty string rather than as exceptions. Latest_Post pages
 * are cut from its autoincrement ids in blocks of ten.
 */
package com.renviren.samirdadablog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class BlogDataBase extends SQLiteOpenHelper
{
    /**
     * File name given to SQLiteOpenHelper; the helper opens or creates this database on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public static final String DATABASE_NAME = "BlogData.db";
    public BlogDataBase(Context context)
    {
        // Schema version 3: when a device holds a database at a lower version, the next open calls
        // onUpgrade with (old, 3). The null factory selects the default cursor.
        super(context, DATABASE_NAME, null, 3);
    }
    /**
     * Runs only when no database file exists yet. It builds all ten tables directly in their
     * version-3 shape, including post_modified_date, tokenSend and Bookmark_Post, so a fresh
     * install never goes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id records insertion order, and the paged reader slices it into blocks
        // of ten. post_modified_date is stored as text and falls back to 0 when an insert leaves
        // it out.
        db.execSQL(
                "create table Latest_Post (id integer primary key AUTOINCREMENT ,post_id text , post_title text , post_imgulr text , post_content text , post_url text, post_date text , post_modified_date text DEFAULT 0 )"
        );
        // Keyed by image name, so each image can have at most one recorded path.
        db.execSQL(
                "create table images_dir (id_img_name text primary key ,dir_path text)"
        );

        db.execSQL(
                "create table Categories_Post (id integer primary key AUTOINCREMENT ,category_id text , post_id text , post_title text , post_imgulr text , post_content text)"
        );
        // The category id is supplied by the caller rather than generated, so reloading the same
        // categories collides on the key.
        db.execSQL(
                "create table categories (id integer primary key ,title text)"
        );
        // user_register is keyed by mail and user_login by username, so each table holds at most
        // one row per key.
        db.execSQL(
                "create table user_register ( mail text primary key , username text , displayname text, gender text , password text )"
        );
        db.execSQL(
                "create table user_login (username text primary key, userpassword text , user_cookie text , display_name text)"
        );
        db.execSQL(
                "create table comments (id integer primary key , username text , content text ,post_id integer)"
        );
        // Neither flag table has a key, so each insert adds another row instead of replacing the
        // old one.
        db.execSQL(
                "create table helpshown (helpid integer)"
        );
        db.execSQL(
                "create table tokenSend (tokenid integer)"
        );
        db.execSQL(
                "create table Bookmark_Post (id integer primary key AUTOINCREMENT ,post_id text , post_title text , post_imgulr text)"
        );
    }

    /**
     * Returns the helpid of the first row the query yields, or 0 when the table is empty.
     * moveToFirst on an empty cursor just returns false, and the count check keeps getInt from
     * reading a missing row.
     */
    public int getHelpShown()
    {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select helpid from helpshown" , null);
        cursor.moveToFirst();
        int count=0;
        if(cursor.getCount() > 0)
            count = cursor.getInt(0);

        cursor.close();
        return count;
    }
    /**
     * Adds a row rather than overwriting one. Because the read has no ORDER BY, getHelpShown after
     * several inserts returns whichever row SQLite yields first. insertOrThrow reports failures as
     * SQLException, which is logged and turned into false.
     */
    public boolean insertHelpShown(int id)
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues c=new ContentValues();
            c.put("helpid",id);
            long l=db.insertOrThrow("helpshown" , null , c);
            if(l != -1)
            {
                Log.e("DataBase", "Post Successfully");
                value = true;
            }

        }
        catch (SQLException e)
        {
            Log.e("DataBase",e.getMessage());
        }
        return value;
    }
    /**
     * Same pattern as getHelpShown for tokenSend: the first row's tokenid, or 0 when the table is
     * empty.
     */
    public int gettokenSend()
    {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select tokenid from tokenSend" , null);
        cursor.moveToFirst();
        int count=0;
        if(cursor.getCount() > 0)
            count = cursor.getInt(0);

        cursor.close();
        return count;
    }
    /**
     * Same pattern as insertHelpShown: each call appends a tokenSend row, and a failure is logged
     * and gives false.
     */
    public boolean inserttokenSend(int id)
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues c=new ContentValues();
            c.put("tokenid",id);
            long l=db.insertOrThrow("tokenSend" , null , c);
            if(l != -1)
            {
                Log.e("DataBase", "Post Successfully");
                value = true;
            }

        }
        catch (SQLException e)
        {
            Log.e("DataBase",e.getMessage());
        }
        return value;
    }
    /**
     * Each branch matches one exact (old, new) pair, so only 1→2, 1→3 and 2→3 change the schema;
     * any other pair leaves the tables as they are. The 1→3 branch has to create Bookmark_Post
     * itself because a version-1 database never had it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(oldVersion==1 && newVersion==2)
        {
            db.execSQL(
                    "create table Bookmark_Post (id integer primary key AUTOINCREMENT ,post_id text , post_title text , post_imgulr text )"
            );
        }
        if(oldVersion==1 && newVersion==3)
        {
            //Modify Latest_Post table
            db.execSQL(
                    "create table Bookmark_Post (id integer primary key AUTOINCREMENT ,post_id text , post_title text , post_imgulr text )"
            );
            // Adding the column with DEFAULT 0 gives every existing row 0, the same value a fresh
            // install's default produces.
            db.execSQL(
                    "ALTER TABLE Latest_Post ADD COLUMN post_modified_date text DEFAULT 0"
            );
            db.execSQL(
                    "create table tokenSend (tokenid integer)"
            );
        }
        // Version 2 already has the bookmark table; it lacks the post_modified_date column and
        // tokenSend.
        if(oldVersion==2 && newVersion==3)
        {
            db.execSQL(
                    "ALTER TABLE Latest_Post ADD COLUMN post_modified_date text DEFAULT 0"
            );
            db.execSQL(
                    "create table tokenSend (tokenid integer)"
            );
        }
    }
    /**
     * Always inserts a new row and never checks for an existing post_id, so storing the same post
     * twice gives two rows. isPostIdPresent and UpdatePost are the members that check for and
     * refresh an existing post. Returns true only when insertOrThrow succeeds.
     */
    public boolean insertPost(String post_id,String post_title,String post_imgulr,
                              String post_content,String post_url,String post_date,String post_modified_date)
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues c=new ContentValues();
            c.put("post_id", post_id);
            c.put("post_title", post_title);
            c.put("post_imgulr", post_imgulr);
            c.put("post_content", post_content);
            c.put("post_url", post_url);
            c.put("post_date", post_date);
            c.put("post_modified_date", post_modified_date);
            long l=db.insertOrThrow("Latest_Post", null, c);
            if(l != -1)
            {
                Log.d("DataBase", "Post Successfully");
                value=true;
            }

        }
        catch (SQLException e)
        {
            Log.e("DataBase", e.getMessage());
        }
        return value;
    }
    /**
     * Returns the content of the first Latest_Post row with this post_id, or an empty string when
     * none matches.
     */
    public String getPostContent(String post_id){
        String post_content="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select post_content from Latest_Post where post_id=?", new String[]{post_id});
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            post_content = cursor.getString(0);

        cursor.close();
        return post_content;
    }

    /**
     * Matches the stored post_url by prefix with LIKE url%. For example, url "a/b" matches both
     * "a/b/" and "a/bc", and the first row returned wins. Any % or _ inside url also acts as a
     * wildcard. Returns an empty string when no row matches.
     */
    public String getPostId(String  url){
        String id="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select post_id from Latest_Post where post_url like ?", new String[]{url+"%"});
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            id = cursor.getString(0);

        if (cursor != null)
            cursor.close();
        return id;
    }
    /**
     * table is spliced into the SQL text as is and must name a table with post_id and post_title
     * columns, such as Latest_Post, Categories_Post or Bookmark_Post. Returns an empty string when
     * no row matches.
     */
    public String getPostTitleLatest(String table,String post_id){
        String post_title="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select post_title from "+table+" where post_id=?", new String[]{post_id});
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            post_title = cursor.getString(0);

        cursor.close();
        return post_title;
    }
    /**
     * Same lookup as getPostTitleLatest, fixed to Categories_Post.
     */
    public String getPostTitleCategory(String post_id){
        String post_title="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select post_title from Categories_Post where post_id=?", new String[]{post_id});
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            post_title = cursor.getString(0);

        cursor.close();
        return post_title;
    }
    /**
     * Reports whether Latest_Post holds post_id. When it does, the method writes that row's
     * post_modified_date into modified_date_offline[0], so the caller receives the stored date as
     * well. Autoincrement ids start at 1, so any matching row passes the id >= 1 test. With no
     * match the array is left untouched. With an empty or null array the write throws after value
     * is already true, so true is returned and nothing is stored.
     */
    public boolean isPostIdPresent(String post_id,String[] modified_date_offline)
    {
        boolean value=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {
            cursor=db.rawQuery("select id,post_modified_date from Latest_Post where post_id=?", new String[]{post_id});
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
            {
                if(cursor.getInt(0) >= 1)
                {
                    value = true;

                    modified_date_offline[0] = cursor.getString(1);
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return value;
    }
    /**
     * Has no row-count check. For an unknown post_id, getInt on the empty cursor throws
     * CursorIndexOutOfBoundsException, and the catch turns that into false. A found row gives true
     * through the id >= 1 test.
     */
    public boolean isPostIdPresent(String post_id)
    {
        boolean value=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {
            cursor=db.rawQuery("select id,post_modified_date from Latest_Post where post_id=?", new String[]{post_id});
            cursor.moveToFirst();
            if(cursor.getInt(0) >= 1)
                value=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return value;
    }
    /**
     * count(id) always yields exactly one row, so the result is the number of rows with a non-null
     * id, which is 0 for an empty table.
     */
    public int getOfflinePostCount()
    {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        int count=0;
        try
        {
            cursor=db.rawQuery("select count(id) from Latest_Post", null);
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
                count = cursor.getInt(0);
        }
        catch (SQLException e)
        {
            e.getMessage();
        }
        finally {
            cursor.close();
        }
        return count;
    }
    /**
     * Fills id, title and imgUrl with one page of up to ten Latest_Post rows. The page is picked
     * by an id range rather than LIMIT/OFFSET, so it depends on the ids being consecutive from 1.
     * Returns true when at least one row was read.
     */
    public boolean getPostContent(int pageNo,ArrayList<String> id,
                                        ArrayList<String> title,ArrayList<String> imgUrl)
    {
        boolean found=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        // A page n above 1 starts at id 10n-9. Page 3 gives 21, so ids 21..30 are read. Page 1
        // stays 1 and reads 1..10. A page below 1 is used unchanged, so page 0 reads ids 0..9.
        if(pageNo>1)
            pageNo=((pageNo*10)-9);
        try
        {
            // When Home.appOnline is false, the page comes back newest first, for example 30 down
            // to 21. Otherwise no ORDER BY is given.
            if(!Home.appOnline)
            {
                cursor =db.rawQuery("select id, post_id, post_title, post_imgulr ,post_content from Latest_Post where id>=" +
                        pageNo + " and id<="+(pageNo+9)+" order by id desc", null);//80 to 71
            }
            else
            {
                cursor =db.rawQuery("select id, post_id, post_title, post_imgulr ,post_content from Latest_Post where id>=" +
                        pageNo + " and id<="+(pageNo+9), null);//1 to 10
            }

            cursor.moveToFirst();
            cursor.getCount();

            // The three lists are emptied before reading, so a page with no rows leaves them empty
            // and the method returns false.
            id.clear();
            title.clear();
            imgUrl.clear();

            // Only columns 1 to 3 are copied, keeping the three lists index-aligned. post_content
            // (column 4) is fetched but goes into no list.
            while (!cursor.isAfterLast())
            {
                cursor.getInt(0);
                id.add(cursor.getString(1));
                title.add(cursor.getString(2));
                imgUrl.add(cursor.getString(3));

                cursor.moveToNext();
                found=true;
            }

        }
        catch (SQLException e)
        {
            e.getMessage();
        }
        finally {
            cursor.close();
        }
        return found;
    }
    /**
     * Returns the recorded path for an image name, or an empty string when no row exists.
     */
    public String getImagePath(String id_img)
    {
        String dir_path="";
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select dir_path from images_dir where id_img_name=?" , new String[]{id_img});
        cursor.moveToFirst();
        if(cursor.getCount() > 0)
            dir_path=cursor.getString(0);

        cursor.close();
        return dir_path;
    }
    /**
     * path must not be null, because equals is called on it outside the try. A second save for the
     * same id_img breaks the primary key: the SQLException is logged, false is returned, and the
     * earlier path stays.
     */
    public boolean setImagePath(String id_img,String path)
    {
        boolean value=false;
        // An empty path is a failed save: nothing is recorded, so the image is fetched again.
        if(path.equals(""))
            return value;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues c=new ContentValues();
            c.put("id_img_name",id_img);
            c.put("dir_path",path);
            long l=db.insertOrThrow("images_dir" , null ,c);
            if(l != -1)
            {
                Log.e("DataBase", "Post Successfully");
                value = true;
            }

        }
        catch (SQLException e)
        {
            Log.e("DataBase",e.getMessage());
        }
        return value;
    }
    /**
     * Appends every categories row to the parallel lists, with the id in id and the title in
     * title, in the order SQLite yields them. Returns true when at least one row was read.
     */
    public boolean getCategories(ArrayList title,ArrayList<Integer> id)
    {
        boolean found=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {
            cursor =db.rawQuery("select id, title from categories", null);
            cursor.moveToFirst();
            cursor.getCount();

            title.clear();

            while (!cursor.isAfterLast())
            {
                id.add(cursor.getInt(0));
                title.add(cursor.getString(1));
                cursor.moveToNext();
                found=true;
            }

        }
        catch (SQLException e)
        {
            e.getMessage();
        }
        finally {
            cursor.close();
        }
        return found;
    }
    /**
     * Because id is the primary key, inserting an id that already exists fails, is logged and
     * returns false. truncateCategories empties the table for a full reload.
     */
    public boolean insertCategories(int id,String title)
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues c=new ContentValues();
            c.put("id",id);
            c.put("title",title);
            long l=db.insertOrThrow("categories" , null , c);
            if(l != -1)
            {
                Log.e("DataBase", "Post Successfully");
                value=true;
            }

        }
        catch (SQLException e)
        {
            Log.e("DataBase",e.getMessage());
        }
        return value;
    }
    /**
     * cat_id is spliced into the SQL as a number. With no match, getInt on the empty cursor
     * throws, and the catch returns false. A stored id of 0 or below also gives false because of
     * the >= 1 test.
     */
    public boolean isCatIdPresent(int cat_id)
    {
        boolean value=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {
            cursor=db.rawQuery("select id from categories where id="+cat_id, null);
            cursor.moveToFirst();
            if(cursor.getInt(0) >= 1)
                value=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return value;
    }
    /**
     * Deletes every category row. Returns true whenever the statement runs without throwing, even
     * on an already empty table.
     */
    public boolean truncateCategories()
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            db.execSQL("delete from categories");
            value=true;
        }
        catch (SQLException e)
        {
            Log.e("DataBase", e.getMessage());
        }
        return value;
    }
    /**
     * The comment id is the primary key, so storing the same comment again fails and returns false
     * instead of adding a duplicate.
     */
    public boolean insertComment(int id,String username,String content,int post_id)
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues c=new ContentValues();
            c.put("id",id);
            c.put("username",username);
            c.put("content",content);
            c.put("post_id",post_id);
            long l=db.insertOrThrow("comments" , null , c);
            if(l != -1)
            {
                Log.d("DataBase", "Comments Successfully");
                value=true;
            }

        }
        catch (SQLException e)
        {
            Log.e("DataBase",e.getMessage());
        }
        return value;
    }
    /**
     * Empties both lists, then appends each comment for postId as an index-aligned
     * username/content pair. Returns true when at least one comment was found.
     */
    public boolean getCommentContent(int postId,ArrayList<String> usernames
            ,ArrayList<String> contents)
    {
        boolean found=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {
            cursor =db.rawQuery("select username, content from comments where post_id="+postId, null);
            cursor.moveToFirst();
            cursor.getCount();

            usernames.clear();
            contents.clear();


            while (!cursor.isAfterLast())
            {
                usernames.add(cursor.getString(0));
                contents.add(cursor.getString(1));
                cursor.moveToNext();
                found=true;
            }

        }
        catch (SQLException e)
        {
            e.getMessage();
        }
        finally {
            cursor.close();
        }
        return found;
    }
    /**
     * Returns user_cookie from the first user_login row, or an empty string when no login is
     * stored.
     */
    public String getCookie(){
        String cookie="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select user_cookie from user_login", null);
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            cookie = cursor.getString(0);

        cursor.close();
        return cookie;
    }
    public String getPostUrl(String post_id){
        String url="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select post_url from Latest_Post where post_id=?", new String[]{post_id});
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            url = cursor.getString(0);

        cursor.close();
        return url;
    }
    /**
     * Returns display_name from the first user_login row, or an empty string when none exists. The
     * user_cookie column is selected but not read.
     */
    public String getLogin(){
        String displayName="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select display_name , user_cookie from user_login", null);
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            displayName = cursor.getString(0);

        cursor.close();
        return displayName;
    }
    /**
     * Returns username from the first user_login row, or an empty string when none exists.
     */
    public String getUserName(){
        String userName="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select username  from user_login", null);
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            userName = cursor.getString(0);

        cursor.close();
        return userName;
    }
    /**
     * True as soon as user_register holds any row, whatever its contents.
     */
    public boolean getSignUp(){
        boolean value=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select mail from user_register", null);
        cursor.moveToFirst();

        if(cursor.getCount()>0)
            value=true;

        cursor.close();
        return value;
    }
    /**
     * Empties user_login, after which getCookie, getLogin and getUserName all return an empty
     * string.
     */
    public boolean truncateUserLogin()
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            db.execSQL("delete from user_login");
            value=true;
        }
        catch (SQLException e)
        {
            Log.e("DataBase", e.getMessage());
        }
        return value;
    }
    /**
     * Removes only the path records in images_dir; it runs no file operation on the paths they
     * named.
     */
    public boolean truncateOfflineImage()
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            db.execSQL("delete from images_dir");
            value=true;
        }
        catch (SQLException e)
        {
            Log.e("DataBase", e.getMessage());
        }
        return value;
    }
    /**
     * Deletes every cached Latest_Post row. Returns true whenever the statement runs without
     * throwing.
     */
    public boolean truncateOfflinePosts()
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            db.execSQL("delete from Latest_Post");
            value=true;
        }
        catch (SQLException e)
        {
            Log.e("DataBase", e.getMessage());
        }
        return value;
    }
    /**
     * Appends every recorded image path to path without emptying it first. Returns true when at
     * least one path was added.
     */
    public boolean getAllImagePath(ArrayList<String> path)
    {
        boolean value=false;

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        cursor =db.rawQuery("select dir_path from images_dir" , null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0)
        {
            while (!cursor.isAfterLast())
            {
                path.add(cursor.getString(0));
                cursor.moveToNext();
                value=true;
            }
        }

        cursor.close();
        return value;
    }
    /**
     * Returns true whenever the delete runs without throwing, including when no bookmark matched
     * post_id.
     */
    public boolean deleteBookmarkedPost(String post_id)
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            db.execSQL("delete from Bookmark_Post where post_id=?", new Object[]{post_id});
            value=true;
        }
        catch (SQLException e)
        {
            Log.e("DataBase", e.getMessage());
        }
        return value;
    }
    /**
     * table must have post_id, post_title and post_imgulr columns, such as Bookmark_Post or
     * Categories_Post. Nothing here blocks a duplicate post_id; isPostIdPresentBookmark checks
     * first.
     */
    public boolean insertBookmarkPost(String table, String post_id, String post_title, String post_imgulr)
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues c=new ContentValues();
            c.put("post_id", post_id);
            c.put("post_title", post_title);
            c.put("post_imgulr", post_imgulr);
            long l=db.insertOrThrow(table, null, c);
            if(l != -1)
            {
                Log.d("DataBase", "Post Successfully");
                value=true;
            }

        }
        catch (SQLException e)
        {
            Log.e("DataBase", e.getMessage());
        }
        return value;
    }
    /**
     * The lists are emptied and refilled only when at least one row matches. With no match they
     * keep their old contents and the method returns false. table is spliced into the SQL text.
     */
    public boolean getSinglePostData(String table,String post_id,ArrayList<String> postId,ArrayList<String> postTitle,ArrayList<String> postImage){

        boolean value=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {

            cursor =db.rawQuery("select id, post_id, post_title, post_imgulr  from "+table+" where post_id =?", new String[]{post_id});
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
            {
                postId.clear();
                postTitle.clear();
                postImage.clear();

                while (!cursor.isAfterLast()) {
                    postId.add(cursor.getString(1));
                    postTitle.add(cursor.getString(2));
                    postImage.add(cursor.getString(3));


                    cursor.moveToNext();
                    value=true;
                }
            }



        }
        catch (SQLException e)
        {
            e.getMessage();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return value;
    }
    /**
     * The count check skips getInt on an empty cursor, so a missing post gives false directly
     * rather than through the exception path.
     */
    public boolean isPostIdPresentBookmark(String table,String post_id)
    {
        boolean value=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {
            cursor=db.rawQuery("select id from "+table+" where post_id=?", new String[]{post_id});
            cursor.moveToFirst();
            if(cursor.getCount()>0 && cursor.getInt(0) >= 1)
                value=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return value;
    }
    /**
     * Reads every row of table into the three index-aligned lists. As in getSinglePostData, the
     * lists are emptied only when the table has rows.
     */
    public boolean getBookmarkPostData(
            String table,ArrayList<String> postId,ArrayList<String> postTitle,ArrayList<String> postImage){

        boolean value=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {

            cursor =db.rawQuery("select id, post_id, post_title, post_imgulr  from "+table, null);
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
            {
                postId.clear();
                postTitle.clear();
                postImage.clear();

                while (!cursor.isAfterLast()) {
                    postId.add(cursor.getString(1));
                    postTitle.add(cursor.getString(2));
                    postImage.add(cursor.getString(3));


                    cursor.moveToNext();
                    value=true;
                }
            }



        }
        catch (SQLException e)
        {
            e.getMessage();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return value;
    }
    /**
     * Fixed to Bookmark_Post. With no match, getInt on the empty cursor throws, and the catch
     * turns that into false.
     */
    public boolean isPostIdBookmarked(String post_id)
    {
        boolean value=false;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=null;
        try
        {
            cursor=db.rawQuery("select id from Bookmark_Post where post_id=?", new String[]{post_id});
            cursor.moveToFirst();
            if(cursor.getInt(0) >= 1)
                value=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return value;
    }
    /**
     * Rewrites every column except post_id on each row of table with this post_id, and returns
     * true when at least one row changed. Among the created tables, only Latest_Post has post_url,
     * post_date and post_modified_date; for any other table the update throws, is logged and
     * returns false.
     */
    public boolean UpdatePost(String table,String post_id,String post_title,String post_imgulr,
                              String post_content,String post_url,String post_date,String post_modified_date)
    {
        boolean value=false;
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues c=new ContentValues();
            c.put("post_title", post_title);
            c.put("post_imgulr", post_imgulr);
            c.put("post_content", post_content);
            c.put("post_url", post_url);
            c.put("post_date", post_date);
            c.put("post_modified_date", post_modified_date);
            long l=db.update(table,c,"post_id=?",new String[]{post_id});
            if(l > 0)
            {
                Log.d("DataBase", "Post updated Successfully");
                value=true;
            }

        }
        catch (SQLException e)
        {
            Log.e("DataBase", e.getMessage());
        }
        return value;
    }
    /**
     * Returns an empty string in every case; no table is read or written.
     */
    public String signup(String mail,String username,String displayname
            ,String gender,String password,Context c)
    {
        return "";
    }
    /**
     * Returns an empty string in every case; no table is read or written.
     */
    public String login(String username,String password)
    {
        return "";
    }
}

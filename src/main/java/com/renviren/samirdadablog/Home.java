/*
 * Shows blog posts one page at a time in a staggered grid, fetched as JSON over HTTP and saved to
 * a local database so they can be read offline. Every way of changing what is shown (drawer
 * categories, the language dialog, search, refresh, and the next, previous and go-to buttons) sets
 * the URL prefix in strRestAPI and the page in mstrPageNum, cancels any running GrabURL and starts
 * a new one. GrabURL fills three parallel lists in the background and then rebuilds the grid's
 * adapter from them on the main thread. PopulateMenuItems fills the drawer with categories. The
 * static appOnline flag, set by the network helpers, decides whether server data or stored data is
 * used.
 */
package com.renviren.samirdadablog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen of the app
 */
public class Home extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Screen height and width in density-independent units, and the density itself, all computed
     * in onCreate; being static, they are shared by every instance of the activity.
     */
    static double ht;
    static double wt;
    static double dp;
    /**
     * Number of grid columns, one per 320 dp of width rounded up; it is set in onCreate and reused
     * each time GrabURL rebuilds the layout manager.
     */
    static int iColumnNum;
    /**
     * Static flag that the network helpers clear on failure and set on success, and that
     * onCreateOptionsMenu forces back to true. It picks between server and database data, and it
     * decides whether titles change and whether offline toasts appear.
     */
    static boolean appOnline = true;
    NavigationView.OnNavigationItemSelectedListener item_click_listener;
    PopulateMenuItems populateMenuItems;
    NavMenuClass navMenuObject;
    Context context;
    /**
     * URL prefix ending in "page="; getImagesandPost appends mstrPageNum to it, so every
     * assignment must keep that trailing parameter.
     */
    String strRestAPI;
    String strUserName;
    private GrabURL grabUrl;
    /**
     * String form of mPageNum, which is what GrabURL reads; every place that changes the page
     * updates both fields together.
     */
    String mstrPageNum;
    TextView txtVeiwUser;
    Menu drawerMenu;
    private ProgressBar mProgress;
    private ImageButton mbtnNext;
    private ImageButton mbtnPrevious;
    private ImageButton mbtnGoto;
    private TextView mtxtViewPageNum;
    private EditText medtPageNum;
    private TableLayout mtblLayout;
    private TableRow mtableRowLayout;
    private int mProgressStatus = 0;
    /**
     * mPageNum is the 1-based page on screen. mTotalPage is the page count taken from the server's
     * "pages" field or, when offline, from the stored post count.
     */
    int mPageNum;
    int mTotalPage;
    /**
     * Three parallel lists in which index i of each describes the same post. GrabURL fills them,
     * MasonryAdapter receives the same list objects, and onClick looks up post ids by view id.
     */
    private ArrayList<String> strPostTitleArray;
    private ArrayList<String> strImageUrlArray;
    private ArrayList<String> strPost_id;
    /**
     * Finger position recorded on ACTION_DOWN in onTouch, against which each ACTION_MOVE is
     * compared.
     */
    private float downXValue;
    private float downYValue;
    private BlogDataBase blogDb;
    View header;
    /**
     * Category names and ids as parallel lists, shared with the NavMenuClass wrapper that
     * PopulateMenuItems fills.
     */
    private ArrayList items;
    private ArrayList<Integer> itemId;
    private ActionBar actionBar;
    SearchView searchView;
    NavigationView navigationView;
    /**
     * Direction of the previous scroll event: 0 means none yet, 1 means up and 2 means down; the
     * scroll listener uses it so the bars react only to two consecutive events in the same
     * direction.
     */
    int iUpOrDown;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private Tracker mTracker;

    /**
     * Builds the screen, starts the category and first post fetches, and handles launches from
     * deep links and notifications. The link and notification handlers open Webview_post on top,
     * while Home still finishes its own setup underneath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, or Android
        // throws, so this call must stay above it.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_home);

        // Obtain the shared Tracker instance.To Track usage of application
        // using google analytics
        SamirsinhBlogApp application = (SamirsinhBlogApp) getApplication();
        mTracker = application.getDefaultTracker();

        // Starting at 0 means the first scroll event only records a direction and never hides or
        // shows the bars.
        iUpOrDown = 0;
        context = this;

        blogDb = new BlogDataBase(this);

        // Code to handle deep linking
        Intent appLinkIntent = getIntent();
        // For a deep link, the full link URL is looked up in the local database; a non-empty post
        // id opens that post with postLang 1, and an empty id leaves the user on Home.
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        if (appLinkData != null) {
            String strPostId = blogDb.getPostId(appLinkData.toString());
            // if post id is found open the webview
            if (!strPostId.equals("")) {
                Intent intent = new Intent(context, Webview_post.class);
                intent.putExtra("postId", strPostId);
                intent.putExtra("postLang", 1);
                context.startActivity(intent);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        items = new ArrayList();
        itemId = new ArrayList<>();

        // Code to instantiate navigation menu
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // This toggle ties the hamburger icon to the drawer; the second toggle created further
        // down replaces it as the drawer listener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);

        drawerMenu = navigationView.getMenu();

        mProgress = (ProgressBar) findViewById(R.id.progress_bar);

        mbtnPrevious = (ImageButton) findViewById(R.id.buttonprev);
        mbtnNext = (ImageButton) findViewById(R.id.buttonnext);
        mbtnGoto = (ImageButton) findViewById(R.id.buttongoto);
        mtxtViewPageNum = (TextView) findViewById(R.id.txtViewPageNum);
        medtPageNum = (EditText) findViewById(R.id.txtPageNum);
        mtableRowLayout = (TableRow) findViewById(R.id.TableRow_1);
        // Paging buttons stay disabled until the first GrabURL finishes, because mTotalPage is
        // unknown until then; GrabURL.onPostExecute enables them.
        mbtnPrevious.setEnabled(false);
        mbtnNext.setEnabled(false);
        mbtnGoto.setEnabled(false);

        mstrPageNum = "1";
        mPageNum = 1;
        strImageUrlArray = new ArrayList();
        strPostTitleArray = new ArrayList();
        strPost_id = new ArrayList();

        // Pixels divided by density give dp; for example 1080 px at density 2.625 is about 411 dp.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ht = (double) displayMetrics.heightPixels / displayMetrics.density;
        wt = (double) displayMetrics.widthPixels / displayMetrics.density;
        dp = displayMetrics.density;

        actionBar = getSupportActionBar();

        // The wrapper holds references to the same items and itemId lists as the activity, so
        // PopulateMenuItems can fill them in the background and redraw the drawer menu afterwards.
        navMenuObject = new NavMenuClass(drawerMenu, items, itemId);
        populateMenuItems = new PopulateMenuItems();
        // add navigation Menu items
        populateMenuItems.execute(navMenuObject);

        sendScreenImageName();
        // For example a 411 dp wide phone gives 411/320 = 1.28, which rounds up to 2 columns, and
        // an 800 dp tablet gives 3.
        iColumnNum = (int) Math.ceil(wt / 320);
        mRecyclerView = (RecyclerView) findViewById(R.id.masonry_grid);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(iColumnNum, StaggeredGridLayoutManager.VERTICAL));
        SpacesItemDecoration decoration = new SpacesItemDecoration(8);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The action bar and paging row change only when two events in a row go the same
                // way. For example dy = -4 after an earlier upward event shows them, while a
                // single downward flick after scrolling up only records the new direction.
                if (dy < 0 && iUpOrDown == 1) {
                    actionBar.show();
                    mtableRowLayout.setVisibility(View.VISIBLE);
                }
                if (dy > 0 && iUpOrDown == 2) {
                    actionBar.hide();
                    mtableRowLayout.setVisibility(View.GONE);
                }
                // Direction is stored after the checks above so the next event is compared with
                // this one; dy = 0 keeps the previous direction.
                if (dy < 0)//going up
                {
                    iUpOrDown = 1;
                }
                if (dy > 0)//going down
                {
                    iUpOrDown = 2;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        // pull down to refresh listener
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull-to-refresh returns to the recent-posts feed at page 1 with the default title
            // and no drawer item marked; the refresh action in onOptionsItemSelected does the same
            // steps.
            @Override
            public void onRefresh() {
                actionBar.setTitle(getResources().getString(R.string.app_name));
                strRestAPI = "http://www.blog-site.example/?json=get_recent_posts&count=19&page=";
                // Every drawer item gets a transparent icon so that no category still shows the
                // selection arrow.
                for (int i = 0; i < navigationView.getMenu().size(); i++) {
                    navigationView.getMenu().getItem(i)
                            .setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
                }

                mPageNum = 1;
                mstrPageNum = String.valueOf(mPageNum);
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older
                // request can no longer rebuild the grid after the new one starts.
                if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
                    grabUrl.cancel(true);
                }
                grabUrl = new GrabURL();
                mProgress.setProgress(0);
                grabUrl.execute();
                // mTotalPage still holds the previous total here; GrabURL.onPostExecute rewrites
                // the label once the new total is known.
                mtxtViewPageNum.setText(mPageNum + "/" + mTotalPage);
                medtPageNum.setText("");

            }
        });
        // Code to perform specific operation on click of navigation menu item
        item_click_listener = new NavigationView.OnNavigationItemSelectedListener() {
            // Handles drawer taps. Id 0 is the "Filter by Language" entry, which opens a dialog;
            // any other id is a category id that becomes the feed source, starting at page 1.
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                mstrPageNum = "1";
                mPageNum = 1;
                //if the menu id is not matching the submenu ids
                if (item.getItemId() != 0) {
                    // The category id fills the %d, so for example id 12 gives
                    // "...get_category_posts&id=12&count=19&page=".
                    strRestAPI = String.format("http://www.blog-site.example/?json=get_category_posts&id=%d&count=19&page=", item.getItemId());
                    if (appOnline)
                        actionBar.setTitle(item.getTitle());
                    // The tapped item gets the arrow icon and all others a transparent one, so
                    // exactly one item looks selected.
                    for (int i = 0; i < navigationView.getMenu().size(); i++) {
                        if (navigationView.getMenu().getItem(i).getItemId() == item.getItemId()) {
                            navigationView.getMenu().getItem(i)
                                    .setIcon(R.drawable.ic_play_arrow_black_24dp);
                        } else {
                            navigationView.getMenu().getItem(i)
                                    .setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
                        }
                    }
                    if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
                        grabUrl.cancel(true);
                    }
                    grabUrl = new GrabURL();
                    grabUrl.execute();
                } else {
                    // The language entry defers the fetch until the dialog's Ok button is pressed.
                    getSubMenuSelectedItem(item);
                }
                drawer.closeDrawers();
                return true;
            }

            // Shows a dialog with three language radio buttons. Ok maps them to category ids 32,
            // 37 and 4575, which are the ids PopulateMenuItems leaves out of the drawer list, and
            // then fetches that category.
            private void getSubMenuSelectedItem(final MenuItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                final View dlg = inflater.inflate(R.layout.language_sub_menu, null);
                builder.setView(dlg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                RadioButton rdBtnMr = (RadioButton) dlg.findViewById(R.id.rdBtnMr);
                                RadioButton rdBtnHi = (RadioButton) dlg.findViewById(R.id.rdBtnHi);
                                RadioButton rdBtnEn = (RadioButton) dlg.findViewById(R.id.rdBtnEn);

                                // If no button is checked, strRestAPI keeps its previous prefix
                                // and the fetch below reloads that source at page 1.
                                if (rdBtnMr.isChecked()) {
                                    strRestAPI = String.format("http://www.blog-site.example/?json=get_category_posts&id=%d&count=19&page=", 32);
                                }
                                if (rdBtnHi.isChecked()) {
                                    strRestAPI = String.format("http://www.blog-site.example/?json=get_category_posts&id=%d&count=19&page=", 37);
                                }
                                if (rdBtnEn.isChecked()) {
                                    strRestAPI = String.format("http://www.blog-site.example/?json=get_category_posts&id=%d&count=19&page=", 4575);
                                }
                                if (appOnline && rdBtnMr.isChecked())
                                    actionBar.setTitle(rdBtnMr.getText());
                                if (appOnline && rdBtnHi.isChecked())
                                    actionBar.setTitle(rdBtnHi.getText());
                                if (appOnline && rdBtnEn.isChecked())
                                    actionBar.setTitle(rdBtnEn.getText());

                                // Here item is the "Filter by Language" entry, so that entry is
                                // the one that gets the arrow icon.
                                for (int i = 0; i < navigationView.getMenu().size(); i++) {
                                    if (navigationView.getMenu().getItem(i).getItemId() == item.getItemId()) {
                                        navigationView.getMenu().getItem(i)
                                                .setIcon(R.drawable.ic_play_arrow_black_24dp);
                                    } else {
                                        navigationView.getMenu().getItem(i)
                                                .setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
                                    }
                                }

                                if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
                                    grabUrl.cancel(true);
                                }
                                grabUrl = new GrabURL();
                                grabUrl.execute();

                            }
                        })
                        .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };

        // This anonymous listener, not the activity's own onNavigationItemSelected, is the one the
        // drawer calls.
        navigationView.setNavigationItemSelectedListener(item_click_listener);
        // Setting a second listener replaces the toggle set earlier, so toggle1 is the one that
        // receives drawer events; syncState redraws the toolbar icon to match the drawer state.
        ActionBarDrawerToggle toggle1 = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name,
                R.string.app_name);
        drawer.setDrawerListener(toggle1);
        toggle1.syncState();
        // The default source is the recent-posts feed, 19 posts per page, with mstrPageNum already
        // "1".
        strRestAPI = "http://www.blog-site.example/?json=get_recent_posts&count=19&page=";

        //if grab url is running cancel the operation
        if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
            grabUrl.cancel(true);
        }
        grabUrl = new GrabURL();
        grabUrl.execute();// fetch the remote post from server

        // onSaveInstanceState always stores splashShown as true, so the splash appears on a fresh
        // start but not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            showHelp();
        } else {
            if (!savedInstanceState.getBoolean("splashShown", false)) {
                showHelp();
                savedInstanceState.putBoolean("splashShown", true);
            }
        }
        // schedule alarm when app is accessed
        scheduleAlarm();
        // Focus goes to the root layout so the page-number field does not take focus and open the
        // keyboard at start.
        findViewById(R.id.home_layout).requestFocus();
        // clear push notification badges when app is opened
        ShortcutBadger.removeCount(context);
        //open post from notification
        if(getIntent().hasExtra("postId") && getIntent().hasExtra("fromNotification"))
        {
            // A notification launch needs both extras, and fromNotification must be the string
            // "true"; unlike the deep link path, no postLang extra is passed.
            String strPostId = getIntent().getExtras().getString("postId");
            String strFromNotification = getIntent().getExtras().getString("fromNotification");

            if(strFromNotification.equals("true")) {
                Intent intent = new Intent(context, Webview_post.class);
                intent.putExtra("postId", strPostId);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Records that the splash has already appeared, which onCreate checks when it restores from
     * this bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("splashShown", true);
    }

    // method to show the splash screen
    private void showHelp() {
        // Full-screen splash that closes after five seconds or on a tap. Either way it shows the
        // offline toast when appOnline is false and opens showHomeHelp when the database has no
        // help flag and the device runs API 17 or newer.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.splash);
        LinearLayout overlayLayout = (LinearLayout) dialog.findViewById(R.id.overlayLayout);

        ImageView imgV = (ImageView) overlayLayout.findViewById(R.id.ivInstruction);
        imgV.setAlpha(0.9f);



        // show for 5 seconds and close dialog
        final CountDownTimer timer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (!appOnline) {
                    Toast toast = Toast.makeText(context, "You are offline , to see latest post connect to internet", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                dialog.dismiss();

                // An empty string from getLogin means no one is logged in; only the timer path
                // shows this welcome toast, not the tap path.
                String strlogin = blogDb.getLogin();
                if (!strlogin.equals("")) {
                    Toast toast = Toast.makeText(context, "Welcome " + strlogin + " You are already logged in.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 10);
                    toast.show();
                }
                if (blogDb.getHelpShown() == 0 && Build.VERSION.SDK_INT > 16) {
                    showHomeHelp();
                }
            }
        }.start();
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appOnline) {
                    Toast toast = Toast.makeText(context, "You are offline , to see latest post connect to internet", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                dialog.dismiss();
                if (blogDb.getHelpShown() == 0 && Build.VERSION.SDK_INT > 16) {
                    showHomeHelp();
                }
            }

        });

        dialog.show();
    }

    /**
     * method to schedule push notification in the background
     */
    public void scheduleAlarm() {
        // Construct an intent that will execute the notification receiver
        Intent intent = new Intent(context, MyNotificationReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 0,
                intent, 0);
        // Setup periodic alarm every 8 hours from this point onwards
        long firstMillis = System.currentTimeMillis(); // alarm is set right away
        // INTERVAL_HOUR * 8 is 8 × 3,600,000 = 28,800,000 ms. Inexact repeating lets the system
        // batch the alarm, and RTC_WAKEUP wakes the device when it fires.
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // First parameter is the type: ELAPSED_REALTIME, ELAPSED_REALTIME_WAKEUP, RTC_WAKEUP
        // Interval can be INTERVAL_FIFTEEN_MINUTES, INTERVAL_HALF_HOUR, INTERVAL_HOUR, INTERVAL_DAY
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis,
                AlarmManager.INTERVAL_HOUR * 8, pIntent);
    }

    /**
     * Performs a GET and returns the body with line breaks dropped (lines "a" and "b" become
     * "ab"). It returns "" for any status other than 200 or on any exception, and it closes the
     * connection in finally.
     */
    private String sendToken(String inputURL) {
        String output = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(inputURL);
            connection = (HttpURLConnection) url.openConnection();
            // getResponseCode is what actually sends the request, so a connection failure surfaces
            // here and goes to the catch block.
            if (connection.getResponseCode() == 200) {
                // Response ok, read the response
                InputStream iStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iStream));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null)
                    strBuilder.append(line);
                output = strBuilder.toString();
            } else {
                // Error , Maybe the response code is 404 or 500 or something else
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return output;
    }

    /**
     * method to show app related help to users
     */
    private void showHomeHelp() {
        // Translucent help overlay. Only a tap on it stores the help-shown flag, so closing it any
        // other way leaves the flag at 0 and the overlay can appear again after a later splash.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.help_home);
        LinearLayout overlayLayout = (LinearLayout) dialog.findViewById(R.id.overlayLayout);

        final ImageView imgV = (ImageView) overlayLayout.findViewById(R.id.imgViewHelpHome);
        imgV.setAlpha(0.6f);

        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blogDb.insertHelpShown(1);
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * method to refresh categories
     */
    public void refreshCategories(View view) throws InterruptedException {
        // Runs the connectivity check on a separate thread, because Android forbids network calls
        // on the main thread, then reads appOnline. Online, it empties the stored categories and
        // reloads the drawer from the server; offline, it posts a toast back to the UI thread,
        // since a Toast has to be created there.
        final NetworkConnect nt = new NetworkConnect();
        Thread t = new Thread(new Runnable() {
            public void run() {
                nt.checkInterNet("https://www.google.co.in/");
                if (appOnline) {
                    blogDb.truncateCategories();
                    populateMenuItems = new PopulateMenuItems();
                    // add navigation Menu items
                    populateMenuItems.execute(navMenuObject);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "You are offline , to see latest post connect to internet", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Reports one Analytics screen view named "Home Screen"; onCreate calls it once per creation.
     */
    private void sendScreenImageName() {
        // [START screen_view_hit]
        mTracker.setScreenName("Home Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    /**
     * A back press with the drawer closed asks for confirmation and finishes only on "Yes".
     * Returning true consumes the key, while with the drawer open the key goes to the superclass
     * and reaches onBackPressed, which closes the drawer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK && (this instanceof Home)
                && !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            //Ask the user if they want to quit
            new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon).setTitle("Exit App")
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Stop the activity
                            Home.this.finish();
                        }

                    }).setNegativeButton("No", null).show();
            // Handled here, so the key up doesn't go on to onBackPressed and finish the activity.
            return true;
        }
        //must be inside method
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back closes the open drawer first; only with the drawer closed does the default back
     * behaviour run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Besides inflating the toolbar menu, rebuilds the drawer header with the logged-in name or
     * "Guest User" and wires the search box. It ends by forcing appOnline to true whatever the
     * last network result was.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        header = LayoutInflater.from(this).inflate(R.layout.nav_header_home, null);
        txtVeiwUser = (TextView) header.findViewById(R.id.txtViewUserName);
        //check if user is already logged in
        strUserName = blogDb.getLogin();
        if (!strUserName.equals("")) {
            // Removing header 0 before adding the new one keeps repeated calls from stacking
            // headers.
            navigationView.removeHeaderView(navigationView.getHeaderView(0));
            txtVeiwUser.setText(strUserName);
            navigationView.addHeaderView(header);
        } else {
            navigationView.removeHeaderView(navigationView.getHeaderView(0));
            txtVeiwUser.setText("Guest User");
            navigationView.addHeaderView(header);
        }

        blogDb.getSignUp();

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The searchable configuration comes from this activity's own component entry.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
            // The query is URL-encoded before formatting, so "yoga tips" becomes "yoga+tips";
            // search pages hold 10 posts rather than 19. Returning false lets the SearchView also
            // carry out its default submit action.
            public boolean onQueryTextSubmit(String strQuery) {
                try {
                    strQuery = URLEncoder.encode(strQuery, "utf-8");

                    mstrPageNum = "1";
                    mPageNum = 1;

                    strRestAPI = String.format("http://www.blog-site.example/?json=get_search_results&search=%s&count=10&page=", strQuery);
                    // The keyboard is hidden through whichever view has focus; with no focused
                    // view it stays as it is.
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
                        grabUrl.cancel(true);
                    }
                    grabUrl = new GrabURL();
                    grabUrl.execute();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
        searchView.setOnQueryTextListener(textListener);

        appOnline = true;
        return true;
    }


    /**
     * Maps toolbar items to screens. AboutMe receives a postId string ("6", "2", "3" or "4") that
     * picks its page, refresh repeats the pull-to-refresh steps, and search expands the
     * SearchView.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_videogallary) {
            Intent intent = new Intent(context, VideoGallary.class);
            context.startActivity(intent);
            return true;
        } else if (id == R.id.action_image_gallery) {
            Intent intent = new Intent(context, Image_gallery.class);
            context.startActivity(intent);
            return true;
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(context, Setting.class);
            context.startActivity(intent);
            return true;
        } else if (id == R.id.my_mentor) {
            Intent intent = new Intent(context, AboutMe.class);
            intent.putExtra("postId", "6");
            context.startActivity(intent);
            return true;
        } else if (id == R.id.action_about) {
            // open about me page when about me item is selected
            Intent intent = new Intent(context, AboutMe.class);
            intent.putExtra("postId", "2");
            context.startActivity(intent);
            return true;
        } else if (id == R.id.action_bookmarked_post) {
            Intent intent = new Intent(context, BookmarkedPost.class);
            context.startActivity(intent);
            return true;
        } else if (id == R.id.action_privacy_policy) {
            Intent intent = new Intent(context, AboutMe.class);
            //Privacy policy
            intent.putExtra("postId", "3");

            context.startActivity(intent);
            return true;
        } else if (id == R.id.action_terms_condition) {
            Intent intent = new Intent(context, AboutMe.class);
            //Terms And Conditions
            intent.putExtra("postId", "4");
            context.startActivity(intent);
            return true;
        } else if (id == R.id.action_refresh) {
            // Same reset as the swipe-refresh listener: default title, recent-posts URL, no marked
            // drawer item, page 1, then a new fetch.
            actionBar.setTitle(getResources().getString(R.string.app_name));
            strRestAPI = "http://www.blog-site.example/?json=get_recent_posts&count=19&page=";
            for (int i = 0; i < navigationView.getMenu().size(); i++) {
                navigationView.getMenu().getItem(i)
                        .setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            }
            mPageNum = 1;
            mstrPageNum = String.valueOf(mPageNum);
            if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
                grabUrl.cancel(true);
            }
            grabUrl = new GrabURL();
            mProgress.setProgress(0);
            grabUrl.execute();
            mtxtViewPageNum.setText(mPageNum + "/" + mTotalPage);
            medtPageNum.setText("");
            return true;
        } else if (id == R.id.action_search) {
            if (searchView != null) {
                searchView.onActionViewExpanded();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only closes the drawer and reports the tap as handled; in the setup in onCreate, the drawer
     * calls item_click_listener instead.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * The clicked view's id is used as an index into strPost_id, so it has to equal the post's
     * position on the current page; an id outside the list throws IndexOutOfBoundsException.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        Intent intent = new Intent(context, Webview_post.class);
        intent.putExtra("postId", strPost_id.get(i));
        context.startActivity(intent);
        if (i % 2 == 0) {
            view.setBackgroundColor(Color.rgb(213, 255, 254));
        } else {
            view.setBackgroundColor(Color.rgb(213, 255, 254));
        }
    }

    /**
     * Compares each move with the down position and acts only when vertical travel is larger. For
     * example, down at (100,100) and a move to (110,160) counts as moving down and shows the bars.
     * Returning false lets the touch continue to other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downXValue = event.getX();
                downYValue = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentX = event.getX();
                float currentY = event.getY();
                if (Math.abs(downXValue - currentX) > Math.abs(downYValue - currentY)) {
                    // Horizontal move
                    if (downXValue < currentX) {
                        // Your finger has moved to the right
                    }
                    // Horizontal moves are detected here but change nothing.
                    if (downXValue > currentX) {
                        // Your finger has moved to the left
                    }
                } else {
                    // Vertical move
                    if (downYValue < currentY) {
                        //Your finger has moved down
                        //show the action bar
                        actionBar.show();
                        // Showing and hiding here matches the scroll listener, so both gestures
                        // keep the toolbar and paging row in step.
                        mtableRowLayout.setVisibility(View.VISIBLE);
                    }
                    if (downYValue > currentY) {
                        //Your finger has moved up
                        //Hide the Action Bar
                        actionBar.hide();
                        mtableRowLayout.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Moves forward only while below the total. For example page 3 of 5 becomes 4, and with
     * mTotalPage at 0 (nothing loaded) the tap does nothing.
     */
    public void next(View view) {
        if (mPageNum < mTotalPage) {
            mPageNum = mPageNum + 1;
            mstrPageNum = String.valueOf(mPageNum);
            if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
                grabUrl.cancel(true);
            }
            grabUrl = new GrabURL();
            mProgress.setProgress(0);
            grabUrl.execute();
            mtxtViewPageNum.setText(mPageNum + "/" + mTotalPage);
        }
    }

    /**
     * Moves back only above page 1, so the page never drops below 1.
     */
    public void previous(View view) {
        if (mPageNum > 1) {
            mPageNum = mPageNum - 1;
            mstrPageNum = String.valueOf(mPageNum);
            if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
                grabUrl.cancel(true);
            }
            grabUrl = new GrabURL();
            mProgress.setProgress(0);
            grabUrl.execute();
            mtxtViewPageNum.setText(mPageNum + "/" + mTotalPage);
        }
    }

    /**
     * Jumps to the typed page only when it lies between 1 and mTotalPage. For example, with 12
     * pages "7" loads page 7, while "0", "15" and an empty field change nothing.
     */
    public void gotoPage(View view) {
        if (!medtPageNum.getText().toString().equals("")) {
            int tempPageNum = 0;
            try {
                tempPageNum = Integer.parseInt(medtPageNum.getText().toString());
            } catch (NumberFormatException e) {
                // Too long for an int, so past the last page: 0 leaves the page unchanged.
            }
            // The mPageNum <= mTotalPage check also blocks jumps while the current page lies past
            // a total that has since shrunk.
            if (mPageNum <= mTotalPage && tempPageNum > 0 && tempPageNum <= mTotalPage) {
                mPageNum = tempPageNum;
                mstrPageNum = String.valueOf(mPageNum);
                if (grabUrl != null && grabUrl.getStatus() != AsyncTask.Status.FINISHED) {
                    grabUrl.cancel(true);
                }
                grabUrl = new GrabURL();
                mProgress.setProgress(0);
                grabUrl.execute();
                mtxtViewPageNum.setText(mPageNum + "/" + mTotalPage);

                // The keyboard is hidden only after an accepted jump, so a rejected number stays
                // editable.
                View view1 = getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            }
        }

    }

    /**
     * Bundles the drawer menu with the category lists so a single AsyncTask argument carries all
     * three. It holds references, not copies, so the lists are the activity's own.
     */
    class NavMenuClass {
        ArrayList items;
        Menu menu;
        ArrayList<Integer> itemId;

        public NavMenuClass(Menu m, ArrayList item, ArrayList<Integer> iId) {
            items = item;
            menu = m;
            itemId = iId;
        }

        public Menu getMenu() {
            return menu;
        }

        public ArrayList getItems() {
            return items;
        }

        public ArrayList getItemsId() {
            return itemId;
        }
    }

    /**
     * Loads top-level categories in the background, stores new ones in the database, then rebuilds
     * the drawer menu on the UI thread. The stored list or built-in defaults are used when the
     * fetch fails.
     */
    public class PopulateMenuItems extends AsyncTask<NavMenuClass, Void, NavMenuClass> {
        /**
         * Returns the same wrapper it received whether or not the fetch or parse succeeded, so
         * onPostExecute always runs with it.
         */
        @Override
        protected NavMenuClass doInBackground(NavMenuClass... params) {
            NavMenuClass nmcObject;
            nmcObject = params[0];
            // Clearing before the fields are repointed empties the lists the wrapper shares, so a
            // second run (from refreshCategories) does not append duplicate categories.
            items.clear();
            itemId.clear();
            items = nmcObject.getItems();
            itemId = nmcObject.getItemsId();
            try {
                // per_page=35 and parent=0 ask for up to 35 top-level categories from the first
                // page only.
                String output = getPostData("http://www.blog-site.example/wp-json/wp/v2/categories?per_page=35&parent=0&page=1");

                if (!output.equals("")) {
                    JSONArray jArray = new JSONArray(output);
                    String catName = "";
                    int catId = 0;
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            catId = json_data.getInt("id");
                            // Html.fromHtml decodes entities in names, so "News &amp; Views"
                            // becomes "News & Views".
                            catName = Html.fromHtml(json_data.getString("name")).toString();
                            items.add(catName);
                            itemId.add(catId);
                            if (!blogDb.isCatIdPresent(catId)) {
                                blogDb.insertCategories(catId, catName);
                            }
                        }
                    }
                }
                return params[0];
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
            return params[0];
        }

        /**
         * Runs on the UI thread and replaces the whole menu. Online, it uses the fetched lists;
         * offline, it reads stored categories, and if there are none it seeds both the database
         * and the lists from Categories_Offline.
         */
        protected void onPostExecute(NavMenuClass nmcObject) {
            Menu menu = nmcObject.getMenu();
            menu.clear();
            ArrayList items;
            ArrayList itemId;
            if (appOnline) {
                items = nmcObject.getItems();
                itemId = nmcObject.getItemsId();
            } else {
                items = new ArrayList();
                itemId = new ArrayList();
                blogDb.getCategories(items, itemId);
                if (items.size() == 0) {
                    for (int i = 0; i < Categories_Offline.catId.length; i++) {
                        Home.this.items.add(Categories_Offline.catItem[i]);
                        Home.this.itemId.add(Categories_Offline.catId[i]);
                        if (!blogDb.isCatIdPresent(Categories_Offline.catId[i])) {
                            blogDb.insertCategories(Categories_Offline.catId[i], Categories_Offline.catItem[i]);
                        }
                        items.add(Categories_Offline.catItem[i]);
                        itemId.add(Categories_Offline.catId[i]);
                    }

                }
            }

            // Group 1 with id 0 is the entry item_click_listener recognises as the language
            // filter, so no category may use id 0.
            menu.add(1, 0, 0, "Filter by Language");


            // language categories are reached through the "Filter by Language" entry
            for (int i = 0; i < items.size(); i++) {
                // Ids 4575, 32 and 37 are the language categories the dialog offers; 859 is left
                // out as well, and every other category gets its own entry in group 2.
                if (((Integer) itemId.get(i)) != 4575 && ((Integer) itemId.get(i)) != 32 && ((Integer) itemId.get(i)) != 37 && ((Integer) itemId.get(i)) != 859) {
                    menu.add(2, (Integer) itemId.get(i), 0, items.get(i).toString());
                }
            }
        }

        /**
         * The only network helper this task uses. It sets appOnline to true on status 200 and to
         * false on any other status or exception, which is what chooses the branch in
         * onPostExecute.
         */
        private String getPostData(String inputURL) {
            String output = "";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(inputURL);
                connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() == 200) {
                    // Response ok, read the response
                    InputStream iStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iStream));
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                        strBuilder.append(line);
                    output = strBuilder.toString();
                    appOnline = true;
                } else {
                    // Error , Maybe the response code is 404 or 500 or something else
                    appOnline = false;
                }
            } catch (Exception e) {
                appOnline = false;
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return output;
        }

    }

    /**
     * Fetches one page of posts for strRestAPI and mstrPageNum, caches them, and redraws the grid.
     * Each instance runs once, so every page change creates a new one.
     */
    public class GrabURL extends AsyncTask<Void, Void, String> {

        /**
         * A database helper of its own, used in onPostExecute to read stored posts when offline.
         */
        BlogDataBase dbBlog = new BlogDataBase(Home.this);

        /**
         * The cancel check happens only before the fetch starts; the returned string is always ""
         * and onPostExecute does not use it.
         */
        @Override
        protected String doInBackground(Void... params) {
            if (!isCancelled()) {
                getImagesandPost(mstrPageNum);
            }
            return "";
        }

        /**
         * Offline, the page is served from the database at 10 posts per page; for example 47
         * stored posts give ceil(4.7) = 5 pages. Online, the lists were already filled by
         * getImagesandPost.
         */
        @Override
        protected void onPostExecute(String strResult) {
            if (!appOnline) {
                mTotalPage = (int) Math.ceil((double) dbBlog.getOfflinePostCount() / 10);
                dbBlog.getPostContent(Integer.parseInt(mstrPageNum), strPost_id, strPostTitleArray, strImageUrlArray);
                mProgress.setProgress(100);
            }

            // The layout manager and adapter are rebuilt on every page, so the adapter receives
            // the freshly filled list objects and the current page number.
            mRecyclerView.removeAllViews(); // Clear all views (imageview/textview) inside view group
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(iColumnNum, StaggeredGridLayoutManager.VERTICAL));
            MasonryAdapter adapter = new MasonryAdapter(context, strImageUrlArray, strPostTitleArray, strPost_id, mPageNum, mRecyclerView);
            mRecyclerView.setAdapter(adapter);
            // Add new data(view) to Adapter now!
            adapter.notifyDataSetChanged();
            // Enabling the buttons here is what unlocks paging after the first load finishes.
            mbtnPrevious.setEnabled(true);
            mbtnNext.setEnabled(true);
            mbtnGoto.setEnabled(true);
            mtxtViewPageNum.setText(mPageNum + "/" + mTotalPage);

            // stop the refresh indicator
            mSwipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Reads the page through getResponse and, when status is "ok", takes the page count,
         * rebuilds the three lists from published posts, and inserts or updates each one in the
         * database. Responses that are not "ok" leave the lists and the total unchanged.
         */
        private void getImagesandPost(String strPageNum) {
            try {
                String output = getResponse(strRestAPI + strPageNum);
                String postURL = "";

                // Error results from getResponse carry status "false", so they pass this empty
                // check but fail the "ok" check below.
                if (!output.equals("")) {
                    JSONObject jObjArray = new JSONObject(output);
                    if (jObjArray.getString("status").equals("ok")) {
                        mTotalPage = Integer.parseInt(jObjArray.getString("pages"));
                        String strPostId = "";
                        String strTitle = "";
                        String strImgUrl = "";
                        String strContent = "";
                        String strDate = "";
                        JSONArray jArrayPost = jObjArray.getJSONArray("posts");
                        double iProgress = mProgress.getProgress();
                        double iProgressTotal = jArrayPost.length();
                        double iProgressStart = 0;

                        // The lists are emptied only once a valid response has arrived, so a
                        // failed request leaves the previous page's entries for onPostExecute.
                        strPost_id.clear();
                        strImageUrlArray.clear();
                        strPostTitleArray.clear();
                        for (int i = 0; i < jArrayPost.length(); i++) {

                            JSONObject postObj = jArrayPost.getJSONObject(i);
                            iProgressStart = iProgressStart + 1;

                            // spread the remaining progress evenly over the posts
                            double iResult = (100 - iProgress) / iProgressTotal;
                            // Spreads what remains of the bar evenly over the posts. Starting at 0
                            // with 19 posts, each post adds 100/19 ≈ 5.26, so post 1 shows 5, post
                            // 10 shows 52 and post 19 shows 100.
                            iResult = iResult * iProgressStart;
                            iResult = iProgress + iResult;
                            mProgress.setProgress((int) iResult);

                            strPostId = postObj.getString("id");
                            // Only posts with status "publish" reach the grid and the database;
                            // other posts still advance the progress bar.
                            if (postObj.getString("status").equals("publish")) {
                                strContent = postObj.getString("content");
                                // Content is stored with newlines removed.
                                strContent = strContent.replace("\n", "");
                                // A post with no plain title is shown and stored with an empty
                                // title.
                                if (postObj.has("title_plain"))//json api provides the plain title
                                    strTitle = postObj.getString("title_plain");
                                else
                                    strTitle = "";
                                strDate = postObj.getString("date");

                                // "0" stands in as the modified value when the post has none.
                                String strModified = "0";
                                if (postObj.has("modified"))
                                    strModified = postObj.getString("modified");

                                // With custom_fields present, fifu_image_url's first entry is
                                // used, then the medium thumbnail, then "thumbnail". Without
                                // custom_fields the image stays "".
                                strImgUrl = "";
                                if (!postObj.isNull("custom_fields")) {
                                    JSONObject jcustfields = postObj.getJSONObject("custom_fields");
                                    if (!jcustfields.isNull("fifu_image_url")) {
                                        JSONArray jfifu_image_url = jcustfields.getJSONArray("fifu_image_url");
                                        if (jfifu_image_url.length() > 0) {
                                            strImgUrl = jfifu_image_url.getString(0);
                                        }
                                    } else if (!postObj.isNull("thumbnail_images")) {
                                        // For the first post of page 1 only the medium size is
                                        // tried; later posts fall back to "thumbnail" when medium
                                        // is missing.
                                        JSONObject jThumImg = postObj.getJSONObject("thumbnail_images");
                                        if (i == 0 && mPageNum == 1) {
                                            if (!jThumImg.isNull("medium")) {
                                                JSONObject jMedium = jThumImg.getJSONObject("medium");
                                                strImgUrl = jMedium.getString("url");
                                            }
                                        } else if (!jThumImg.isNull("medium")) {
                                            JSONObject jMedium = jThumImg.getJSONObject("medium");
                                            strImgUrl = jMedium.getString("url");
                                        } else if (!postObj.isNull("thumbnail")) {
                                            strImgUrl = postObj.getString("thumbnail");
                                        }
                                    } else if (!postObj.isNull("thumbnail")) {
                                        strImgUrl = postObj.getString("thumbnail");
                                    }
                                }
                                postURL = postObj.getString("url");

                                // All three lists grow together so a post keeps the same index in
                                // each.
                                strPost_id.add(strPostId);
                                strImageUrlArray.add(strImgUrl);
                                strPostTitleArray.add(strTitle);
                                if (postObj.has("modified"))
                                    strModified = postObj.getString("modified");
                                // The one-element array lets isPostIdPresent hand back the stored
                                // modified value; it starts as "" for posts that are not stored.
                                String[] strModifiedOfflineArr = new String[1];
                                strModifiedOfflineArr[0] = "";

                                if (!blogDb.isPostIdPresent(strPostId, strModifiedOfflineArr)) {
                                    blogDb.insertPost(strPostId, strTitle, strImgUrl, strContent, postURL, strDate, strModified);
                                }
                                // The stored copy is rewritten whenever the server's modified
                                // value differs from what came back through the array; matching
                                // values leave it untouched.
                                if (!strModified.equals(strModifiedOfflineArr[0])) {
                                    blogDb.UpdatePost("Latest_Post", strPostId, strTitle, strImgUrl, strContent, postURL, strDate, strModified);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses a bare JSON array of posts, with the page total taken from a response header by
         * getPostDataV2. Title and content come from their "rendered" fields, the image from
         * custom_thumbnail_url or else fifu_thumbnail_url, and the address from "link"; caching
         * works as in getImagesandPost.
         */
        private void getImagesandPostV2(String strPageNum) {
            try {
                String[] totalPostCount = new String[1];
                String output = getPostDataV2(strRestAPI + strPageNum, totalPostCount);
                String postURL = "";

                if (!output.equals("")) {
                    // totalPostCount[0] holds the header value, which is used as the page total.
                    mTotalPage = Integer.parseInt(totalPostCount[0]);
                    JSONArray jArrayPost = new JSONArray(output);
                    String strPostId = "";
                    String strTitle = "";
                    String strImgUrl = "";
                    String strContent = "";
                    String strDate = "";
                    double iProgress = mProgress.getProgress();
                    double iProgressTotal = jArrayPost.length();
                    double iProgressStart = 0;

                    strPost_id.clear();
                    strImageUrlArray.clear();
                    strPostTitleArray.clear();
                    for (int i = 0; i < jArrayPost.length(); i++) {

                        JSONObject postObj = jArrayPost.getJSONObject(i);
                        iProgressStart = iProgressStart + 1;

                        // spread the remaining progress evenly over the posts
                        double iResult = (100 - iProgress) / iProgressTotal;
                        // Same even spreading of the remaining progress as in getImagesandPost.
                        iResult = iResult * iProgressStart;
                        iResult = iProgress + iResult;
                        mProgress.setProgress((int) iResult);

                        strPostId = postObj.getString("id");
                        // The rendered title is stored as it arrives, without decoding entities.
                        JSONObject jContent = postObj.getJSONObject("content");
                        strContent = jContent.getString("rendered");
                        JSONObject jTitle = postObj.getJSONObject("title");
                        strTitle = jTitle.getString("rendered");
                        strDate = postObj.getString("date");

                        String strModified = "0";
                        if (postObj.has("modified"))
                            strModified = postObj.getString("modified");

                        strImgUrl = "";

                        if (!postObj.isNull("custom_thumbnail_url")) {
                            JSONArray jCustomThumbUrl = postObj.getJSONArray("custom_thumbnail_url");
                            if (jCustomThumbUrl.length() > 0) {
                                strImgUrl = jCustomThumbUrl.getString(0);
                            }
                        } else if (!postObj.isNull("fifu_thumbnail_url")) {
                            // fifu_thumbnail_url is read only when custom_thumbnail_url is null or
                            // absent.
                            JSONArray jfifu_thumbnail_url = postObj.getJSONArray("fifu_thumbnail_url");
                            if (jfifu_thumbnail_url.length() > 0) {
                                strImgUrl = jfifu_thumbnail_url.getString(0);
                            }
                        }
                        postURL = postObj.getString("link");

                        strPost_id.add(strPostId);
                        strImageUrlArray.add(strImgUrl);
                        strPostTitleArray.add(strTitle);
                        if (postObj.has("modified"))
                            strModified = postObj.getString("modified");
                        String[] strModifiedOfflineArr = new String[1];
                        strModifiedOfflineArr[0] = "";

                        if (!blogDb.isPostIdPresent(strPostId, strModifiedOfflineArr)) {
                            blogDb.insertPost(strPostId, strTitle, strImgUrl, strContent, postURL, strDate, strModified);
                        }
                        if (!strModified.equals(strModifiedOfflineArr[0])) {
                            blogDb.UpdatePost("Latest_Post", strPostId, strTitle, strImgUrl, strContent, postURL, strDate, strModified);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the body on status 200 and "" otherwise, moving the progress bar to 5, 10 and 15
         * as the request advances; a thrown exception clears appOnline and shows its message in a
         * MessageBox.
         */
        private String getPostData(String inputURL) {
            String output = "";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(inputURL);
                mProgress.setProgress(5);
                connection = (HttpURLConnection) url.openConnection();
                mProgress.setProgress(10);
                if (connection.getResponseCode() == 200) {
                    // Response ok, read the response
                    mProgress.setProgress(15);
                    InputStream iStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iStream));
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                        strBuilder.append(line);
                    output = strBuilder.toString();
                    appOnline = true;
                } else {
                    // Error , Maybe the response code is 404 or 500 or something else
                    appOnline = false;
                }
            } catch (Exception e) {
                appOnline = false;
                new MessageBox(context).show("Error", e.getMessage(), "Ok");
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return output;
        }

        /**
         * Returns the raw body on 200. 400 and 401 both become {"status":"false","msg":"Invalid
         * Credentials."}, any exception becomes a "not able to connect." object, and other codes
         * give "". It only ever clears appOnline and never sets it, so the flag stays false until
         * another helper or onCreateOptionsMenu sets it.
         */
        public String getResponse(String inputURL) {
            String output = "";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(inputURL);

                connection = (HttpURLConnection) url.openConnection();
                // Connecting may take up to 30,000 ms, that is 30 seconds; reading keeps the
                // connection's default timeout.
                connection.setConnectTimeout(30000);

                if (connection.getResponseCode() == 200) {
                    // Response ok, read the response
                    InputStream iStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iStream));
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                        strBuilder.append(line);
                    output = strBuilder.toString();
                } else if (connection.getResponseCode() == 400) {
                    // Building the error object by hand means callers parse a JSON object whose
                    // status is not "ok" and skip it.
                    String output_error = "";
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put("status", "false");
                        jObj.put("msg", "Invalid Credentials.");
                        output_error = jObj.toString();
                        output = output_error;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (connection.getResponseCode() == 401) {
                    String output_error = "";
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put("status", "false");
                        jObj.put("msg", "Invalid Credentials.");
                        output_error = jObj.toString();
                        output = output_error;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                appOnline = false;
                String output_error = "";
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("status", "false");
                    jObj.put("msg", "not able to connect.");
                    output_error = jObj.toString();
                    output = output_error;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return output;
        }

        /**
         * Same request as getPostData, but it also returns the page-total header through the
         * one-element array; non-200 responses set that value to "0" and clear appOnline.
         */
        private String getPostDataV2(String inputURL, String[] totalPostCount) {
            String output = "";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(inputURL);
                mProgress.setProgress(5);
                connection = (HttpURLConnection) url.openConnection();
                mProgress.setProgress(10);
                if (connection.getResponseCode() == 200) {
                    // Response ok, read the response
                    mProgress.setProgress(15);
                    // total page count is sent in the response header
                    totalPostCount[0] = connection.getHeaderField("X-WP-TotalPages");

                    // The body's lines are joined without separators before being returned as one
                    // string.
                    InputStream iStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iStream));
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                        strBuilder.append(line);
                    output = strBuilder.toString();
                    appOnline = true;
                } else {
                    // Error , Maybe the response code is 404 or 500 or something else
                    appOnline = false;
                    totalPostCount[0] = "0";
                }
            } catch (Exception e) {
                appOnline = false;
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return output;
        }
    }
}

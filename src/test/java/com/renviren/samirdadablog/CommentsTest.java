/*
 * Robolectric tests for the Comments and CommentsPage screens. They cover posting through the
 * shared post helper, the login and empty-text guards, an error message from the blog, and listing
 * a post's comments online and from storage. Outcomes are read from the latest dialog through
 * ShadowDialog, and request query strings are checked with Support.requested.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.requested;
import static com.renviren.samirdadablog.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Comments and CommentsPage: posting a comment and listing a post's comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    Context context;

    @Before
    public void setUp() {
        Support.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the standard message view of an alert-style dialog. A dialog without one gives "", so
     * the assertion fails on a readable value instead of a null pointer.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Types the comment, taps Post and returns the message the app then shows. */
    private static String post(Activity screen, int text, int button, String comment) {
        // The dialog shown before the click lets the wait tell a new dialog from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) screen.findViewById(text)).setText(comment);
        screen.findViewById(button).performClick();
        // Runs the click's queued main-thread work before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // A progress dialog may appear first while the request runs; only the next dialog that is
        // not a progress dialog carries the outcome message.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog()
                instanceof android.app.ProgressDialog));
        return message(ShadowDialog.getLatestDialog());
    }

    @Test
    public void C1_postsACommentForModeration() {
        Support.storeLogin(context, "Ravi");
        Comments screen = Robolectric.buildActivity(Comments.class,
                new Intent(context, Comments.class).putExtra("postId", 1045)).setup().get();
        assertEquals("Comment Successfully send for moderation",
                post(screen, R.id.txtComment, R.id.buttonpostComment, "Very good post"));
        // The stored cookie goes into the query URL-encoded, with "|" as %7C, and the comment is
        // form-encoded, with spaces as "+".
        assertTrue(requested("json=submit_comment&cookie=reader%7Ccookie&post_id=1045&content=Very+good+post"));
    }

    @Test
    public void C1_needsALoginAndAComment() {
        Comments screen = Robolectric.buildActivity(Comments.class,
                new Intent(context, Comments.class).putExtra("postId", 1045)).setup().get();
        // Without a stored login, the app answers with a message dialog instead of a request.
        assertEquals("Please Login to Post Comment", post(screen, R.id.txtComment, R.id.buttonpostComment, "Hello"));

        Support.storeLogin(context, "Ravi");
        // Once logged in, an empty comment must be refused silently: the latest dialog stays the
        // same object and no submit_comment request is made.
        Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) screen.findViewById(R.id.txtComment)).setText("");
        screen.findViewById(R.id.buttonpostComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(requested("submit_comment"));
    }

    @Test
    public void C1_reportsTheBlogsError() {
        Support.storeLogin(context, "Ravi");
        Comments screen = Robolectric.buildActivity(Comments.class,
                new Intent(context, Comments.class).putExtra("postId", 77)).setup().get();
        // For post id 77 the blog answers with an error, and its message text reaches the dialog
        // unchanged.
        assertEquals("Post not found.", post(screen, R.id.txtComment, R.id.buttonpostComment, "Hello"));
    }

    @Test
    public void C2_listsThePostsCommentsAndPosts() {
        CommentsPage page = Robolectric.buildActivity(CommentsPage.class,
                new Intent(context, CommentsPage.class).putExtra("postId", 1045)).setup().get();
        TableLayout table = page.findViewById(R.id.TableLayout_Comment_page);
        // Post 1045 has two comments; the rows appear once the background load ends.
        waitUntil(() -> table.getChildCount() == 2);
        TableRow first = (TableRow) table.getChildAt(0);
        String text = ((TextView) first.getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith("Reader 1") && text.contains("Comment 1 on blog post 45"));
        // Rows alternate grey shades: 225 for the first row and 235 for the second.
        assertEquals(Color.rgb(225, 225, 225), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(Color.rgb(235, 235, 235), ((ColorDrawable) table.getChildAt(1).getBackground()).getColor());

        // The list page also posts comments, through its own text field and button.
        Support.storeLogin(context, "Ravi");
        assertEquals("Comment Successfully send for moderation",
                post(page, R.id.txtComment_page, R.id.buttonpostComment_page, "Thanks"));
    }

    @Test
    public void C2_offlineShowsTheStoredComments() {
        // A first, online open loads post 1044's comments so they can be stored. The wait only
        // lasts until that request is recorded, and then the connection is switched off.
        Robolectric.buildActivity(CommentsPage.class, new Intent(context, CommentsPage.class).putExtra("postId", 1044)).setup();
        waitUntil(() -> requested("comments?post=1044"));
        Support.offline(true);
        CommentsPage page = Robolectric.buildActivity(CommentsPage.class,
                new Intent(context, CommentsPage.class).putExtra("postId", 1044)).setup().get();
        TableLayout table = page.findViewById(R.id.TableLayout_Comment_page);
        waitUntil(() -> table.getChildCount() == 2);
        // The second open filled its two rows while Home.appOnline stayed false, so they came from
        // storage.
        assertFalse(Home.appOnline);
    }
}

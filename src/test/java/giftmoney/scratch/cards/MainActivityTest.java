/*
 * Robolectric tests that drive MainActivity as a user would and check what it writes to the
 * TotalMoney and saveDate preferences, which dialogs, toasts and screens it shows, and which
 * activities it starts. Helpers launch the activity and poll the main looper until the share link
 * has arrived or a toast has appeared, serve a folder over HTTP for that fetch, and feed the
 * scratch card synthetic finger strokes. Each test that starts a server stops it in finally,
 * freeing the port for the next.
 */
package giftmoney.scratch.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.example.ShareServer;
import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Folder served for the share fetch; its share/share_scratchcardfb.php file holds the JSON
     * whose shareLink the app should pick up.
     */
    static final File SHARE_FILES = new File("stubs/share/files");
    /**
     * Today's date as yyyy-MM-dd, the form the tests store under presentDate to mean the scratch
     * count belongs to today.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * A fresh temporary folder per test, used to serve a malformed share file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts MainActivity as the launcher does and waits until its share link fetch is over. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Polls up to 1000 times at 10 ms, about ten seconds, stopping once share_link is set or
        // any toast exists, since the fetch's error paths report by toast instead of setting the
        // link.
        for (int i = 0; i < 1000 && activity.share_link == null
                && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            // Tasks posted to the main looper, such as the fetch's result handling, run only when
            // the looper is idled here; sleeping alone would not deliver them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static HttpServer serve(File files) throws Exception {
        // The port is the http.proxyPort system property, so requests the app sends through that
        // proxy setting reach this server.
        return ShareServer.start(Integer.getInteger("http.proxyPort"), files);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** One finger stroke across the card, along the given number of evenly spread rows. */
    private static void scratch(View card, int rows) {
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int row = 0; row < rows; row++) {
            // Rows sit in the middle of equal bands: with 8 rows on a 400 px card, y runs 25, 75,
            // … 375.
            float y = card.getHeight() * (row + 0.5f) / rows;
            // Each row is a move to the left edge and then across to the right edge, so the single
            // path zigzags down the card.
            card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
        }
        // Only UP makes the card report its wiped share, so each call is judged once, at its end.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, card.getWidth(), 0, 0));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsAFreshAmountAndTheSavedBalance() throws Exception {
        prefs("TotalMoney").edit().putString("money", "120").commit();
        // A Wi-Fi-only tablet: no mobile network at all
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile info is null rather than disconnected; the latest dialog must still be the
        // progress dialog, so Wi-Fi alone counts as connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        int amount = Integer.parseInt(text(activity, R.id.codeTxt));
        // The fresh amount varies between launches, so only its 1 to 50 range is checked.
        assertTrue(amount >= 1 && amount <= 50);
        assertEquals("₹120", text(activity, R.id.balanceAmountId));
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void scratchingOverHalfTheCardOpensTheRewardAndCollectSavesIt() throws Exception {
        prefs("TotalMoney").edit().putString("money", "120").commit();
        prefs("saveDate").edit().putString("presentDate", TODAY)
                .putString("totalScratchInADay", "7").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View card = activity.findViewById(R.id.scratchCard);
        String amount = text(activity, R.id.codeTxt);

        // One row wipes too little: the card stays visible and no reward dialog replaces the
        // progress dialog.
        scratch(card, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(View.VISIBLE, card.getVisibility());

        // The cover keeps the first stroke's holes, and eight more rows push the share high enough
        // that the card hides, the image beneath shows and the reward dialog carries the amount
        // from codeTxt.
        scratch(card, 8);
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        assertEquals(amount, ((TextView) reward.findViewById(R.id.balanceInDialogView)).getText().toString());

        // The dialog reference from before is kept, so the click below shows its button still
        // works after the activity resumes.
        controller.pause().stop().restart().resume(); // the user leaves and comes back to the reward
        reward.findViewById(R.id.btn_positive).performClick();
        // Collect adds the amount to the saved string: 120 plus, say, 35 is stored as "155"; the
        // day count then goes from 7 to 8 and presentDate stays today.
        assertEquals(String.valueOf(120 + Integer.parseInt(amount)), prefs("TotalMoney").getString("money", ""));
        assertEquals("8", prefs("saveDate").getString("totalScratchInADay", ""));
        assertEquals(TODAY, prefs("saveDate").getString("presentDate", ""));
        // Collecting starts MainActivity again for a new card.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twentyScratchesTodayBlockTheCardButNotOnAnotherDay() throws Exception {
        prefs("saveDate").edit().putString("presentDate", "2000-01-01")
                .putString("totalScratchInADay", "20").commit();
        // A count of 20 saved under another day leaves the blocking layout hidden, so an old day's
        // count does not carry over.
        assertEquals(View.INVISIBLE, launch().findViewById(R.id.showHiddenLayout).getVisibility());

        prefs("saveDate").edit().putString("presentDate", TODAY).commit();
        MainActivity activity = launch();
        // The same 20 under today's date shows the blocking layout, and a stroke that would reveal
        // the card elsewhere opens no reward.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showHiddenLayout).getVisibility());
        scratch(activity.findViewById(R.id.scratchCard), 8);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void shareLinkIsFetchedFromTheServer() throws Exception {
        HttpServer server = serve(SHARE_FILES);
        try {
            String served = new String(Files.readAllBytes(
                    new File(SHARE_FILES, "share/share_scratchcardfb.php").toPath()), "UTF-8");
            // The expected link is parsed from the served file itself, so the test follows
            // whatever that file holds.
            assertEquals(new JSONObject(served).getString("shareLink"), launch().share_link);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shareLinkErrorsShowToasts() throws Exception {
        // No server is started yet, so the fetch fails, share_link stays null and the connection
        // error toast appears.
        assertNull(launch().share_link);
        assertEquals("Please check your net connection errors!", ShadowToast.getTextOfLatestToast());

        // Without this reset, launch would stop polling at once because a toast already exists.
        ShadowToast.reset();
        File share = folder.newFolder("share");
        // The server answers with a body that is not JSON, so the fetch succeeds but parsing fails
        // with its own toast.
        Files.write(new File(share, "share_scratchcardfb.php").toPath(), "not json".getBytes("UTF-8"));
        HttpServer server = serve(folder.getRoot());
        try {
            assertNull(launch().share_link);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Json parsing error:"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shareCreditsFiveAndSendsTheLinkToWhatsApp() throws Exception {
        // A balance of 10 makes the credit of 5 from sharing show as 15.
        prefs("TotalMoney").edit().putString("money", "10").commit();
        HttpServer server = serve(SHARE_FILES);
        try {
            MainActivity activity = launch();
            activity.findViewById(R.id.shareId).performClick();

            assertEquals("15", prefs("TotalMoney").getString("money", ""));
            assertEquals("₹15", text(activity, R.id.balanceAmountId));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("com.whatsapp", send.getPackage());
            assertEquals("text/plain", send.getType());
            // The shared text must end with the fetched link, which launch has waited for.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.share_link));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bankShowsTheSavedBalance() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.bankId).performClick();
        assertEquals(Bank.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Bank reads preferences when created, so a value written now shows in a Bank built after
        // it.
        prefs("TotalMoney").edit().putString("money", "155").commit();
        Bank bank = Robolectric.buildActivity(Bank.class).setup().get();
        assertEquals("₹155", ((TextView) bank.findViewById(R.id.bankBalanceId)).getText().toString());
    }

    @Test
    public void withoutConnectionTheDialogsOkClosesTheApp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, the case that brings up the no-connection
        // alert.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // The executor drops every task, so the fetch never completes and nothing but the alert's
        // OK closes its progress dialog.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the share link fetch is still running
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress dialog is shown first and the alert after it, hence index 0 and latest.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back cannot dismiss the alert; OK is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Finishing must also close the progress dialog, since no fetch result ever will.
        assertFalse(progress.isShowing());
    }

    @Test
    public void backSendsTheAppToTheBackground() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        // Back moves the task behind others instead of finishing, so the activity stays alive.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}

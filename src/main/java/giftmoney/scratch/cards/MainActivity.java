/*
 * Runs a daily scratch-card screen. On create it starts a share-link fetch, checks connectivity,
 * draws a random amount onto the card, restores today's scratch count and the saved balance, and
 * loads ads. Scratching more than half of the card hides it and opens a reward dialog. That
 * dialog's button credits the amount to the balance in SharedPreferences, records one more scratch
 * for today and relaunches the activity. The fields sum and countScratch mirror the stored balance
 * and daily count, so the retrieve methods must run before any save. Tapping share adds a fixed
 * bonus and sends text that ends with the fetched link.
 */
package giftmoney.scratch.cards;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    final Context context = MainActivity.this;
    Button btn_positive;
    String firstSavedDate;
    private TextView balanceAmount;
    private TextView bankId, codeTxt;
    private ScratchCard mScratchCard;
    int flag = 0;
    /**
     * Balance in rupees held in memory. retrieveMoney seeds it from storage, and SaveMoney and
     * SaveMoneyShare add to it and write the total back, so a save that runs before retrieveMoney
     * would overwrite the stored balance with only the new amount.
     */
    int sum = 0;
    private RelativeLayout relativeLayout;
    private ImageView imageView;
    private AdView adView;
    private InterstitialAd interstitialAd;
    String savedDate, runningDate, totalScratchInADay;
    Date date;
    /**
     * Scratches counted for today. retrieveDateAndTotalScratch adds the stored count when the
     * stored date is today, and countScratchesForASingleDay increments it and stores the result.
     */
    int countScratch = 0;
    private ProgressDialog pDialog;
    // URL to get the share link JSON
    private static String url = "http://api.example/share/share_scratchcardfb.php";

    private String TAG = MainActivity.class.getSimpleName();
    /**
     * share_str is written on the background thread of GetShareLink. share_link receives it on the
     * UI thread in onPostExecute and stays null if the fetch or the parse failed.
     */
    String share_str, share_link;
    private TextView shareId;

    boolean connected=false;

    private void initializeWigets() {
        codeTxt = (TextView) findViewById(R.id.codeTxt);
        mScratchCard = (ScratchCard) findViewById(R.id.scratchCard);
        // An amount is drawn only while the card has none. onStart binds the widgets again, and the
        // amount on the card, which the reward dialog shows and SaveMoney credits, has to stay.
        if (codeTxt.getText().toString().equals("")) {
            codeTxt.setText(Utils.generateNewCode());
        }
        bankId = (TextView) findViewById(R.id.bankId);
        balanceAmount = (TextView) findViewById(R.id.balanceAmountId);
        imageView = (ImageView) findViewById(R.id.imageView);
        shareId = (TextView) findViewById(R.id.shareId);
        relativeLayout = (RelativeLayout) findViewById(R.id.showHiddenLayout);
        btn_positive= (Button) findViewById(R.id.btn_positive);

    }


    /**
     * true makes the card layer invisible, uncovering what lies beneath it; false shows it again.
     */
    private void scratch(boolean hide) {
        if (hide) {
            mScratchCard.setVisibility(View.INVISIBLE);
        } else {
            mScratchCard.setVisibility(View.VISIBLE);
        }
    }

    private void handleListeners() {
        mScratchCard.setOnScratchListener(new ScratchCard.OnScratchListener() {
            @Override
            public void onScratch(ScratchCard scratchCard, float visibility) {
                // The reward fires once more than half of the card area is reported as scratched:
                // 0.51 passes, 0.5 does not. A card reading "0" is hidden without opening a
                // dialog.
                if (visibility > 0.5) {
                    scratch(true);
                    if (!codeTxt.getText().toString().equals("0")) {
                        imageView.setVisibility(View.VISIBLE);
                        dialogbox();
                    }

                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs again on every start after onCreate. The amount in codeTxt stays the same.
        initializeWigets();
    }

    /**
     * Credits the amount and relaunches the activity like dialogbox does, but counts no scratch
     * for the day.
     */
    private void showDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.dialog, null);

        TextView textView = view1.findViewById(R.id.balanceInDialogView);
        textView.setText(codeTxt.getText().toString());

        alertDialog.setPositiveButton("Add To Balance", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveMoney();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                dialog.dismiss();

            }
        });
        alertDialog.setView(view1);
        alertDialog.show();

    }

    /**
     * Shows the non-cancellable reward dialog, then requests an interstitial ad that is displayed
     * as soon as onAdLoaded fires.
     */
    public void dialogbox() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setTitle("Congratulation...");
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.custom_dialog, null);
        final TextView textView = view1.findViewById(R.id.balanceInDialogView);
        textView.setText(codeTxt.getText().toString());
        // This is the dialog's own view from setContentView, which is what the user sees, so the
        // amount is set here.
        final TextView tv2 = dialog.findViewById(R.id.balanceInDialogView);
        tv2.setText(codeTxt.getText().toString());
        dialog.setCancelable(false);
        btn_positive= dialog.findViewById(R.id.btn_positive);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Order matters here. The amount is credited from codeTxt before the activity is
                // replaced, and the scratch count is committed before this handler returns. The
                // new instance's onCreate runs on this same main thread afterwards, so it reads
                // both updated values.
                SaveMoney();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                countScratchesForASingleDay();
                dialog.dismiss();

            }
        });
        dialog.show();

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        // Load the interstitial ad
        interstitialAd.loadAd();

    }

    /**
     * The whole date is stored (yyyy-MM-dd), so the same day of another month is another day.
     */
    private void countScratchesForASingleDay() {
        Date date = new Date();
        SharedPreferences saveDate = getSharedPreferences("saveDate",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveDate.edit();
        firstSavedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // countScratch already includes today's stored count from retrieveDateAndTotalScratch. For
        // example, a stored "4" from today becomes "5" here; on a new day the count starts from 0
        // and becomes "1".
        countScratch++;
        String totalScratch = String.valueOf(countScratch);
        editor.putString("presentDate", firstSavedDate);
        editor.putString("totalScratchInADay", totalScratch);
        // commit writes synchronously, so the relaunched activity reads the new count.
        editor.commit();


    }

    /**
     * Needs runningDate to be set and handleListeners to have run first. Clearing the listener
     * here is what blocks scratching, and attaching the listener afterwards would undo that.
     */
    private void retrieveDateAndTotalScratch() {

        SharedPreferences saveDate = getSharedPreferences("saveDate",
                Context.MODE_PRIVATE);
        // "N/A" never equals a formatted date, and an empty count marks that nothing has been
        // stored yet.
        savedDate = saveDate.getString("presentDate", "N/A");
        totalScratchInADay = saveDate.getString("totalScratchInADay", "");

        if (!totalScratchInADay.equals("")) {
            // A count from an earlier day is dropped rather than added, which restarts the daily
            // limit.
            if (runningDate.equals(savedDate)) {
                countScratch += Integer.parseInt(totalScratchInADay);
            } else {
                countScratch = 0;
            }
        }


        // After 20 scratches on the same day the card is blocked
        if (savedDate.equals(runningDate)) {


            // A stored "19" from today keeps the blocking layout hidden, while "20" shows it and
            // removes the scratch listener. Both keys are written together, so a matching date
            // comes with a numeric count.
            if (Integer.parseInt(totalScratchInADay) < 20) {
                relativeLayout.setVisibility(View.INVISIBLE);

            } else if (Integer.parseInt(totalScratchInADay) >= 20) {
                relativeLayout.setVisibility(View.VISIBLE);
                mScratchCard.setOnScratchListener(null);
            }
        }


    }

    /**
     * Only a stored value changes the balance text. With none stored, sum stays 0 and the layout's
     * default text remains; a stored "157" sets sum to 157 and shows ₹157.
     */
    private void retrieveMoney() {
        SharedPreferences totalMoney = getSharedPreferences("TotalMoney",
                Context.MODE_PRIVATE);
        String moneySaved = totalMoney.getString("money", "N/A");
        if (!moneySaved.equals("N/A")) {
            sum += Integer.parseInt(moneySaved);
            balanceAmount.setText("₹" + sum);
        }

    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so Back does not close this
        // screen or discard its state.
        moveTaskToBack(true);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Parses the visible card amount: sum 120 plus a card of "37" stores "157". codeTxt must hold
     * digits, or parseInt throws.
     */
    private void SaveMoney() {
        SharedPreferences saveMoney = getSharedPreferences("TotalMoney",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveMoney.edit();
        sum += Integer.parseInt(codeTxt.getText().toString());
        editor.putString("money", String.valueOf(sum));
        editor.commit();

    }

    private void SaveMoneyShare() {
        SharedPreferences saveMoney = getSharedPreferences("TotalMoney",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveMoney.edit();
        // Each tap on share adds 5 and stores the result, whether or not anything is then sent.
        sum += 5;
        editor.putString("money", String.valueOf(sum));
        editor.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // execute runs onPreExecute on this thread right away, so pDialog exists from here on,
        // which onDestroy relies on.
        new GetShareLink().execute();
        checkDialog();
        connected = netConn();
        // The no-network dialog is shown only here, before the layout is set. Its single button
        // closes the activity.
        if(!connected){
            interNetDialog();
        }
        setContentView(R.layout.activity_main);
        date = new Date();
        // Holds the date as text so it can be compared with the value stored in
        // countScratchesForASingleDay.
        runningDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // Call order matters. Widgets must be bound before the listener is attached, the listener
        // must be attached before retrieveDateAndTotalScratch may clear it, and the balance must
        // be restored before any save.
        initializeWigets();
        handleListeners();
        retrieveDateAndTotalScratch();
        retrieveMoney();

        // The Audience Network SDK is initialized before the banner and, later, the interstitial
        // are created.
        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);
        adView.loadAd();


        bankId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Bank.class));
            }
        });
        shareId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The bonus is saved before the chooser opens.
                SaveMoneyShare();

                intent.setType("text/plain");

                // setPackage limits the chooser to activities of that single package.
                intent.setPackage("com.whatsapp");
                // share_link is null until the fetch finishes, and Java string concatenation then
                // appends the text null.
                String message = "\uD83D\uDCB0\uD83D\uDCB0 Scratch Cards \uD83D\uDCB0\uD83D\uDCB0 \n" +
                        "दोस्तों ऑनलाइन पैसे कमाने का सबसे अच्छा तरीका हैं |\n" +
                        "\uD83D\uDC47\uD83D\uDC47 इसे एक बार जरूर \u092a\u095d\u0947 \uD83D\uDC47\uD83D\uDC47\n" +
                        "स्क्रैच कूपन को स्क्रच करे और इनाम पाए | आपको रोजाना कुछ स्क्रैच कूपन मिलेंगे जिन्हे आपको स्क्रच करना हैं | \n" +
                        "\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81\n" +
                        "आपके लक के अनुसार कूपन में कितने भी रूपए निकल सकते हैं | इस एप्प में आप रोजाना 300-1000 रूपए आसानी से कमा सकते होआपकी इनकम हो सकती हैं | यह एप्प आपको फ्री में रूपए नहीं दे रहा हैं आपको रोजाना एप्प में 10 मिनट का वर्क करना हैं उसी के पैसे आपको दे रहा हैं  |  Download link\n"+share_link;


                intent.putExtra(Intent.EXTRA_SUBJECT, "Scratch Cards");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent, "Send To"));

                // sum already holds the share bonus
                balanceAmount.setText("₹" + sum);

            }
        });

    }

    private boolean checkDialog() {
        SharedPreferences dialog = getSharedPreferences("dialog",
                Context.MODE_PRIVATE);
        String conformDialogBox = dialog.getString("key", "");
        if (conformDialogBox.equals(0)) {
            return true;
        }
        return false;
    }

    private void dialogFact() {
        SharedPreferences dialog = getSharedPreferences("dialog",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dialog.edit();
        flag = 1;
        editor.putString("key", String.valueOf(flag));
        editor.commit();

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The share link fetch may still run: its progress dialog must not outlive the window.
        if (pDialog.isShowing())
            pDialog.dismiss();

        super.onDestroy();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. A device without
     * one of them, such as a Wi-Fi-only tablet, has no NetworkInfo for it.
     */
    private boolean netConn()
    {
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)){
            connected= true;
        }
        else
            connected= false;

        return connected;
    }


    private void interNetDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.net_connection_dialog, null);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
                onDestroy();
                dialog.dismiss();
            }
        });
        alertDialog.setView(view);
        alertDialog.show();

    }


    /**
     * Fetches the share link off the UI thread while a non-cancellable progress dialog covers the
     * screen. Failures surface as toasts and leave share_str unchanged.
     */
    private class GetShareLink extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // getString throws JSONException when the key is missing, which leads to the
                    // toast in the catch block.
                    share_str = jsonObj.getString("shareLink");

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts are posted to the UI thread because doInBackground runs on a worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Please check your net connection errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Copied here on the UI thread, so the share click handler reads the value only after
            // the background work has finished.
            share_link = share_str;

        }

    }

}

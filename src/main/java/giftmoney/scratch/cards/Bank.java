/*
 * Reads the balance kept as a string under money in the private TotalMoney preferences and shows
 * it with a rupee sign; with nothing saved the screen reads ₹0, and nothing is written here.
 */
package giftmoney.scratch.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the balance stored under "money" in the "TotalMoney" preferences.
 */
public class Bank extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        SharedPreferences totalMoney = getSharedPreferences("TotalMoney",
                Context.MODE_PRIVATE);
        TextView balanceAmount = (TextView) findViewById(R.id.bankBalanceId);
        balanceAmount.setText("₹" + totalMoney.getString("money", "0"));
    }
}

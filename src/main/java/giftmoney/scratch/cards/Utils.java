/*
 * Draws random reward amounts and converts dp to pixels.
 */
package giftmoney.scratch.cards;

import android.content.Context;

import java.util.Random;

public class Utils {
    static Random mRandom = new Random();

    private static String generateCodePart(int min, int max) {

        if(min>max) max= min;

        // For generateNewCode, nextInt(50) gives 0 to 49, so amounts run from 1 to 50.
        int n = mRandom.nextInt(max - min) + 1 + min;

        return String.valueOf(n);
    }

    public static String generateNewCode() {

        return generateCodePart(0,50);
    }


    public static float dipToPx(Context context, float dip) {
        return (dip * context.getResources().getDisplayMetrics().density);
    }
}

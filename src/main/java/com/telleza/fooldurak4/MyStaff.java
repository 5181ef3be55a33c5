/*
 * Holds static state that the screens share: initialize records the screen size and the
 * application context and derives the card size from the screen height. The lazy card drawer and
 * the size getters read those fields, so initialize must run first. Other helpers launch the game
 * screen with its setup as extras, load a view background from assets and log memory use.
 */
package com.telleza.fooldurak4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.CardDrawer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers shared by the screens: screen size, card size, fonts and the card drawer.
 */
public class MyStaff {
    private static int screenWidth;
    private static int screenHeight;
    private static Context appContext;

    /**
     * Reads the screen size and sizes the cards from its height, so that the top players, a
     * gamefield of two card heights and the bottom player fit one above the other.
     */
    public static void initialize(Activity activity) {
        appContext = activity.getApplicationContext();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Example: a screen 1920 pixels high gives cards 326 pixels high (1920 × 0.17 = 326.4,
        // truncated) and 217 wide (326 × 2 / 3 in integer division).
        Card.CARD_HEIGHT = (int) (screenHeight * 0.17);
        Card.CARD_WIDTH = Card.CARD_HEIGHT * 2 / 3;
        GlassPlate.initialize();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static Typeface getTypefaceBold() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTypefaceBoldItalic() {
        return Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
    }

    /**
     * Each setting travels as an int extra under its parameter's name.
     */
    public static void startGameActivity(Activity activity, int cardsCount, int botsCount, int localPlayersCount, int rules, int aiLevel, int level) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("cardsCount", cardsCount);
        intent.putExtra("botsCount", botsCount);
        intent.putExtra("localPlayersCount", localPlayersCount);
        intent.putExtra("rules", rules);
        intent.putExtra("aiLevel", aiLevel);
        intent.putExtra("level", level);
        activity.startActivity(intent);
    }

    public static void setBackgroundFromAssets(Activity activity, View view, String path) {
        try {
            InputStream inputStream = activity.getAssets().open(path);
            view.setBackground(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(inputStream)));
            // If the asset cannot be opened, the error is logged with the path and the view keeps
            // its previous background.
            inputStream.close();
        } catch (IOException e) {
            Log.e("MyStaff", "No background " + path, e);
        }
    }

    public static void showMemory(String label) {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is total heap minus free heap, in KB; for example 8 388 608 total and 2 097
        // 152 free bytes log 6144 KB.
        Log.d("MyStaff", label + ": " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB in use");
    }

    public static boolean possibleForCurrentApi() {
        // True on API level 11 (Honeycomb) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static CardDrawer getCardDrawer() {
        // The new CardDrawer is not kept here; the method relies on getInstance returning it
        // afterwards. It is built with the application context, a progress bar that is not on
        // screen, and the card size set by initialize.
        if (CardDrawer.getInstance() == null) {
            new CardDrawer(appContext, new CustomProgressbar(appContext), Card.CARD_WIDTH, Card.CARD_HEIGHT);
        }
        return CardDrawer.getInstance();
    }
}

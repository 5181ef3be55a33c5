/*
 * Hosts one game. It reads the player counts, deck size, rules, AI level and level from the
 * launching intent, then builds the interface and animation controllers, which refer to each
 * other. Next it builds the pack, stock, field and dealer, and asks the interface controller to
 * start the level. Pack changes reach both controllers as registered observers. Music follows the
 * screen's pause and resume, the dealer is destroyed when the screen goes, and the exit button
 * offers the main menu or a new game, each possibly after an interstitial ad.
 */
package com.telleza.fooldurak4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.telleza.fooldurak4.controllers.AnimationController;
import com.telleza.fooldurak4.controllers.InterfaceController;
import com.telleza.fooldurak4.controllers.SettingsClass;
import com.telleza.fooldurak4.controllers.SoundClass;
import com.telleza.fooldurak4.models.Dealer;
import com.telleza.fooldurak4.models.Gamefield;
import com.telleza.fooldurak4.models.Pack;
import com.telleza.fooldurak4.models.Stock;

public class GameActivity extends Activity {
    /**
     * Deck size, read from the intent before initializeModels builds the pack with it.
     */
    private int cardsCount = 0;
    Dealer dealer;
    private AnimationController animationController;
    private InterfaceController interfaceController;
    private int aiLevel;
    InterstitialAd mInterstitialAd;
    // Which action follows the interstitial ad: 1 the main menu, 2 a new game.
    private int actionAfterAd;

    /**
     * Static so the ad runnables in this package can set the private field; it returns the value
     * it stored.
     */
    static int setActionAfterAd(GameActivity activity, int action) {
        return activity.actionAfterAd = action;
    }

    View.OnClickListener button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivGameToMenu:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyDialog.createDialog(GameActivity.this).setTitle("").setMessage("").setRunnables(new Runnable() {
                                @Override
                                public void run() {
                                    toMainMenuAction();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    dealer.startNewGame();
                                }
                            }).setCancel().showDialog(getString(R.string.to_menu), getString(R.string.try_again));
                        }
                    });
                    break;
                case R.id.ivGameSettings:
                    Intent i = new Intent(GameActivity.this, SettingsActivity.class);
                    i.putExtra("fromGame", true);
                    startActivity(i);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        MyStaff.initialize(this);
        SettingsClass.initialize(this);

        int botsCount;
        int localPlayersCount;
        int rules;
        int level;
        // Without extras, getExtras() is null and the reads throw; the catch returns before any
        // controller, model or button is set up.
        try {
            assert getIntent().getExtras() != null;
            botsCount = getIntent().getExtras().getInt("botsCount");
            localPlayersCount = getIntent().getExtras().getInt("localPlayersCount");
            cardsCount = getIntent().getExtras().getInt("cardsCount");
            rules = getIntent().getExtras().getInt("rules");
            aiLevel = getIntent().getExtras().getInt("aiLevel");
            level = getIntent().getExtras().getInt("level");
        } catch (Exception e) {
            return;
        }

        MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llGameMain), "backgrounds/table.png");
        MyStaff.showMemory("Game started");
        // The ad object is only created here; the exit dialog branches check isLoaded() and go
        // straight to their action when no ad is loaded.
        mInterstitialAd = new InterstitialAd(this);

        // The controllers are built and linked before initializeModels, because the pack registers
        // both of them as observers.
        interfaceController = new InterfaceController(this);
        animationController = new AnimationController(this);
        animationController.setInterfaceController(interfaceController);
        interfaceController.setAnimationController(animationController);
        interfaceController.setCurrentLevel(level);

        initializeModels();
        initializeElements();

        // Runs last, once the controllers, models and buttons exist.
        interfaceController.startNewLevel(level, botsCount, localPlayersCount, rules, aiLevel);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Volume keys refresh the game music volume and are consumed; any other key is reported as
        // unhandled, whatever super returned.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                SoundClass.getInstance().refreshGameMusicVolume();
                return true;

            default:
                return false;
        }
    }

    private void initializeModels() {
        Stock stock = new Stock();
        Pack pack = new Pack(cardsCount);

        pack.registerObserver(animationController);
        pack.registerObserver(interfaceController);

        Gamefield gamefield = new Gamefield(stock, pack);
        dealer = new Dealer(this, gamefield, pack, stock, aiLevel);
    }

    /**
     * Both buttons get separate GameActivityClickListener instances, which tell them apart by view
     * id.
     */
    private void initializeElements() {
        ImageView ivMenu = (ImageView) findViewById(R.id.ivGameToMenu);
        ivMenu.setOnClickListener(new GameActivityClickListener(this));
        ImageView ivSettings = (ImageView) findViewById(R.id.ivGameSettings);
        ivSettings.setOnClickListener(new GameActivityClickListener(this));
        CheckBox chbForward = (CheckBox) findViewById(R.id.chbForward);
        chbForward.setTypeface(MyStaff.getTypefaceBoldItalic());

    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundClass.getInstance().stopGameMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundClass.getInstance().startGameMusic();
        // Runs on every resume, including the return from the settings screen this activity opens.
        dealer.refreshFirstPlayerName();
    }

    @Override
    public void onBackPressed() {
        // Back destroys the dealer here, and finishing leads to onDestroy, which calls destroy
        // again, so destroy runs twice on this path.
        dealer.destroy();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dealer.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void toMainMenuAction() {
        // Opens the start screen with isMainMenu set and finishes this one, so Back from the menu
        // does not return to the game.
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isMainMenu", true);
        startActivity(intent);
        this.finish();
    }
}

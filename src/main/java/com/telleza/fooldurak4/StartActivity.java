/*
 * Prepares the app on launch: it sizes the cards, opens the settings, sets the background and
 * wires the three menu buttons to their screens. Unless the launch intent asks for the menu
 * directly, it renders the card images on a background thread that reports to the progress bar,
 * then switches to the menu on the UI thread. onNewIntent lets a later intent carrying isMainMenu
 * bring the menu back without loading again.
 */
package com.telleza.fooldurak4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telleza.fooldurak4.controllers.SettingsClass;
import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.CardDrawer;

/**
 * The launcher. On a first start it renders the card faces behind a progress bar, then shows the
 * main menu. Opened with "isMainMenu", it shows the menu at once.
 */
public class StartActivity extends Activity {
    private CustomProgressbar pbLoading;
    private View llMenu;

    View.OnClickListener menu_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnStartLevels:
                    startActivity(new Intent(StartActivity.this, LevelMapActivity.class));
                    break;
                case R.id.btnStartCustom:
                    startActivity(new Intent(StartActivity.this, CustomActivity.class));
                    break;
                case R.id.btnStartSettings:
                    startActivity(new Intent(StartActivity.this, SettingsActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Must come before loadCards, since it sets the card width and height that the drawer is
        // built with.
        MyStaff.initialize(this);
        SettingsClass.initialize(this);
        MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llStartMain), "backgrounds/rules_back.png");

        pbLoading = (CustomProgressbar) findViewById(R.id.pbStartLoading);
        llMenu = findViewById(R.id.llStartMenu);
        findViewById(R.id.btnStartLevels).setOnClickListener(menu_click);
        findViewById(R.id.btnStartCustom).setOnClickListener(menu_click);
        findViewById(R.id.btnStartSettings).setOnClickListener(menu_click);

        if (getIntent().getBooleanExtra("isMainMenu", false)) {
            showMenu();
        } else {
            loadCards();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the flag leaves the screen as it is, including a load that is still
        // running.
        if (intent.getBooleanExtra("isMainMenu", false)) {
            showMenu();
        }
    }

    private void loadCards() {
        pbLoading.initialize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CardDrawer(StartActivity.this, pbLoading, Card.CARD_WIDTH, Card.CARD_HEIGHT);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fills the bar before hiding it, whatever count the drawer reached.
                        pbLoading.setProgress(pbLoading.getMax());
                        showMenu();
                    }
                });
            }
        }).start();
    }

    private void showMenu() {
        pbLoading.setVisibility(View.GONE);
        llMenu.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows the level map. On every resume it finds the fifteen level items by their ids, levelItem1
 * to levelItem15, sets each one's number, enabled state and stars, and gives them one shared click
 * listener. Levels up to the saved maxLevel, default 1, are open. Clicking an open one starts a
 * game for that level, while locked ones do nothing.
 */
package com.telleza.fooldurak4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telleza.fooldurak4.controllers.SettingsClass;
import com.telleza.fooldurak4.database.LevelsProvider;
import com.telleza.fooldurak4.views.LevelItem;

public class LevelMapActivity extends Activity {
    public static final int LEVELS_COUNT = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_map);

        ((GlassPlate) findViewById(R.id.gpLevelMap)).setText(R.string.levels);

        ImageView ivBack = (ImageView) findViewById(R.id.ivLevelsBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llRulesMain), "backgrounds/rules_back.png");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLevelMap();
    }

    View.OnClickListener item_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View arg) {
            LevelItem levelItem = (LevelItem) arg;
            int maxOpenedLevel = SettingsClass.getInt("maxLevel", 1);
            int level = levelItem.getLevel();
            // Checked again here, besides the enabled state, so a click on a locked item never
            // starts a game; SettingsClass was initialized in refreshLevelMap on resume.
            if (level <= maxOpenedLevel) {
                MyStaff.startGameActivity(LevelMapActivity.this, 36, 0, 0, 0, 0, level);
            }
        }
    };

    private void refreshLevelMap() {
        SettingsClass.initialize(this);
        int maxOpenedLevel = SettingsClass.getInt("maxLevel", 1);
        for (int counter = 1; counter <= LEVELS_COUNT; counter++) {
            // Each id is looked up by name, so the layout must define all fifteen; a missing one
            // gives id 0 and no view.
            int resID = getResources().getIdentifier("levelItem" + counter, "id", getPackageName());
            LevelItem levelItem = (LevelItem) findViewById(resID);

            levelItem.setLevelEnabled(counter <= maxOpenedLevel);
            levelItem.setLevel(counter);
            levelItem.setOnClickListener(item_click_listener);

            levelItem.setStarsCount(LevelsProvider.getInstance().getStarsForLevel(this, counter));
        }
    }
}

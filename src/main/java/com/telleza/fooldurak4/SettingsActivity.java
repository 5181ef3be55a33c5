/*
 * Loads each setting from SettingsClass into its widget on create and writes changes back. The
 * level and the sound and music switches save at once through their listeners, while the name is
 * saved only in onPause. SettingsClass.initialize comes first in onCreate because every later read
 * depends on it.
 */
package com.telleza.fooldurak4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telleza.fooldurak4.controllers.SettingsClass;

/**
 * Edits the player's name, the bot strength and the sound and music switches. Opened with
 * "fromGame", the strength is locked, since a running game keeps its bots.
 */
public class SettingsActivity extends Activity {
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SettingsClass.initialize(this);

        etName = (EditText) findViewById(R.id.etSettingsName);
        etName.setText(SettingsClass.getString("playerName", ""));
        etName.setHint(getString(R.string.player) + " 1");

        final RadioGroup rgLevel = (RadioGroup) findViewById(R.id.rgSettingsLevel);
        // The stored level is the index of a radio button among rgLevel's children; with the
        // default 1 the second button is checked. Checking before the listener is set keeps this
        // initial check from writing the value back.
        rgLevel.check(rgLevel.getChildAt(SettingsClass.getInt("level", 1)).getId());
        boolean fromGame = getIntent().getBooleanExtra("fromGame", false);
        for (int i = 0; i < rgLevel.getChildCount(); i++) {
            rgLevel.getChildAt(i).setEnabled(!fromGame);
        }
        rgLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the checked button's position among the group's children, the same index
                // that onCreate reads back.
                SettingsClass.setInt("level", group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        bindSwitch((CheckBox) findViewById(R.id.chbSettingsSound), "sound");
        bindSwitch((CheckBox) findViewById(R.id.chbSettingsMusic), "music");
    }

    private void bindSwitch(CheckBox checkBox, final String key) {
        // A missing key counts as 1, so sound and music start switched on.
        checkBox.setChecked(SettingsClass.getInt(key, 1) == 1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsClass.setInt(key, isChecked ? 1 : 0);
            }
        });
    }

    @Override
    protected void onPause() {
        // The text field has no listener, so the name is saved only when the screen is paused.
        super.onPause();
        // An empty name is not saved, so the default name stays.
        String name = etName.getText().toString().trim();
        if (!name.isEmpty()) {
            SettingsClass.setString("playerName", name);
        }
    }
}

/*
 * Click handler for the game screen's two buttons: the menu button posts the exit dialog to the UI
 * thread, and the settings button opens SettingsActivity with fromGame set to true.
 */
package com.telleza.fooldurak4;

import android.content.Intent;
import android.view.View;

class GameActivityClickListener implements View.OnClickListener {
    final GameActivity activity;

    GameActivityClickListener(GameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivGameToMenu:
                this.activity.runOnUiThread(new GameActivityDialogRunnable(this));
                break;
            case R.id.ivGameSettings:
                Intent i = new Intent(this.activity, SettingsActivity.class);
                i.putExtra("fromGame", true);
                this.activity.startActivity(i);
        }
    }
}

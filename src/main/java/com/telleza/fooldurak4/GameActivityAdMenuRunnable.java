package com.telleza.fooldurak4;

/**
 * Menu branch of the exit dialog. It sets the action after the ad to 1, then shows the
 * interstitial if one is loaded, otherwise goes straight to the main menu.
 */
class GameActivityAdMenuRunnable implements Runnable {
    final GameActivityDialogRunnable dialogRunnable;

    GameActivityAdMenuRunnable(GameActivityDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    public void run() {
        GameActivity.setActionAfterAd(dialogRunnable.listener.activity, 1);
        if (dialogRunnable.listener.activity.mInterstitialAd.isLoaded()) {
            dialogRunnable.listener.activity.mInterstitialAd.show();
        } else {
            dialogRunnable.listener.activity.toMainMenuAction();
        }
    }
}

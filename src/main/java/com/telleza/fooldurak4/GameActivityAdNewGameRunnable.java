package com.telleza.fooldurak4;

/**
 * New-game branch of the exit dialog. It sets 2 on the activity, then shows the interstitial if
 * one is loaded, otherwise restarts at once.
 */
class GameActivityAdNewGameRunnable implements Runnable {
    final GameActivityDialogRunnable dialogRunnable;

    GameActivityAdNewGameRunnable(GameActivityDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    public void run() {
        GameActivity.access$102(dialogRunnable.listener.activity, 2);
        if (dialogRunnable.listener.activity.mInterstitialAd.isLoaded()) {
            dialogRunnable.listener.activity.mInterstitialAd.show();
        } else {
            dialogRunnable.listener.activity.dealer.startNewGame();
        }
    }
}

package com.telleza.fooldurak4;

/**
 * New-game branch of the exit dialog. It sets the action after the ad to 2, then shows the
 * interstitial if one is loaded, otherwise restarts at once.
 */
class GameActivityAdNewGameRunnable implements Runnable {
    final GameActivityDialogRunnable dialogRunnable;

    GameActivityAdNewGameRunnable(GameActivityDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    public void run() {
        GameActivity.setActionAfterAd(dialogRunnable.listener.activity, 2);
        if (dialogRunnable.listener.activity.mInterstitialAd.isLoaded()) {
            dialogRunnable.listener.activity.mInterstitialAd.show();
        } else {
            dialogRunnable.listener.activity.dealer.startNewGame();
        }
    }
}

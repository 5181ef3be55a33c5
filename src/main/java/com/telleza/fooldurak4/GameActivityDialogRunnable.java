/*
 * Shows the exit dialog with an empty title and message and two buttons, labelled from the to_menu
 * and try_again strings, wired to the menu and new-game ad runnables.
 */
package com.telleza.fooldurak4;

class GameActivityDialogRunnable implements Runnable {
    final GameActivityClickListener listener;

    GameActivityDialogRunnable(GameActivityClickListener listener) {
        this.listener = listener;
    }

    public void run() {
        MyDialog.createDialog(this.listener.activity).setTitle("").setMessage("").setRunnables(new GameActivityAdMenuRunnable(this), new GameActivityAdNewGameRunnable(this)).setCancel(true).showDialog(this.listener.activity.getString(R.string.to_menu), this.listener.activity.getString(R.string.try_again));
    }
}

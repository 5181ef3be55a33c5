/*
 * Collects a title, a message, two actions and a cancel flag through chained setters on an
 * instance made by createDialog, then showDialog hands them all to an AlertDialog.Builder and
 * shows the dialog at once. The setters only store values, so they must run before showDialog;
 * later changes do not reach a dialog already shown.
 */
package com.telleza.fooldurak4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds a dialog with two buttons; the first button runs the first runnable and the second
 * button the second.
 */
public class MyDialog {
    private Activity activity;
    private String title = "";
    private String message = "";
    private Runnable first;
    private Runnable second;
    /**
     * Defaults to false, so back presses and outside touches leave the dialog open until a button
     * is chosen; setCancel() with no argument turns that on.
     */
    private boolean cancelable = false;

    private MyDialog(Activity activity) {
        this.activity = activity;
    }

    public static MyDialog createDialog(Activity activity) {
        return new MyDialog(activity);
    }

    public MyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MyDialog setRunnables(Runnable first, Runnable second) {
        this.first = first;
        this.second = second;
        return this;
    }

    public MyDialog setCancel() {
        return setCancel(true);
    }

    public MyDialog setCancel(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * firstText labels the positive button and secondText the negative one; a click runs the
     * matching runnable, and the dialog then closes as AlertDialog buttons do.
     */
    public void showDialog(String firstText, String secondText) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(firstText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        first.run();
                    }
                })
                .setNegativeButton(secondText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        second.run();
                    }
                })
                .show();
    }
}

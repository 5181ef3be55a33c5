/*
 * Lets the user pick how many human players and bots take part, keeping the total at six or fewer
 * and never allowing one human with no bots. Both counts live in static fields, so onCreate checks
 * the radio buttons that match the last choice. The shared change listener then rebalances the
 * other count, re-checks both groups and disables buttons that would break the limits. The forward
 * button saves the chosen rules index under "rules" and starts the game with the counts and the
 * saved level.
 */
package com.telleza.fooldurak4;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telleza.fooldurak4.controllers.SettingsClass;
import com.telleza.fooldurak4.controllers.SoundClass;

public class CustomActivity extends Activity {
    private static int localCount = 1; // Количество настоящих игроков - меняется от 1 до 6 (отрицательным значение быть не может)
    private static int botCount = 1; // Количество ботов - меняется от 0 до (5) (отрицательным значение быть не может)
    private RadioGroup rgMen;
    private RadioGroup rgBots;
    private RadioGroup rgRules;
    /**
     * Set while the listener itself calls check() on the groups, so the callbacks those calls
     * raise skip the rebalancing, which would otherwise run again inside itself.
     */
    private boolean needReturn = false;

    RadioGroup.OnCheckedChangeListener checked_change_listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            // The sound plays before the guard, so the re-checks below can play it again.
            SoundClass.getInstance().playSound(SoundClass.SOUND_CHECKBOX);
            if (!needReturn) {
                deselectAll();
                // The checked button's position in its group is the count: in the humans group
                // index 0 means one player, and in the bots group index 0 means no bots.
                int where = arg0.indexOfChild(arg0.findViewById(arg1));
                if (arg0.equals(rgMen)) {
                    localCount = where + 1;
                    // Choosing humans shrinks bots to fit six seats; for example four humans with
                    // three bots leaves min(2, 3) = 2 bots.
                    botCount = Math.min(6 - localCount, botCount);
                } else {
                    botCount = where;
                    // Choosing bots shrinks humans the same way, and zero bots with one human is
                    // raised to two humans, since one human cannot play without bots.
                    localCount = Math.min(6 - botCount, localCount);
                    if (botCount == 0 && localCount == 1) {
                        localCount = 2;
                    }
                }
                needReturn = true;

                // Re-checking both groups shows the adjusted counts; the group the user touched
                // keeps its choice, and the other may move.
                rgBots.check(rgBots.getChildAt(botCount).getId());
                rgMen.check(rgMen.getChildAt(localCount - 1).getId());

                needReturn = false;

                checkDisabled();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        SettingsClass.initialize(this);

        ((GlassPlate) findViewById(R.id.gpCustom)).setText(R.string.players);

        rgMen = (RadioGroup) findViewById(R.id.rgMen);
        rgBots = (RadioGroup) findViewById(R.id.rgBots);
        rgRules = (RadioGroup) findViewById(R.id.rgRules);
        // SettingsClass must be initialized above before this read; the saved rules value is used
        // directly as a child index, defaulting to 0.
        rgRules.check(rgRules.getChildAt(SettingsClass.getInt("rules", 0)).getId());
        // The counts are static and outlive the screen, so the groups show the counts kept.
        rgMen.check(rgMen.getChildAt(localCount - 1).getId());
        rgBots.check(rgBots.getChildAt(botCount).getId());
        checkDisabled();

        ImageView ivBack = (ImageView) findViewById(R.id.ivCustomFwd);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The rules group has no listener, so its choice is only read and saved here, just
                // before the game starts with 36, the bot count, the human count, the saved rules,
                // the saved level and 0.
                SettingsClass.setInt("rules", rgRules.indexOfChild(findViewById(rgRules.getCheckedRadioButtonId())));
                MyStaff.startGameActivity(CustomActivity.this, 36, botCount, localCount, SettingsClass.getInt("rules", 0), SettingsClass.getInt("level", 1), 0);
            }
        });

        assignFontAndHeight((LinearLayout) findViewById(R.id.llCustomGeneral));
        // Listeners are attached only after the initial checks, so restoring the saved counts
        // plays no sound and does no rebalancing.
        rgMen.setOnCheckedChangeListener(checked_change_listener);
        rgBots.setOnCheckedChangeListener(checked_change_listener);
        MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llCustomGeneral), "backgrounds/rules_back.png");
    }

    /**
     * Clears the selected state, which is separate from the checked state, on every button of both
     * groups.
     */
    private void deselectAll() {
        for (int i = 0; i < rgMen.getChildCount(); i++) {
            rgMen.getChildAt(i).setSelected(false);
        }
        for (int i = 0; i < rgBots.getChildCount(); i++) {
            rgBots.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Disables every button, then enables only counts that still fit six seats with the other
     * count: humans indexes 0 to 5 - botCount and bots indexes 0 to 6 - localCount. With two
     * humans, bots 0 to 4 stay enabled. Each group needs at least six buttons, since indexes up to
     * 5 are read.
     */
    private void checkDisabled() {
        // Теперь разберемся - с несчастными неактивными
        for (int i = 0; i < rgMen.getChildCount(); i++) {
            rgMen.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rgBots.getChildCount(); i++) {
            rgBots.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < 6 - botCount; i++) {
            rgMen.getChildAt(i).setEnabled(true);
        }
        for (int i = 0; i < 6 - localCount + 1; i++) {
            rgBots.getChildAt(i).setEnabled(true);
        }
        //Вот еще какая неприятность: если ботов нет, то с одним игроком играть - нельзя!
        rgMen.getChildAt(0).setEnabled(botCount != 0);

    }

    /**
     * Walks the view tree recursively, and radio buttons count as TextViews here. Every TextView
     * gets text sized to one twenty-second of the screen height in pixels and a black shadow one
     * tenth of that size. For example, 1100 pixels gives 50 pixel text and a 5 pixel shadow. Only
     * texts longer than four characters switch to the bold italic font.
     */
    private void assignFontAndHeight(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (tv.getText().length() > 4) {
                    tv.setTypeface(MyStaff.getTypefaceBoldItalic());
                }
                int height = MyStaff.getScreenHeight() / 22;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                tv.setShadowLayer(height / 10, height / 10, height / 10, Color.BLACK);
            } else if (v instanceof ViewGroup) {
                assignFontAndHeight((ViewGroup) v);
            }
        }
    }
}

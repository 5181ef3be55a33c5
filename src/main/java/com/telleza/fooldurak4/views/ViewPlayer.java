/*
 * Builds, in code, a vertical panel for one player: a name label, a middle row with an avatar
 * image and a RelativeLayout of card views, and a status label below. Every size is worked out
 * from the screen size by initialize() before any child is made. After construction,
 * initialize(ic, p) must bind the player and controller, because the status setters and
 * refreshCardsLayout read them. setSelfMode switches between a narrow panel of face-down cards and
 * a wide face-up one, then redraws the cards. refreshCardsLayout spreads the player's cards across
 * the row and overlaps them when they don't fit.
 */
package com.telleza.fooldurak4.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telleza.fooldurak4.MyStaff;
import com.telleza.fooldurak4.R;
import com.telleza.fooldurak4.controllers.InterfaceController;
import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.Player;

public class ViewPlayer extends LinearLayout {
    String TAG = "ViewPlayer";
    /**
     * Pixel sizes set once in initialize(); CARD_LAYOUT_WIDTH is the part of MAIN_WIDTH left
     * beside the avatar, e.g. a 1900x1050 screen gives 500, 150 and 350.
     */
    private int MAIN_WIDTH, FONT_HEIGHT, AVATAR_WIDTH, MIDDLE_LAYOUT_HEIGHT, CARD_LAYOUT_WIDTH;
    private Player player;
    private InterfaceController interfaceController;
    private TextView tvName, tvStatus;
    private ImageView ivAvatar;
    private RelativeLayout rlCards;
    private final int MODE_HIDDEN = 0, MODE_SELF = 1;
    private int mode = MODE_HIDDEN;
    /**
     * Width the card row may use; refreshCardsLayout reads it and setSelfMode keeps it equal to
     * rlCards' width.
     */
    private int currentWidth;

    public ViewPlayer(Context context) {
        super(context);

        // Must run first, since every layout size below reads the fields it sets.
        initialize();

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(MAIN_WIDTH, LayoutParams.WRAP_CONTENT);
        setLayoutParams(mParams);
        setOrientation(LinearLayout.VERTICAL);

        LayoutParams tvNameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvName = new TextView(context);
        tvName.setLayoutParams(tvNameParams);
        tvName.setText("Имя");
        tvName.setTypeface(MyStaff.getTypefaceBold());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_HEIGHT * 1.05F);
        tvName.setTextColor(Color.WHITE);
        addView(tvName);

        LinearLayout llMiddle = new LinearLayout(context);
        LayoutParams llMiddleParams = new LayoutParams(LayoutParams.MATCH_PARENT, MIDDLE_LAYOUT_HEIGHT);
        llMiddle.setLayoutParams(llMiddleParams);
        llMiddle.setOrientation(HORIZONTAL);
        llMiddle.setGravity(Gravity.CENTER_VERTICAL);

        ivAvatar = new ImageView(context);
        LayoutParams ivAvatarParams = new LayoutParams(AVATAR_WIDTH, AVATAR_WIDTH);
        ivAvatar.setLayoutParams(ivAvatarParams);
        ivAvatar.setScaleType(ScaleType.FIT_CENTER);
        llMiddle.addView(ivAvatar);

        rlCards = new RelativeLayout(context);
        LayoutParams rlCardsParams = new LayoutParams(CARD_LAYOUT_WIDTH, MIDDLE_LAYOUT_HEIGHT);
        rlCards.setLayoutParams(rlCardsParams);
        rlCards.setGravity(Gravity.CENTER_VERTICAL);
        llMiddle.addView(rlCards);

        addView(llMiddle);

        LinearLayout.LayoutParams tvStatusParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvStatus = new TextView(context);
        tvStatus.setLayoutParams(tvStatusParams);
        tvStatus.setText("");
        // INVISIBLE rather than GONE keeps the label's height, so the panel doesn't jump when a
        // status appears.
        tvStatus.setVisibility(INVISIBLE);
        tvStatus.setBackgroundColor(Color.parseColor("#66000000"));
        tvStatus.setGravity(Gravity.CENTER);
        tvStatus.setTypeface(MyStaff.getTypefaceBold());
        tvStatus.setTextColor(Color.WHITE);
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_HEIGHT);
        addView(tvStatus);

        currentWidth = CARD_LAYOUT_WIDTH;
    }

    public RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(MAIN_WIDTH, LayoutParams.WRAP_CONTENT);
        return lparams;
    }

    public void setPassingTrump() {
        tvStatus.setText(getContext().getString(R.string.trump_passing));
    }

    public void setSelfMode(boolean yes) {
        // The cast needs the view to already carry RelativeLayout.LayoutParams, such as those from
        // getBaseLayoutParams, so it must sit inside a RelativeLayout.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (yes) {
            mode = MODE_SELF;
            // Self mode is three card areas wide and the avatar still takes its share, e.g.
            // 3*350=1050 wide with a 900-pixel card row.
            mParams.width = 3 * CARD_LAYOUT_WIDTH;
            currentWidth = 3 * CARD_LAYOUT_WIDTH - AVATAR_WIDTH;
            mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlCards.getLayoutParams().width = currentWidth;
        } else {
            mode = MODE_HIDDEN;
            mParams.width = MAIN_WIDTH;
            currentWidth = CARD_LAYOUT_WIDTH;
            rlCards.getLayoutParams().width = currentWidth;
        }
        setLayoutParams(mParams);
        // Cards are re-laid because both the spacing and the face-up state depend on the mode just
        // set.
        refreshCardsLayout();
    }

    private void initialize() {
        MAIN_WIDTH = (int) (MyStaff.getScreenWidth() / 3.8);
        FONT_HEIGHT = MyStaff.getScreenHeight() / 28;
        AVATAR_WIDTH = MyStaff.getScreenHeight() / 7;
        MIDDLE_LAYOUT_HEIGHT = Card.CARD_HEIGHT;
        CARD_LAYOUT_WIDTH = MAIN_WIDTH - AVATAR_WIDTH;
    }

    /**
     * Must be called before any status setter or refreshCardsLayout, which dereference player and
     * interfaceController.
     */
    public void initialize(InterfaceController ic, Player p) {
        player = p;
        interfaceController = ic;

        tvName.setText(p.getName());
        ivAvatar.setImageResource(p.getAvatarId());
    }

    public void setThirdAttack() {
        tvStatus.setText(getContext().getString(R.string.state_bot_attack));
    }

    public void setThirdThrow() {
        tvStatus.setText(getContext().getString(R.string.state_bot_throw));
    }

    public void setThirdDefence() {
        tvStatus.setText(getContext().getString(R.string.state_bot_defence));
    }

    /**
     * Unlike the setThird* methods, which only change the text, this and the other mode setters
     * also make the status visible, and bots get an extra thinking suffix.
     */
    public void setAttackMode() {
        tvStatus.setVisibility(VISIBLE);
        if (player.isBot()) {
            tvStatus.setText(getContext().getString(R.string.state_bot_attack) + " " +
                    getContext().getString(R.string.state_thinking));
        } else {
            tvStatus.setText(getContext().getString(R.string.state_attack));
        }
    }

    public void setThrowMode() {
        tvStatus.setVisibility(VISIBLE);
        if (player.isBot()) {
            tvStatus.setText(getContext().getString(R.string.state_bot_throw) + " " +
                    getContext().getString(R.string.state_thinking));
        } else {
            tvStatus.setText(getContext().getString(R.string.state_throw));
        }
    }

    public void setTakeMode() {
        tvStatus.setVisibility(VISIBLE);
        tvStatus.setText(getContext().getString(R.string.state_bot_take));
    }

    public void setDefenceMode() {
        tvStatus.setVisibility(VISIBLE);
        if (player.isBot()) {
            tvStatus.setText(getContext().getString(R.string.state_bot_defence));
        } else {
            tvStatus.setText(getContext().getString(R.string.state_defence));
        }
    }

    public void setWaitMode() {
    }

    public void hideStatus() {
        tvStatus.setText("");
        tvStatus.setVisibility(INVISIBLE);
    }

    public void setForwardMode() {
        tvStatus.setText(getContext().getString(R.string.state_forward));
    }

    public void refreshName() {
        tvName.setText(player.getName());
    }

    public void refreshCardsLayout() {
        rlCards.removeAllViews();
        int counter = 0;
        // Example: a 300-pixel row, 60-pixel cards and 8 cards give needSpace -180 and a step of
        // (300-60)/8=30, so the last card starts at 210 and ends at 270; with 3 cards needSpace is
        // 120 and the step is 60.
        int needSpace = currentWidth - player.getCardsCount() * Card.CARD_WIDTH;
        int margin;
        // Overlap the cards when they don't fit side by side
        if (needSpace < 0)
            margin = (currentWidth - Card.CARD_WIDTH) / player.getCardsCount();
        else
            margin = Card.CARD_WIDTH;

        for (Card card : player.getCards()) {
            if (mode == MODE_HIDDEN) {
                card.setShirt(true);
            } else if (mode == MODE_SELF) {
                card.setShirt(false);
            }
            // The controller supplies the view for each card, and the view is reused, so its
            // existing params are changed in place.
            ViewCard vCard = interfaceController.getViewCard(card);
            RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) vCard.getLayoutParams();
            vCard.setViewState(ViewCard.STATE_PORT_NORMAL);
            lparams.addRule(RelativeLayout.CENTER_VERTICAL);
            lparams.setMargins(counter * margin, 0, 0, 0);
            vCard.setLayoutParams(lparams);
            // A view can only have one parent, so it is detached from the hand or table before
            // addView.
            ViewCard.removeParent(vCard);
            rlCards.addView(vCard);
            counter++;
        }
    }
}

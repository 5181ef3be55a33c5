/*
 * A square RelativeLayout, two card heights on each side, centred vertically with a quarter-card
 * left margin, that holds the card views of the stock.
 */
package com.telleza.fooldurak4.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.telleza.fooldurak4.models.Card;

public class ViewStock extends RelativeLayout {
    public ViewStock(Context context) {
        super(context);

        LayoutParams lparams = new LayoutParams(Card.CARD_HEIGHT * 2, Card.CARD_HEIGHT * 2);
        lparams.addRule(CENTER_VERTICAL);
        lparams.setMargins(Card.CARD_WIDTH / 4, 0, 0, 0);
        setLayoutParams(lparams);
    }

    /**
     * The card is given stock state and detached from its old parent before it is added.
     */
    public void addCardToStock(ViewCard vCard) {
        vCard.setViewState(ViewCard.STATE_STOCK);
        ViewCard.removeParent(vCard);
        addView(vCard);
    }

    public void clearCards() {
        removeAllViews();
    }
}

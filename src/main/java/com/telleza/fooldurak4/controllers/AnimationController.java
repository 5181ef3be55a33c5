/*
 * Observes the models and turns each card-movement code into a short animation between two table
 * views. It asks InterfaceController for the views and the Dealer for the active player, whose
 * hand a card leaves or joins. Both must be set before the first message arrives. The newest
 * instance is also kept in a static field for getInstance.
 */
package com.telleza.fooldurak4.controllers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telleza.fooldurak4.MyStaff;
import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;
import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.Dealer;

/**
 * Flies card images across the table for the models' animation codes. The models and
 * InterfaceController place the cards themselves.
 */
public class AnimationController implements IObserver {
    private static AnimationController self;
    private Activity activity;
    private InterfaceController interfaceController;
    private Dealer dealer;

    public AnimationController(Activity activity) {
        this.activity = activity;
        // Each new controller replaces the static instance, so getInstance returns the one made
        // last.
        self = this;
    }

    public static AnimationController getInstance() {
        return self;
    }

    public void setInterfaceController(InterfaceController interfaceController) {
        this.interfaceController = interfaceController;
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }

    @Override
    public void update(IObservable object, int message) {
        switch (message) {
            case MESSAGE_ANIM_CARD_PACK2PLAYER:
                // The destination is the view of whichever seat the dealer marks active when the
                // message arrives.
                fly((Card) object, interfaceController.getViewPack(), interfaceController.getViewPlayer(dealer.getActivePlayer()));
                break;
            case MESSAGE_ANIM_CARD_FROM_PLAYER2GF:
                fly((Card) object, interfaceController.getViewPlayer(dealer.getActivePlayer()), interfaceController.getViewGamefield());
                break;
            case MESSAGE_ANIM_GF2STOCK:
                fly((Card) object, interfaceController.getViewGamefield(), interfaceController.getViewStock());
                break;
            case MESSAGE_ANIM_GF2PLAYER:
                fly((Card) object, interfaceController.getViewGamefield(), interfaceController.getViewPlayer(dealer.getActivePlayer()));
                break;
            case MESSAGE_ANIM_TRUMP_FORWARDING:
                // Lifts the trump card's view by a third of a card height in 370 ms, for example
                // 108.67 pixels when cards are 326 high; the FINISH code moves it back to 0.
                interfaceController.getViewCard((Card) object).animate().translationY(-Card.CARD_HEIGHT / 3f).setDuration(370);
                break;
            case MESSAGE_ANIM_TRUMP_FORWARDING_FINISH:
                interfaceController.getViewCard((Card) object).animate().translationY(0).setDuration(370);
                break;
        }
    }

    /**
     * A card image crosses from one view to the other in 370 ms, above everything else on the
     * screen, and is removed when it arrives.
     */
    private void fly(Card card, View from, View to) {
        // android.R.id.content is the activity's root content frame, so the flying image is drawn
        // above all the game's views.
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] origin = new int[2];
        int[] start = new int[2];
        int[] end = new int[2];
        // Positions are window coordinates; subtracting the frame's origin turns them into
        // translations inside the frame. Example: a view at window (50, 600) in a frame whose
        // origin is (0, 72) puts the image at translation (50, 528).
        content.getLocationInWindow(origin);
        from.getLocationInWindow(start);
        to.getLocationInWindow(end);

        final ImageView image = new ImageView(activity);
        // The flying copy is drawn from the card's weight, suit and face-down flag, separately
        // from the card's own view.
        image.setImageBitmap(MyStaff.getCardDrawer().getCardBitmap(card.getWeight(), card.getSuit(), card.isShirt()));
        image.setTranslationX(start[0] - origin[0]);
        image.setTranslationY(start[1] - origin[1]);
        // The image always has one card's size, whatever the sizes of from and to; the flight
        // moves its top-left corner from one view's corner to the other's.
        content.addView(image, new FrameLayout.LayoutParams(Card.CARD_WIDTH, Card.CARD_HEIGHT));
        image.animate().translationX(end[0] - origin[0]).translationY(end[1] - origin[1]).setDuration(370)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the image at the end keeps the content frame from collecting
                        // one leftover image per move.
                        content.removeView(image);
                    }
                });
    }
}

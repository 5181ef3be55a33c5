/*
 * Builds and shuffles a 36- or 52-card deck, fixes the trump suit from the bottom card, and hands
 * out cards from the top. newPack must run before getCard, popCard, isEmpty or getCardsCount,
 * because cards stays null until then. Observers get MESSAGE_PACK_NEW_CREATED after each new pack.
 */
package com.telleza.fooldurak4.models;

import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class Pack implements IObservable {

    private List<IObserver> observers = new ArrayList<>();
    private Stack<Card> cards;
    private int cardsCount;
    private int trump;

    /**
     * Any count other than 36 or 52 throws Error; the cards themselves are built only by newPack.
     */
    public Pack(int cardsCount) {

        this.cardsCount = cardsCount;

        if (cardsCount != 36
                && cardsCount != 52)
            throw new Error("Wrong cards number");

    }

    @Override
    public void registerObserver(IObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(IObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers(int message) {
        for(IObserver obs : observers)
        {
            obs.update(this, message);
        }
    }

    @Override
    public void notifyObservers(IObservable object, int message) {

    }

    /**
     * Index 0 is the bottom of the stack, which is the last card popCard hands out.
     */
    public Card getCard(int pos) {
        return cards.get(pos);
    }

    public void newPack() {

        if (cards == null) {
            cards = new Stack<>();
        }

        // A second call reuses the stack and drops whatever cards it still held.
        cards.clear();

        int iStartWeight;
        // For 36 cards, weights 6 to 14 give 9 per suit, and 4 × 9 = 36. For 52 cards, weights 2 to 14
        // give 13 per suit.
        if (cardsCount == 36) {
            iStartWeight = Card.MIN_WEIGHT_36;
        } else {
            iStartWeight = 2;
        }

        // Four suits, 0 to 3, each filled from the start weight up to Card.MAX_WEIGHT.
        for (int s = 0; s < 4; s++) {

            for (int w = iStartWeight; w <= Card.MAX_WEIGHT; w++) {
                cards.push(new Card(s, w, this));
            }

        }

        Collections.shuffle(cards);

        calcTrump();

        notifyObservers(IObserver.MESSAGE_PACK_NEW_CREATED);
    }


    public int getTrump() {
        return trump;
    }

    // The bottom card sets the trump; aces are moved deeper into the pack first
    private void calcTrump() {
        // An ace at index 0 is taken out and put back at index 10, and the loop checks the new
        // bottom card; if that is also an ace it is moved the same way.
        Card cardTrump = cards.get(0);
        while (cardTrump.getWeight() == Card.MAX_WEIGHT) {
            Card card = cards.get(0);
            cards.remove(card);
            cards.add(10, card);
            cardTrump = cards.get(0);
        }

        trump = cardTrump.getSuit();
        // The trump card is turned face up.
        cardTrump.setShirt(false);
    }

    public void setTrump(int trump) {
        this.trump = trump;
    }

    public Card popCard() {
        if (isEmpty())
            throw new Error("Nothing to pop");
        // Takes the last card pushed after shuffling, the top of the pack.
        return cards.pop();
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    public int getCardsCount() {
        return cards.size();
    }


}

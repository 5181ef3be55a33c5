/*
 * Holds the cards on the table for the current round and tells observers when they change.
 * throwCard and beatCard both add to cards through putCard, which tells observers 370 ms later on
 * the handler. throwCard also pushes onto attackCards and beatCard pops from it, so the top of
 * that stack is the attack card still to be beaten. moveToStock and Player.doTakeCards empty the
 * table card by card in delayed steps, and clearGamefield resets every counter and notifies
 * observers.
 */
package com.telleza.fooldurak4.models;

import android.os.Handler;
import android.util.Log;

import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Gamefield implements IObservable{

    private List<IObserver> observers = new ArrayList<IObserver>();
    private List<Card> cards = new ArrayList<Card>();
    /**
     * Stack of attacks not yet beaten: throwCard pushes and beatCard pops, so getNonBeatenCard
     * returns the latest one still open.
     */
    private Stack<Card> attackCards = new Stack<>();
    /**
     * Goes up with each throw and down with each beat, so it follows the size of attackCards;
     * thrownCardsCount only goes up until clearGamefield.
     */
    private int attackCardsCount;
    private int thrownCardsCount = 0;
    /**
     * Set only inside the delayed step of putCard, so it names the card last announced to
     * observers, not the card last added to cards.
     */
    private Card putCard;
    private Handler handler;
    private Stock stock;
    private Pack pack;
    

    public Gamefield(Stock stock, Pack pack) {
        this.stock = stock;
        this.pack = pack;
        // A no-argument Handler binds to the looper of the thread that builds this object, so
        // every delayed step below runs on that thread.
        handler = new Handler();
    }
    
    public void registerObserver(IObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(IObserver observer) {
        observers.remove(observer);
    }

    public void notifyObservers(int message) {
        for (IObserver obs : observers) {
            obs.update(putCard, message);
        }
    }
    
    public Card getCardToPut() {
        return putCard;
    }

    public List<Card> getCards() {
        return cards;
    }

    public int getThrownCount() {
        return thrownCardsCount;
    }
    
    public int throwCard(Card card) {
        attackCardsCount++;
        thrownCardsCount++;
        attackCards.push(card);
        return putCard(card);
    }

    /**
     * Precondition: at least one open attack, since Stack.pop throws EmptyStackException on an
     * empty stack.
     */
    public int beatCard(Card card) {
        attackCards.pop();
        attackCardsCount--;
        return putCard(card);
    }

    private int putCard(Card card) {

        // The card joins cards at once, so hasCard and the counts see it before observers hear of
        // it.
        cards.add(card);

        handler.postDelayed(new Runnable() {
            public void run() {

                putCard = card;
                notifyObservers(IObserver.MESSAGE_PUT_CARD_2GF);

            }
        }, 370L);

        // Returns the size including the new card, e.g. the third card placed returns 3.
        return cards.size();
    }

    public int getAttackCardsCount() {
        return attackCardsCount;
    }

    public int getCardsCount() {
        return cards.size();
    }

    public Card getNonBeatenCard() {
        // Stack.lastElement throws NoSuchElementException when no attack is open.
        return attackCards.lastElement();
    }

    public boolean moveToStock() {
        Log.i("Playerr", "Start move to stock");
        int i;
        // Card i is announced at i×370 ms and reaches the stock 370 ms later; with 4 cards the
        // last is stocked at 1480 ms and the clear step runs at (4+1)×370 = 1850 ms. Each step
        // reads cards.get(i) when it runs, so the list must keep its cards until then.
        for (i = 0; i < cards.size(); i++) {

            final int finalI = i;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    final Card moveCard = cards.get(finalI);
                    notifyObservers(moveCard, IObserver.MESSAGE_ANIM_GF2STOCK);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                                stock.addToStock(moveCard);
                        }
                    }, 370L);
                }
            }, i * 370);
        }



        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Playerr", "moved to stock");
                // When the Dealer reports game over, the table is not cleared and keeps its cards
                // and counters.
                if (!Dealer.getInstance().getGameOver()) {
                    clearGamefield();
                }
            }
        }, (i + 1) * 370);

        // Only the attack stack is emptied at once; cards and the counters stay until the delayed
        // clear.
        attackCards.clear();

        return true;
    }

    public boolean hasCard(int weight, int suit) {
        for (Card c : cards) {
            if (c.getWeight() == weight && c.getSuit() == suit)
                return true;
        }

        return false;
    }

    public void resetGamefield() {
        cards.clear();
        clearGamefield();
    }

    public boolean clearGamefield() {
        attackCardsCount = 0;
        thrownCardsCount = 0;
        attackCards.clear();
        cards.clear();
        Log.d("Playerr", "gamefield cleared");
        notifyObservers(IObserver.MESSAGE_GF_CLEARED);
        return true;
    }

    /**
     * Drops the delayed steps still pending.
     */
    public void cancelMoves() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    public Pack getPack() {
        return pack;
    }

    public void notifyObservers(IObservable object, int message) {
        for (IObserver obs : observers) {
            obs.update(object, message);
        }
    }

    public Card popCard(Player p) {
        Card moveCard;
        if (cards.isEmpty()) {
            moveCard = null;

        } else {
            // Takes the oldest placed card first; an empty table gives null.
            moveCard = cards.get(0);
            cards.remove(0);
        }

        return moveCard;
    }
}

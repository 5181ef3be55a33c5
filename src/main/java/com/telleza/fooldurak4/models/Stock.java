/*
 * Keeps the pile of beaten cards as a list and tells every registered observer when a card is
 * added or the pile is cleared. Each constructor call stores the new object in a static field,
 * which getInstance returns. Additions pass the added card to observers as the source, while
 * clearing passes the stock itself.
 */
package com.telleza.fooldurak4.models;

import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The pile of beaten cards. Only the most recently constructed stock is returned by getInstance().
 */
public class Stock implements IObservable {

    /**
     * Written by every constructor call, so it holds the latest Stock; getInstance returns null
     * before any Stock is built.
     */
    private static Stock self;
    private List<IObserver> observers = new ArrayList<>();
    private List<Card> cards = new ArrayList<>();

    public Stock() {
        self = this;
    }

    public static Stock getInstance() {
        return self;
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    public void addToStock(Card card) {
        cards.add(card);
        // Observers get the card as the source object, so they can tell which card arrived;
        // clearStock passes the stock instead.
        notifyObservers(card, IObserver.MESSAGE_STOCK_CARD_ADDED);
    }

    public void clearStock() {
        cards.clear();
        notifyObservers(IObserver.MESSAGE_STOCK_CLEARED);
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
        notifyObservers(this, message);
    }

    @Override
    public void notifyObservers(IObservable object, int message) {
        // Observers are called in the order they registered, and any of them may change the list
        // while the loop runs only at the risk of a ConcurrentModificationException from the
        // ArrayList iterator.
        for (IObserver obs : observers) {
            obs.update(object, message);
        }
    }
}

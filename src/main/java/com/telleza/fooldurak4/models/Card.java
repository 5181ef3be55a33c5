/*
 * Models one playing card by suit and weight, along with display state: face down, clickable and
 * move type. It also keeps a list of observers that are told when the face-down flag changes. The
 * trump comparison asks the owning Pack for its trump suit, so every card needs a Pack. Equality
 * goes by the text form, a weight letter plus a suit letter, while ordering goes by weight alone.
 */
package com.telleza.fooldurak4.models;

import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;

public class Card implements IObservable, Comparable<Card> 
{
	public static final int SUIT_HEARTS = 0;
	public static final int SUIT_DIAMONDS = 1;
	public static final int SUIT_SPADES = 2;
	public static final int SUIT_CLUBS = 3;
	public static final int MIN_WEIGHT_36 = 6;
	public static final int MIN_WEIGHT_52 = 1;
	public static final int MAX_WEIGHT = 14;
	public static final int MOST_WEIGHT = 15;
	public static int CARD_HEIGHT = 0;
	public static int CARD_WIDTH = 0;
	public static final int MOVE_IDLE = 0;
	public static final int MOVE_ATTACK = 1;
	public static final int MOVE_THROW = 2;
	public static final int MOVE_DEFENCE = 3;

	/**
	 * Indexed by weight minus 2, so weight 2 maps to the first entry and weight 14 to the last.
	 */
	private static String[] weights = { "2", "3", "4", "5", "6", "7", "8", "9", "10", "В", "Д", "К", "Т" };



    private Pack pack;
	private int weight; // 6..14 (A)
	private int suit; // 0..3
    private boolean isShirt;
    private boolean clickable = false;
	private int moveType = MOVE_IDLE;

	private String[] suitsShort = { "h", "d", "s", "c" };
	
	private List<IObserver> observers = new ArrayList<IObserver>();

	
	public static int getWeightByLetter(String letter) {
		for (int i = 0; i < weights.length; i++) {
			if (letter.equals(weights[i])) {
				return i;
			}
		}
		throw new Error("Wrong letter: " + letter);
	}

	public Card(int suit, int weight, Pack pack) {
		if (weight < MIN_WEIGHT_52 || weight > MAX_WEIGHT || suit < SUIT_HEARTS || suit > 4) {
			throw new Error("Wrong suit or weight");
		}
		if (pack == null) {
			throw new Error("Pack cannot be null");
		}

		this.pack = pack;
		this.suit = suit;
		this.weight = weight;
        // The observer list is still empty here, so this notify reaches nobody and only sets the
        // initial face-down state.
        setShirt(true);
	}
	
	/**
	 * Maps cards of the 36-card deck to 0..35, with nine slots per suit. Weight 14 in suit 3 gives
	 * 9*3 + 8 = 35, and weight 6 in suit 0 gives 0. A weight below 6 gives an index that falls
	 * into the previous suit's slots or below zero.
	 */
	public static int getCardIndex(int weight, int suit){
		return (MAX_WEIGHT - MIN_WEIGHT_36 + 1) * suit + (weight - MIN_WEIGHT_36);
	}


	public void setClickable(boolean value) {
		this.clickable = value;
	}

	public boolean isClickable() {
		return clickable;
	}
	@Override
	public boolean equals(Object o) {
		// Two cards are equal when weight and suit match, whatever their pack or display state.
		// compareTo still returns 0 for equal weights in different suits.
		return o instanceof Card && toString().equals(((Card) o).toString());
	}

	public String toString() {
		String result = "";
		result += weights[weight - 2];
		result += suitsShort[suit];
		return result;
	}


	public void setShirt(boolean value) {
		isShirt = value;
		notifyObservers(IObserver.MESSAGE_CARD_SHIRT_CHANGED);
	}

	public int getSuit() {
		return suit;
	}

	public int getWeight() {
		return weight;
	}
	
	@Override
	public int compareTo(Card another) {
		//здесь НЕ учитывается масть, поэтому
		//идет сравнение веса независимо от масти
		
		return (this.getWeight() - another.getWeight());
	}
	/**
	 * Returns true when this card outranks the argument: same suit and higher weight, or this card
	 * is trump and the argument is not. With spades as trump, the six of spades beats the ace of
	 * hearts. The ace of hearts against the six of spades gives false, as do any two different
	 * non-trump suits.
	 */
	public boolean compareToCard(Card card) {
		boolean result = true;
		int trump = pack.getTrump();
		int attSuit = suit;
		int attWeight = weight;
		int defSuit = card.getSuit();
		if (attSuit == defSuit) {
			result = attWeight > card.getWeight();
		} else if (attSuit != trump) {
			result = false;
		}
		return result;

	}

	public boolean isShirt() {
		return isShirt;
	}

	public int getMoveType() {
		return moveType;
	}
	public void setMoveType(int moveType) {
		this.moveType = moveType;
	}

	public void registerObserver(IObserver observer){
		observers.add(observer);
	}
	public void removeObserver(IObserver observer){
		observers.remove(observer);
	}
	public void notifyObservers(int message){
		// Observers are called in the order they registered.
		for (IObserver obs : observers){
			obs.update(this,message);
		}
	}
	

	@Override
	public void notifyObservers(IObservable observer, int message) {
	}
}

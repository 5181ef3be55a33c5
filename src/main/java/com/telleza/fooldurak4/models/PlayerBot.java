package com.telleza.fooldurak4.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A bot seat. Each time the dealer hands it the turn, it thinks for two 370 ms steps and then
 * moves. Its strength is the dealer's AI level.
 */
public class PlayerBot extends Player {

    private Random random = new Random();

    public PlayerBot(Gamefield gamefield, String name, int avatarId) {
        super(gamefield, name, avatarId);
        isBot = true;
    }

    @Override
    public void doAttack() {
        super.doAttack();
        think(new Runnable() {
            @Override
            public void run() {
                cardSelected(chooseCard(cards));
            }
        });
    }

    @Override
    public void doDefence(Card tDefenceCard) {
        super.doDefence(tDefenceCard);
        think(new Runnable() {
            @Override
            public void run() {
                List<Card> candidates = new ArrayList<Card>();
                for (Card card : cards) {
                    if (canDefenceCard(card))
                        candidates.add(card);
                }
                Card card = chooseCard(candidates);
                if (card == null)
                    take();
                else
                    cardSelected(card);
            }
        });
    }

    @Override
    public void doThrow() {
        super.doThrow();
        think(new Runnable() {
            @Override
            public void run() {
                // A hard bot keeps its trumps while the pack still has cards.
                boolean keepTrumps = Dealer.getInstance().getAiLevel() == Dealer.LEVEL_HARD && !pack.isEmpty();
                List<Card> candidates = new ArrayList<Card>();
                for (Card card : cards) {
                    if (canThrow(card) && !(keepTrumps && card.getSuit() == pack.getTrump()))
                        candidates.add(card);
                }
                Card card = chooseCard(candidates);
                if (card == null)
                    beaten();
                else
                    cardSelected(card);
            }
        });
    }

    private void think(final Runnable move) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Dealer.getInstance() != null)
                    move.run();
            }
        }, 2 * 370L);
    }

    /**
     * An easy bot picks at random. Medium and hard pick the lowest card, non-trumps before trumps.
     * Returns null when there is nothing to choose from.
     */
    Card chooseCard(List<Card> candidates) {
        if (candidates.isEmpty())
            return null;
        if (Dealer.getInstance().getAiLevel() == Dealer.LEVEL_EASY)
            return candidates.get(random.nextInt(candidates.size()));
        Card result = null;
        for (Card card : candidates) {
            if (result == null || rank(card) < rank(result))
                result = card;
        }
        return result;
    }

    private int rank(Card card) {
        return card.getWeight() + (card.getSuit() == pack.getTrump() ? 100 : 0);
    }
}

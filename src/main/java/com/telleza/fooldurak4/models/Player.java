/*
 * Holds one player's hand and turn mode and turns card choices into moves on the shared Gamefield.
 * The mode set by doAttack, doDefence, doThrow or doWait decides what canSelectCard allows and
 * what cardSelected does; sendCardToGamefield takes the card from the hand, puts it on the field
 * and reports completion to observers 370 ms later. Drawing from the pack (refillCards) and taking
 * from the field (doTakeCards) run as chains of handler steps 370 ms apart, each checking that the
 * Dealer instance still exists. Rules and forwarding checks are read from the Dealer singleton,
 * and cancelMoves drops pending steps.
 */
package com.telleza.fooldurak4.models;

import android.os.Handler;
import android.util.Log;

import com.telleza.fooldurak4.controllers.SoundClass;
import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Player implements IObservable {

    public static final int MODE_WAIT = 0;
    public static final int MODE_ATTACK = 1;
    public static final int MODE_THROW = 2;
    public static final int MODE_DEFENCE = 3;


    /**
     * Hand size taken when the player first defends; 0 means not yet taken, and
     * resetDefenceCardCount sets it back to 0.
     */
    int defenceCardCount = 0;

    int mode = MODE_WAIT;


    protected Gamefield gamefield;
    protected Pack pack;


    protected String TAG = "Playerr";
    protected List<Card> cards = new ArrayList<Card>();

    private List<IObserver> observers = new ArrayList<IObserver>();
    /**
     * isThrowLocked and isLocked are separate flags. beaten sets the first, and refillCards clears
     * the second.
     */
    private boolean isThrowLocked = false;
    private String name;
    protected Handler handler;
    /**
     * Cleared on each early return of refillCards and by the last delayed step of a refill.
     */
    private volatile boolean isLocked = false;
    protected boolean isBot = false;
    private Card defenceCard = null;
    private Card attackCard = null;
    private boolean isTake = false;
    private int avatarId;
    /**
     * Set the first time a trump is shown to forward; later forwards until resetCon send the card
     * itself.
     */
    private boolean wasForward = false;



    public Player(Gamefield gamefield, String name, int avatarId) {

        setGamefield(gamefield);
        this.name = name;
        this.avatarId = avatarId;

        handler = new Handler();
    }


    public boolean isThrowLocked() {
        return isThrowLocked;
    }
    public boolean isBot() { return isBot; }
    public void setThrowLocked(boolean isThrowLocked) { this.isThrowLocked = isThrowLocked; }
    public int getMode() {
        return mode;
    }
    public void setMode(int mode) { this.mode = mode; }
    public Card getAttackCard() { return attackCard; }
    public void setAttackCard(Card card) { attackCard = card; }
    public int getAvatarId() { return avatarId; }
    public void setTake(boolean b) { isTake = b; }
    public boolean isTake() { return isTake; }

    /**
     * True when any hand card has the weight of any table card, so an empty table always gives
     * false.
     */
    public boolean canThrow() {

        for (Card card : cards) {
            for (Card card2 : gamefield.getCards()) {
                if (card.getWeight() == card2.getWeight())
                    return true;
            }
        }

        return false;
    }

    public void setGamefield(Gamefield obj) {
        if (obj == null)
            throw new Error("Gamefield cannot be null");
        gamefield = obj;
        // The pack comes from the gamefield, so player and table share one pack.
        pack = gamefield.getPack();
    }

    public boolean canForward(Card tDefenceCard) {


        if(Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) {



            // Table size equals thrown plus beaten and attack count equals thrown minus beaten, so
            // the last test holds only while nothing is beaten: two attacks unbeaten give 2 ≤ 2,
            // but after one beat it is 3 ≤ 1. The next player must also hold at least one card
            // more than the open attacks.
            if(gamefield.getAttackCardsCount() != 0
                                        && Dealer.getInstance().canBeForward()
                                        && Dealer.getInstance().getNextPlayer(this).getCardsCount() >= gamefield.getAttackCardsCount() + 1
                                        && gamefield.getCardsCount() <= gamefield.getAttackCardsCount()) {
                
                // Forwarding needs a hand card of the same weight as the attack card given.
                for (Card card : cards)
                    if (card.getWeight() == tDefenceCard.getWeight())
                        return true;
            }

        }

        return false;
    }

    public void doThrow() {
        mode = MODE_THROW;
        notifyObservers(IObserver.MESSAGE_ANIM_PLAYER_THROW);
        setCardsClickable(true);
    }

    public void setThrowMode() {
        mode = MODE_THROW;
    }

    public void doWait() {
        mode = MODE_WAIT;
        notifyObservers(IObserver.MESSAGE_ANIM_PLAYER_WAIT);
        setCardsClickable(false);
    }

    public void doAttack() {
        mode = MODE_ATTACK;
        notifyObservers(IObserver.MESSAGE_ANIM_PLAYER_ATTACK);
        setCardsClickable(true);
    }

    public int getDefenceCardCount() {
        // Takes the hand size lazily when the count is still unset.
        if ( defenceCardCount == 0 )
            defenceCardCount = cards.size();
        return defenceCardCount;
    }

    public void doDefence(Card tDefenceCard) {

        if ( defenceCardCount == 0 )
            defenceCardCount = cards.size();

        this.defenceCard = tDefenceCard;
        mode = MODE_DEFENCE;

        notifyObservers(IObserver.MESSAGE_ANIM_PLAYER_DEFENCE);
        setCardsClickable(true);
    }

    public Card getDefenceCard() {
        return defenceCard;
    }


    /**
     * Unlike doDefence, this sets the defence card without notifying observers and leaves the hand
     * unclickable.
     */
    public void doDefenceTake(Card card) {
        defenceCard = card;
        mode = MODE_DEFENCE;
        setCardsClickable(false);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);
    }

    public void registerObserver(IObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(IObserver observer) {

        observers.remove(observer);
    }

    public void notifyObservers(int message) {
        for(IObserver obs : observers)
        {
            obs.update(this, message);
        }
    }

    @Override
    public void notifyObservers(IObservable object, int message) {
        for (IObserver obs : observers) {
            obs.update(object, message);
        }
    }

    public boolean refillCards() {
        // 99 is above any shortfall, so this fills up to six cards or until the pack runs out.
        return refillCards(99);
    }

    public boolean refillCards(final int count) {
        if (count < 0)
            throw new Error("Count cannot be < 0");

        // A full hand or empty pack unlocks at once and returns false without scheduling anything.
        if (pack.isEmpty() || cards.size() >= 6) {
            setLocked(false);
            return false;
        }

        if (count == 0) {
            setLocked(false);
            return false;
        } else {
            int i = 0;
            int counter = cards.size();

            // The pack only shrinks when the steps run, so here the loop stops on the six-card
            // limit or on count; each step checks the pack again. With 4 cards in hand, two draws
            // run at 370 and 740 ms, join the hand at 740 and 1110 ms, and the unlock and
            // MESSAGE_REFILLED come at (2+2)×370 = 1480 ms.
            while (counter < 6 &&
                    !pack.isEmpty() &&
                    i < count) {
                final int finalI = i;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (Dealer.getInstance() != null) {

                            if (!pack.isEmpty()) {
                                final Card moveCard = gamefield.getPack().popCard();
                                Log.d("Player", "start adding card");
                                // Two notices go out for one card: one for the move animation and
                                // one for the pack losing a card.
                                notifyObservers(moveCard, IObserver.MESSAGE_ANIM_CARD_PACK2PLAYER);
                                notifyObservers(moveCard, IObserver.MESSAGE_PACK_POP_CARD);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (Dealer.getInstance() != null) {

                                            // The card joins the hand only after the animation
                                            // delay; sortCards then sends MESSAGE_REFRESH_PLAYER.
                                            cards.add(moveCard);
                                            sortCards();
                                        }
                                    }
                                }, 370L);
                            }
                        }
                    }
                }, (finalI + 1) * 370);

                counter++;
                i++;

            }


            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Dealer.getInstance() != null) {
                        setLocked(false);
                        notifyObservers(IObserver.MESSAGE_REFILLED);
                    }
                }
            }, (i + 2) * 370);

        }

        return true;
    }


    public void setLocked(boolean value) {
        isLocked = value;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Draws at once with no animation; returns false only when the pack is empty at the start, and
     * a count of 0 returns true after a sort.
     */
    public boolean takeMoreCards(int count) {
        if (count < 0)
            throw new Error("Count cannot be < 0");

        if (pack.isEmpty())
            return false;

        for (int i = 0; !pack.isEmpty() && i < count; i++) {
            cards.add(gamefield.getPack().popCard());
        }

        sortCards();

        return true;
    }

    /**
     * Returns the trump-suit card of lowest weight, or null when the hand holds no trump.
     */
    public Card getLowestTrump() {
        int trump = gamefield.getPack().getTrump();
        Card tCard = null;
        for (Card card : cards) {
            if (card.getSuit() == trump
                    && (tCard==null || card.getWeight()<tCard.getWeight())) {
                tCard = card;
            }
        }

        return tCard;
    }

    public int getCardsCount() {
        return cards.size();
    }

    public List<Card> getCards() {
        return cards;
    }


    /**
     * Sets the mode back to wait but leaves the click state of cards unchanged.
     */
    public void clearCards() {
        cards.clear();
        mode = MODE_WAIT;
        notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);
    }


    /**
     * The field size is read now. Card k is taken from the front of the field at (k+1)×370 ms and
     * joins the hand 370 ms later. The final sort, clear and doWait are scheduled for (n+2)×370,
     * after the last card has joined.
     */
    public void doTakeCards() {
        // The count is read once here, so cards placed on the table later are not taken by this
        // call.
        final int cardsCount = gamefield.getCardsCount();
        Log.d(TAG, "Player \"" + getName() + "\" taking cards");
        // doWait first makes the hand unclickable before cards start moving.
        doWait();
        for (int i = 0; i < cardsCount; i++) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Dealer.getInstance() != null) {


                        // Takes from the front of the table, the oldest card placed.
                        final Card card = gamefield.popCard(Player.this);

                        notifyObservers(card, IObserver.MESSAGE_ANIM_GF2PLAYER);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (Dealer.getInstance() != null) {
                                    card.setMoveType(Card.MOVE_IDLE);
                                    cards.add(card);
                                    notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);
                                }
                            }
                        }, 370L);
                    }

                }
            }, ((i + 1) * 370));
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Dealer.getInstance() != null) {
                    Log.d(TAG, "Player \"" + getName() + "\" taking cards finished");
                    sortCards();
                    // Run after every card has joined the hand; it resets the table counters and
                    // sends MESSAGE_GF_CLEARED.
                    gamefield.clearGamefield();
                    doWait();
                }
            }
        }, (cardsCount + 2) * 370);
    }


    public void resetDefenceCardCount() {
        this.defenceCardCount = 0;
    }

    /**
     * Drops the delayed steps still pending, and the take of a con that was broken off.
     */
    public void cancelMoves() {
        handler.removeCallbacksAndMessages(null);
        isTake = false;
    }

    public void resetCon() {
        wasForward = false;
    }

    public void sortCards() {
        // Descending card order, trumps ranked above all other suits
        Collections.sort(cards, new Comparator<Card>() {
            @Override
            public int compare(Card lhs, Card rhs) {
                int trump = Dealer.getInstance().getPack().getTrump();
                int pos1 = Card.getCardIndex(lhs.getWeight(), lhs.getSuit());
                int pos2 = Card.getCardIndex(rhs.getWeight(), rhs.getSuit());
                // Adding 100 puts a trump ahead of a non-trump whenever their card indexes differ
                // by less than 100; pos2 - pos1 gives the descending order.
                pos1 += (lhs.getSuit() == trump) ? 100 : 0;
                pos2 += (rhs.getSuit() == trump) ? 100 : 0;
                return pos2 - pos1;
            }
        });

        notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);
    }

    public void setCardsClickable(boolean b) {

        for (Card card : cards) {
            card.setClickable(b);
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean canSelectCard(Card card) {
        // Attack allows any card, throw needs a card whose weight is on the table, and wait allows
        // none.
        switch (mode) {
            case MODE_ATTACK:
                return true;

            case MODE_DEFENCE:
                // Under forward rules with forwarding chosen and possible, only a card matching a
                // table weight is allowed; when forwarding is not chosen the switch breaks and any
                // card is allowed.
                if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) {
                    boolean canForward = (Dealer.getInstance().isForwardChecked() && canForward(defenceCard));
                    if (canForward) {
                        return canThrow(card);
                    }
                } else {
                    return canDefenceCard(card);
                }
                break;

            case MODE_THROW:
                return canThrow(card);

            default:
                return false;
        }

        return true;
    }

    public void cardSelected(Card card) {

        if (card == null) {
            // With no card given, only the hand is logged; the switch below still runs.
            String cards2str = "";
            for(Card ca:cards){
                if(cards.indexOf(ca) != 0){
                    cards2str += ", ";
                }
                cards2str += ca;
            }
            Log.d(TAG, "Card=null allCards: " + cards2str);

        } else {

            Log.d(TAG, "Card selected: " + card.toString());
        }


        switch (mode) {
            case MODE_WAIT:
                Log.wtf("Playerr", "try to select card in wait mode. It's smth wrong for bot");

                break;

            case MODE_ATTACK:
                sendCardToGamefield(card, false);

                break;

            case MODE_DEFENCE:
                if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) {
                    boolean canForward = (Dealer.getInstance().isForwardChecked()
                            && canForward(defenceCard));

                    // The mode changes to MODE_THROW here, so the send below is handled as a
                    // throw; it stays in throw mode even when the card matches no table weight and
                    // nothing is sent.
                    if (canForward) {
                        notifyObservers(IObserver.CHOOSED_FORWARD);
                        mode = MODE_THROW;

                        if (canThrow(card)) {

                            // A trump is only shown, not played, the first time in a round; any
                            // other card, or any later forward, is placed on the table with
                            // forward set.
                            if (wasForward || card.getSuit() != pack.getTrump()) {

                                Log.d(TAG, "Player \"" + getName() + "\" forwarding");
                                sendCardToGamefield(card, true);

                            } else {
                                wasForward = true;
                                notifyObservers(card, IObserver.MESSAGE_ANIM_TRUMP_FORWARDING);

                                // After 1110 ms the player waits, the Dealer moves the players on
                                // and MESSAGE_THROW_COMPLETE goes out, with the trump still in
                                // hand.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Dealer.getInstance() != null) {

                                            doWait();
                                            notifyObservers(card, IObserver.MESSAGE_ANIM_TRUMP_FORWARDING_FINISH);
                                            Dealer.getInstance().movePlayersForward();
                                            notifyObservers(IObserver.MESSAGE_THROW_COMPLETE);

                                        }
                                    }
                                }, 1110L);
                            }

                        }

                        break;
                    }
                }

                // Without forwarding, the card must pass compareToCard against the card being
                // defended, or the denied sound plays.
                if (canDefenceCard(card)) {
                    sendCardToGamefield(card, false);
                } else {
                    Log.wtf("Playerr", "try to send impossible card. It's smth wrong for bot");
                    SoundClass.getInstance().playSound(SoundClass.SOUND_DENIED);
                }

                break;

            case MODE_THROW:
                if (canThrow(card)) {
                    sendCardToGamefield(card, false);
                } else {
                    SoundClass.getInstance().playSound(SoundClass.SOUND_DENIED);
                }

                break;

        }
    }


    protected boolean canDefenceCard(Card card) {

        return card.compareToCard(defenceCard);

    }

    public boolean canDefend(Card card) {

        // Forwarding with this card counts as a defence; otherwise any hand card that passes
        // compareToCard against it.
        if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD
                && canForward(card)) {
            return true;
        }

        for (Card c : cards) {
            if (c.compareToCard(card)) {
                return true;
            }
        }

        return false;
    }

    protected boolean canThrow(Card card) {

        for (Card gamefieldCard : gamefield.getCards()) {
            if (gamefieldCard.getWeight() == card.getWeight()) {
                return true;
            }
        }

        Log.d(TAG, "Player \"" + getName() + "\" can't throw");

        return false;

    }
    private void sendCardToGamefield(final Card card, final boolean forward) {

        Log.i("Player...", "sendCardToGamefield   gamefield card count = " + gamefield.getCardsCount());

        setCardsClickable(false);


        notifyObservers(IObserver.MESSAGE_DISABLE_BUTTONS);

        notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);

        // The mode at send time is kept, so the delayed report follows it even if mode changes
        // within the 370 ms.
        final int currentMode = mode;
        switch (currentMode) {
            case MODE_WAIT:
                break;

            case MODE_ATTACK:
                // In attack the attack card is recorded at once; in throw it is recorded only in
                // the delayed step.
                attackCard = card;
                card.setMoveType(Card.MOVE_ATTACK);
                notifyObservers(card, IObserver.MESSAGE_ANIM_CARD_FROM_PLAYER2GF);
                gamefield.throwCard(card);
                break;

            case MODE_DEFENCE:
                card.setMoveType(Card.MOVE_DEFENCE);
                notifyObservers(card, IObserver.MESSAGE_ANIM_CARD_FROM_PLAYER2GF);
                // Beating pops the open attack from the table stack, so a defence needs an
                // unbeaten attack on the table.
                gamefield.beatCard(card);
                break;

            case MODE_THROW:
                card.setMoveType(Card.MOVE_THROW);
                notifyObservers(card, IObserver.MESSAGE_ANIM_CARD_FROM_PLAYER2GF);
                gamefield.throwCard(card);
                break;

        }

        // The card leaves the hand only after the table has added it.
        cards.remove(card);

        handler.postDelayed(new Runnable() {
            public void run() {

                if (Dealer.getInstance() != null) {
                    switch (currentMode) {
                        case MODE_WAIT:
                            break;

                        case MODE_ATTACK:
                            notifyObservers(IObserver.MESSAGE_ATTACK_COMPLETE);
                            break;

                        case MODE_THROW:
                            attackCard = card;
                            // A throw that is a forward moves the players on before the player
                            // waits and MESSAGE_THROW_COMPLETE goes out.
                            if (forward)
                                Dealer.getInstance().movePlayersForward();
                            doWait();

                            Log.d(TAG, "Player \"" + getName() + "\" send throw completed() " + card);
                            notifyObservers(IObserver.MESSAGE_THROW_COMPLETE);
                            break;

                        case MODE_DEFENCE:
                            notifyObservers(IObserver.MESSAGE_DEFENCE_COMPLETE);

                            break;
                    }
                }
            }
        }, 370L);
    }

    public void take() {
        // Marks the player as taking; cancelMoves clears the flag.
        isTake = true;
        doWait();
        notifyObservers(IObserver.MESSAGE_TAKE);
    }

    public boolean hasCard(int weight, int suit) {
        for (Card card : cards)
            if (card.getWeight() == weight && card.getSuit() == suit)
                return true;
        return false;
    }

    /**
     * Only a player in throw mode reacts: isThrowLocked is set and message 8 goes out.
     */
    public void beaten() {
        Log.d(TAG, "Player \"" + getName() + "\" beaten()");

        // Players in any other mode are left unchanged.
        switch (mode) {
            case MODE_THROW:
                setThrowLocked(true);
                notifyObservers(IObserver.MESSAGE_BEATEN);
                break;

        }
    }
}

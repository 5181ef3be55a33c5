/*
 * Robolectric tests that play real games through GameActivity, mixing clicks for human seats with
 * idling the main looper so the dealer's refill thread and the bots can move. The helpers build a
 * game from intent extras, idle in short slices with real sleeps, choose and click one human move,
 * build cards relative to the pack's trump, and replace hands in the middle of a game. The tests
 * use these to play whole games and to stage hands that check forwarding, bot strengths, the
 * throw-in limit, refill sharing, refused defences, level results and who attacks first. Many
 * steps depend on the order play, then idle, then assert, because moves finish only after idling.
 */
package com.telleza.fooldurak4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.telleza.fooldurak4.controllers.InterfaceController;
import com.telleza.fooldurak4.controllers.SettingsClass;
import com.telleza.fooldurak4.database.LevelsProvider;
import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.Dealer;
import com.telleza.fooldurak4.models.Gamefield;
import com.telleza.fooldurak4.models.Player;
import com.telleza.fooldurak4.models.PlayerBot;
import com.telleza.fooldurak4.models.PlayerLocal;
import com.telleza.fooldurak4.models.Stock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameTest {

    @Before
    public void setUp() {
        // Registers LevelsProvider under this authority before each test, so level lookups and
        // best-time saves have a provider to reach.
        Robolectric.setupContentProvider(LevelsProvider.class, "com.example.durak.database");
    }

    /**
     * Always a 36-card pack; bots and humans set the seats, rules and aiLevel the variant and bot
     * strength, and level is 0 except in the level test.
     */
    static GameActivity startGame(int bots, int humans, int rules, int aiLevel, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra("cardsCount", 36).putExtra("botsCount", bots).putExtra("localPlayersCount", humans)
                .putExtra("rules", rules).putExtra("aiLevel", aiLevel).putExtra("level", level);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /** Runs the main looper for that long, letting the dealer's refill thread work meanwhile. */
    static void idle(long millis) throws InterruptedException {
        // Advances the looper in 37 ms slices with a 1 ms real sleep between them, so looper time
        // is rounded up to a multiple of 37: idle(100) runs slices at 0, 37 and 74, which is 111
        // ms.
        for (long t = 0; t < millis; t += 37) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(37));
            Thread.sleep(1);
        }
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so loops that wait for the end-of-game dialog don't
        // stop on an old one.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** One move of a human: the lowest allowed card, or take, or beaten. Returns false when it is not a human's turn. */
    static boolean moveHuman(GameActivity activity) {
        Player player = Dealer.getInstance().getActivePlayer();
        // Returns false on a bot's turn, for a waiting seat, for an empty hand, or when the first
        // card is not yet clickable, which is taken as the hand not yet open to input.
        if (!(player instanceof PlayerLocal) || player.getMode() == Player.MODE_WAIT
                || player.getCards().isEmpty() || !player.getCards().get(0).isClickable()) {
            return false;
        }
        Card best = null;
        for (Card card : player.getCards()) {
            // Attack allows any card, defence only cards compareToCard accepts against the card to
            // beat, and throw-in only cards whose weight is on the field; the lowest allowed
            // weight wins, and on ties the first in hand order is kept.
            boolean allowed = player.getMode() == Player.MODE_ATTACK
                    || (player.getMode() == Player.MODE_DEFENCE && card.compareToCard(player.getDefenceCard()))
                    || (player.getMode() == Player.MODE_THROW && hasWeight(card));
            if (allowed && (best == null || card.getWeight() < best.getWeight())) {
                best = card;
            }
        }
        if (best != null) {
            InterfaceController.getInstance().getViewCard(best).performClick();
        } else {
            // With no allowed card a defender takes and a thrower declares the cards beaten; if
            // that button is hidden or disabled, nothing is clicked and false is returned.
            View button = activity.findViewById(player.getMode() == Player.MODE_DEFENCE ? R.id.btnGameTake : R.id.btnGameBeaten);
            if (button.getVisibility() != View.VISIBLE || !button.isEnabled()) {
                return false;
            }
            button.performClick();
        }
        return true;
    }

    static boolean hasWeight(Card card) {
        // Only weight is compared, so a card of any suit with a rank already on the field may be
        // thrown.
        for (Card fieldCard : Dealer.getInstance().getGamefield().getCards()) {
            if (fieldCard.getWeight() == card.getWeight()) {
                return true;
            }
        }
        return false;
    }

    static AlertDialog playToEnd(GameActivity activity) throws InterruptedException {
        // Alternates one human move with 370 ms of idling until a dialog shows, stopping after
        // 3000 steps and then returning null.
        for (int step = 0; step < 3000 && dialog() == null; step++) {
            moveHuman(activity);
            idle(370);
        }
        return dialog();
    }

    /** A new card of the dealer's pack: suit 0 is the trump, 1 to 3 the other suits in order. */
    static Card card(int suit, int weight) {
        // Suit 0 maps to the trump and other suits count on from it mod 4: with trump 2, suits 1,
        // 2 and 3 map to 3, 0 and 1. Each call makes a new Card object, so tests keep the
        // reference to find its view later.
        int trump = Dealer.getInstance().getPack().getTrump();
        return new Card(suit == 0 ? trump : (trump + suit) % 4, weight, Dealer.getInstance().getPack());
    }

    static void setHand(Player player, Card... cards) {
        // Replaces the hand in the same list, sorts it, and sets clickability from the current
        // mode, so a waiting seat's new cards stay unclickable.
        player.getCards().clear();
        player.getCards().addAll(java.util.Arrays.asList(cards));
        player.sortCards();
        player.setCardsClickable(player.getMode() != Player.MODE_WAIT);
    }

    static Player bot() {
        // Returns the first bot seat in seat order, or null if every seat is human.
        for (Player player : Dealer.getInstance().getPlayers()) {
            if (player.isBot()) {
                return player;
            }
        }
        return null;
    }

    static Player human() {
        // Returns the first human seat in seat order, or null if every seat is a bot.
        for (Player player : Dealer.getInstance().getPlayers()) {
            if (!player.isBot()) {
                return player;
            }
        }
        return null;
    }

    /** Plays until the given player is asked to attack. */
    static void playUntilAttack(GameActivity activity, Player player) throws InterruptedException {
        // Stops only when the player is both in attack mode and the active player; the assert
        // fails the test if 3000 steps of 37 ms pass first.
        for (int step = 0; step < 3000 && !(player.getMode() == Player.MODE_ATTACK && Dealer.getInstance().getActivePlayer() == player); step++) {
            moveHuman(activity);
            idle(37);
        }
        assertEquals(Player.MODE_ATTACK, player.getMode());
    }

    /** Idles until done, for at most a minute of real time, since the refill thread runs in real time. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is one minute in nanoseconds; timing out returns false instead of failing,
        // so callers wrap the call in assertTrue where it matters.
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            idle(37);
        }
        return true;
    }

    /** Each seat holds six cards from a fresh pack. */
    static boolean dealt() {
        // With two seats the pack must hold 36 − 12 = 24 cards, and with three seats 18.
        boolean dealt = Dealer.getInstance().getPack().getCardsCount() == 36 - 6 * Dealer.getInstance().getPlayers().size();
        for (Player player : Dealer.getInstance().getPlayers()) {
            dealt &= player.getCardsCount() == 6;
        }
        return dealt;
    }

    @Test
    public void gameAgainstBotIsPlayedToItsEndAndDealtAgain() throws Exception {
        GameActivity activity = startGame(1, 1, Dealer.RULES_NORMAL, Dealer.LEVEL_MEDIUM, 0);
        assertTrue(idleUntil(GameTest::dealt));
        AlertDialog dialog = playToEnd(activity);
        assertNotNull(dialog);
        // Waits before clicking, so the end-of-game work can finish before the positive button
        // deals a new game.
        idle(3000);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(GameTest::dealt));
    }

    @Test
    public void defenderForwardsWithSameRankAndOnlyShowsTrump() throws Exception {
        // Forward rules show the forward checkbox, which the defender checks before clicking a
        // card of the attack's rank.
        GameActivity activity = startGame(1, 1, Dealer.RULES_FORWARD, Dealer.LEVEL_MEDIUM, 0);
        Player human = human();
        Player bot = bot();
        CheckBox forward = (CheckBox) activity.findViewById(R.id.chbForward);
        assertEquals(View.VISIBLE, forward.getVisibility());
        // Two rounds: in round 0 the human forwards with the plain seven, which lands on the
        // field; in round 1 with the trump seven, which stays in hand. In both rounds the bot ends
        // up as defender.
        for (int round = 0; round < 2; round++) {
            playUntilAttack(activity, bot);
            Card trumpSeven = card(0, 7);
            Card seven = card(2, 7);
            // Hands are replaced once the bot is the attacker; the medium bot attacks with its
            // lowest non-trump, the seven of suit 1, so the human's sevens match its rank.
            setHand(bot, card(1, 7), card(1, 13), card(2, 13));
            setHand(human, seven, trumpSeven, card(3, 9));
            assertTrue(idleUntil(() -> human.getMode() == Player.MODE_DEFENCE));
            assertTrue(forward.isEnabled());
            forward.setChecked(true);
            InterfaceController.getInstance().getViewCard(round == 0 ? seven : trumpSeven).performClick();
            idle(1200);
            assertSame(bot, Dealer.getInstance().getDefencePlayer());
            assertEquals(round == 0, Dealer.getInstance().getGamefield().getCards().contains(seven));
            assertTrue(human.getCards().contains(trumpSeven));
        }
    }

    @Test
    public void botStrengthsChooseTheirCards() throws Exception {
        // Loops over every strength from LEVEL_EASY to LEVEL_HARD, which assumes the constants are
        // consecutive integers.
        for (int aiLevel = Dealer.LEVEL_EASY; aiLevel <= Dealer.LEVEL_HARD; aiLevel++) {
            startGame(1, 1, Dealer.RULES_NORMAL, aiLevel, 0);
            java.util.Set<String> attacks = new java.util.HashSet<>();
            for (int trial = 0; trial < 20; trial++) {
                // Each trial uses a fresh Gamefield and PlayerBot apart from the dealt game, on
                // the current pack so card maps suits by its trump; the hand is the trump six, an
                // eight of suit 1 and a seven of suit 2.
                Gamefield field = new Gamefield(Stock.getInstance(), Dealer.getInstance().getPack());
                PlayerBot bot = new PlayerBot(field, "bot", R.drawable.ava_m_1);
                bot.getCards().addAll(java.util.Arrays.asList(card(0, 6), card(1, 8), card(2, 7)));
                bot.doAttack();
                idle(800);
                // Keeps the first field card's text, so 20 trials from an easy bot must give at
                // least one attack other than the seven of suit 2.
                attacks.add(field.getCards().get(0).toString());
            }
            // Easy picks at random; medium and hard pick the lowest non-trump.
            assertEquals(aiLevel == Dealer.LEVEL_EASY, !attacks.equals(java.util.Collections.singleton(card(2, 7).toString())));

            Gamefield field = new Gamefield(Stock.getInstance(), Dealer.getInstance().getPack());
            PlayerBot bot = new PlayerBot(field, "bot", R.drawable.ava_m_1);
            // The field holds a seven of suit 1, and the bot holds the trump seven and a nine of
            // suit 2; only the seven matches by rank, so a count of 2 means it was thrown and 1
            // means it was kept.
            field.throwCard(card(1, 7));
            bot.getCards().addAll(java.util.Arrays.asList(card(0, 7), card(2, 9)));
            bot.doThrow();
            idle(800);
            // Only the hard bot keeps its trump out of a throw-in while the pack has cards.
            assertEquals(aiLevel == Dealer.LEVEL_HARD ? 1 : 2, field.getCardsCount());
        }
    }

    @Test
    public void twoHumansSeeOnlyTheirOwnCardsAndTheGameEnds() throws Exception {
        // No bots and two humans: moveHuman plays every turn.
        GameActivity activity = startGame(0, 2, Dealer.RULES_NORMAL, Dealer.LEVEL_MEDIUM, 0);
        int checkedTurns = 0;
        for (int step = 0; step < 3000 && dialog() == null; step++) {
            Player active = Dealer.getInstance().getActivePlayer();
            // On each open turn, the active seat's cards must be face up and every other seat's
            // cards must show their backs.
            if (active != null && active.getMode() != Player.MODE_WAIT && !active.getCards().isEmpty()
                    && active.getCards().get(0).isClickable()) {
                for (Player player : Dealer.getInstance().getPlayers()) {
                    for (Card card : player.getCards()) {
                        assertEquals(player != active, card.isShirt());
                    }
                }
                checkedTurns++;
            }
            moveHuman(activity);
            idle(370);
        }
        // More than four checked turns shows the check ran across both seats' turns, not only at
        // the start.
        assertTrue(checkedTurns > 4);
        assertNotNull(dialog());
    }

    @Test
    public void wonLevelSavesTimeGivesStarsAndOpensNextLevel() throws Exception {
        // The level extra is 1 while the seat counts are 0, yet human and bot find seats below, so
        // the level sets the table.
        SettingsClass.initialize(RuntimeEnvironment.getApplication());
        SettingsClass.setInt("maxLevel", 1);
        GameActivity activity = startGame(0, 0, 0, 0, 1);
        Player human = human();
        Player bot = bot();
        playUntilAttack(activity, human);
        // Emptying the pack and giving the human one low card lets the human run out of cards in a
        // few moves, well under level 1's strong time.
        while (!Dealer.getInstance().getPack().isEmpty()) {
            Dealer.getInstance().getPack().popCard();
        }
        setHand(human, card(1, 6));
        setHand(bot, card(2, 7), card(3, 8));
        AlertDialog dialog = playToEnd(activity);
        LevelsProvider levels = LevelsProvider.getInstance();
        assertEquals(3, levels.getStarsForLevel(activity, 1));
        // Saving strong − 1 fails, so the stored time is already at or below it.
        assertFalse(levels.saveNewBestTime(activity, 1, levels.getStrongTimeForLevel(activity, 1) - 1));
        assertEquals(2, SettingsClass.getInt("maxLevel", 1));
        // Winning opens level 2, and the result dialog's message contains the 3 of the stars won.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("3"));
    }

    @Test
    public void firstAttackerHoldsTheLowestTrump() throws Exception {
        startGame(2, 1, Dealer.RULES_NORMAL, Dealer.LEVEL_MEDIUM, 0);
        // Waits until some seat is active and attacking, the first attack after the deal.
        assertTrue(idleUntil(() -> Dealer.getInstance().getActivePlayer() != null
                && Dealer.getInstance().getActivePlayer().getMode() == Player.MODE_ATTACK));
        Card lowest = null;
        for (Player player : Dealer.getInstance().getPlayers()) {
            Card trump = player.getLowestTrump();
            // All trumps share a suit, so the lowest trump is found by weight alone across the
            // seats.
            if (trump != null && (lowest == null || trump.getWeight() < lowest.getWeight())) {
                lowest = trump;
            }
        }
        assertTrue(Dealer.getInstance().getActivePlayer().getCards().contains(lowest));
    }

    @Test
    public void conEndsAtFiveCardsWhileStockIsEmptyAndAtSixAfter() throws Exception {
        GameActivity activity = startGame(1, 1, Dealer.RULES_NORMAL, Dealer.LEVEL_MEDIUM, 0);
        Player human = human();
        Player bot = bot();
        // Round 5 runs with the stock cleared and round 6 with at least one card in it, and the
        // most cards thrown in one bout must equal the limit.
        for (int limit = 5; limit <= 6; limit++) {
            playUntilAttack(activity, human);
            if (limit == 5) {
                Stock.getInstance().clearStock();
            } else if (Stock.getInstance().isEmpty()) {
                Stock.getInstance().addToStock(card(3, 14));
            }
            // Each human card has a bot card one rank higher in its suit, such as the six of suit
            // 1 against the seven of suit 1, and each beating card matches the rank of the human's
            // next card, so the human can keep throwing and the bot keep beating until the limit
            // stops the bout.
            setHand(human, card(1, 6), card(2, 7), card(3, 8), card(1, 9), card(2, 10), card(3, 11), card(1, 12));
            setHand(bot, card(1, 7), card(2, 8), card(3, 9), card(1, 10), card(2, 11), card(3, 12), card(1, 13));
            int thrown = 0;
            // Loops until the thrown count has been positive and drops back to 0, which marks the
            // end of the bout.
            for (int step = 0; step < 200 && (thrown == 0 || Dealer.getInstance().getGamefield().getThrownCount() > 0); step++) {
                thrown = Math.max(thrown, Dealer.getInstance().getGamefield().getThrownCount());
                moveHuman(activity);
                idle(37);
            }
            assertEquals(limit, thrown);
        }
    }

    @Test
    public void refillSharesShortPackFromTheAttackerOn() throws Exception {
        GameActivity activity = startGame(1, 1, Dealer.RULES_NORMAL, Dealer.LEVEL_MEDIUM, 0);
        Player human = human();
        Player bot = bot();
        playUntilAttack(activity, human);
        // With 3 cards left in the pack, after the bout the human holds 3 and the bot 2; the
        // asserts expect the pack to end as 2 cards for the human and 1 for the bot, giving 5 and
        // 3.
        while (Dealer.getInstance().getPack().getCardsCount() > 3) {
            Dealer.getInstance().getPack().popCard();
        }
        setHand(human, card(1, 6), card(2, 13), card(3, 13), card(3, 14));
        setHand(bot, card(1, 7), card(2, 9), card(3, 9));
        // The human attacks with the six of suit 1, the lowest card; the bot can beat it with its
        // seven, and the human then has no rank to throw.
        moveHuman(activity);
        playUntilAttack(activity, bot);
        assertEquals(5, human.getCardsCount());
        assertEquals(3, bot.getCardsCount());
    }

    @Test
    public void refusedCardStaysInTheHand() throws Exception {
        GameActivity activity = startGame(1, 1, Dealer.RULES_NORMAL, Dealer.LEVEL_MEDIUM, 0);
        Player human = human();
        Player bot = bot();
        // The bot attacks with its lowest non-trump, the ten of suit 1.
        playUntilAttack(activity, bot);
        Card low = card(1, 6);
        Card high = card(1, 14);
        setHand(bot, card(1, 10), card(2, 13));
        setHand(human, low, high, card(2, 8));
        assertTrue(idleUntil(() -> human.getMode() == Player.MODE_DEFENCE));
        // The six can't beat the ten, so it stays in hand and the field keeps only the attack
        // card; the ace of suit 1 then beats it and leaves the hand.
        InterfaceController.getInstance().getViewCard(low).performClick();
        idle(740);
        assertTrue(human.getCards().contains(low));
        assertEquals(1, Dealer.getInstance().getGamefield().getCardsCount());
        InterfaceController.getInstance().getViewCard(high).performClick();
        idle(740);
        assertFalse(human.getCards().contains(high));
    }
}

/*
 * Creates the centre views (gamefield, stock and pack) and wires the take and beaten buttons when
 * it is constructed, then updates those views as an observer of the players, the pack and other
 * models. initializePlayers needs setDealer and setAnimationController first: it builds a
 * ViewPlayer for each dealer player and registers this controller, the animation controller and
 * the dealer as observers of each player. A card's view is made on first use and reused until a
 * new pack clears them all. A finished game ends in a dialog offering a new game or the main menu,
 * and a won level is recorded through LevelsProvider and the settings.
 */
package com.telleza.fooldurak4.controllers;

import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.telleza.fooldurak4.GameActivity;
import com.telleza.fooldurak4.MyDialog;
import com.telleza.fooldurak4.MyStaff;
import com.telleza.fooldurak4.R;
import com.telleza.fooldurak4.database.LevelsProvider;
import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;
import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.Dealer;
import com.telleza.fooldurak4.models.Pack;
import com.telleza.fooldurak4.models.Player;
import com.telleza.fooldurak4.views.ViewCard;
import com.telleza.fooldurak4.views.ViewGamefield;
import com.telleza.fooldurak4.views.ViewPack;
import com.telleza.fooldurak4.views.ViewPlayer;
import com.telleza.fooldurak4.views.ViewStock;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and keeps the table's views inside activity_game, and shows the models' state on them.
 */
public class InterfaceController implements IObserver {
    /**
     * Each new controller replaces this, so getInstance returns the one made last.
     */
    private static InterfaceController self;
    private GameActivity activity;
    private AnimationController animationController;
    private Dealer dealer;
    private int currentLevel;
    private long gameStartTime;

    private RelativeLayout rlTop;
    private RelativeLayout rlBottom;
    private ViewGamefield viewGamefield;
    private ViewPack viewPack;
    private ViewStock viewStock;
    private CheckBox chbForward;
    private Button btnTake;
    private Button btnBeaten;
    /**
     * The human whose turn it is; both buttons act for this player, and moveLocalPlayer sets it
     * before showing either of them.
     */
    private Player localPlayer;

    private Map<Player, ViewPlayer> viewPlayers = new HashMap<Player, ViewPlayer>();
    /**
     * IdentityHashMap matches keys by reference, so each card object gets its own view even if
     * Card defines equals.
     */
    private Map<Card, ViewCard> viewCards = new IdentityHashMap<Card, ViewCard>();

    public InterfaceController(GameActivity activity) {
        this.activity = activity;
        self = this;

        rlTop = (RelativeLayout) activity.findViewById(R.id.rlGameTop);
        rlBottom = (RelativeLayout) activity.findViewById(R.id.rlGameBottom);
        RelativeLayout rlCenter = (RelativeLayout) activity.findViewById(R.id.rlGameCenter);
        viewGamefield = new ViewGamefield(activity);
        viewStock = new ViewStock(activity);
        viewPack = new ViewPack(activity);
        // The six baskets take 70 % of the width; the margin centres them between stock and pack.
        ((RelativeLayout.LayoutParams) viewGamefield.getLayoutParams()).leftMargin = (int) (MyStaff.getScreenWidth() * 0.15);
        rlCenter.addView(viewGamefield);
        rlCenter.addView(viewStock);
        rlCenter.addView(viewPack);

        chbForward = (CheckBox) activity.findViewById(R.id.chbForward);
        btnTake = (Button) activity.findViewById(R.id.btnGameTake);
        btnBeaten = (Button) activity.findViewById(R.id.btnGameBeaten);
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button before acting means a second tap cannot run this listener
                // again for the same turn.
                hideButtons();
                localPlayer.take();
            }
        });
        btnBeaten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideButtons();
                localPlayer.beaten();
            }
        });
    }

    public static InterfaceController getInstance() {
        return self;
    }

    public void setAnimationController(AnimationController animationController) {
        this.animationController = animationController;
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }

    public void setCurrentLevel(int level) {
        currentLevel = level;
    }

    /**
     * Level 0 is a custom game with the given setup. Levels 1 to 15 are one human against one bot
     * under normal rules, five levels for each bot strength.
     */
    public void startNewLevel(int level, int botsCount, int localPlayersCount, int rules, int aiLevel) {
        currentLevel = level;
        if (level > 0) {
            botsCount = 1;
            localPlayersCount = 1;
            rules = Dealer.RULES_NORMAL;
            // Example: levels 1 to 5 give aiLevel 0, levels 6 to 10 give 1 and levels 11 to 15
            // give 2; level 7 gives (7 − 1) / 5 = 1.
            aiLevel = (level - 1) / 5;
        }
        // The forward checkbox is shown only under forward rules, and the rules reach the dealer
        // before startNewGame.
        chbForward.setVisibility(rules == Dealer.RULES_FORWARD ? View.VISIBLE : View.GONE);
        dealer.setGameRules(botsCount, localPlayersCount, rules, aiLevel);
        dealer.startNewGame();
    }

    public void initializePlayers() {
        // Clearing both rows drops the old ViewPlayers; initializePlayerPositions adds the new
        // ones to the rows.
        rlTop.removeAllViews();
        rlBottom.removeAllViews();
        viewPlayers.clear();
        for (Player player : dealer.getPlayers()) {
            ViewPlayer viewPlayer = new ViewPlayer(activity);
            viewPlayer.initialize(this, player);
            viewPlayers.put(player, viewPlayer);
            // Each player then notifies this controller, the animation controller and the dealer.
            player.registerObserver(this);
            player.registerObserver(animationController);
            player.registerObserver(dealer);
        }
    }

    /**
     * Seats the given player at the bottom with the cards face up, and the others along the top,
     * face down, in seat order after it. The second argument is not used.
     */
    public void initializePlayerPositions(Player bottomPlayer, boolean unused) {
        rlTop.removeAllViews();
        rlBottom.removeAllViews();
        List<Player> players = dealer.getPlayers();
        int bottomIndex = players.indexOf(bottomPlayer);
        int others = players.size() - 1;
        int left = 0;
        for (int i = 1; i <= others; i++) {
            // Seats wrap around: with four players and the bottom player at index 2, the top row
            // holds indices 3, 0 and 1 from left to right.
            ViewPlayer viewPlayer = viewPlayers.get(players.get((bottomIndex + i) % players.size()));
            RelativeLayout.LayoutParams params = viewPlayer.getBaseLayoutParams();
            params.leftMargin = left;
            // Each seat moves the next one right by its own width or by an equal share of the
            // screen, whichever is smaller, so many players squeeze to fit; three others on a
            // 1080-pixel screen move at most 360 pixels each.
            left += Math.min(params.width, MyStaff.getScreenWidth() / others);
            viewPlayer.setLayoutParams(params);
            viewPlayer.setSelfMode(false);
            rlTop.addView(viewPlayer);
        }
        ViewPlayer viewPlayer = viewPlayers.get(bottomPlayer);
        viewPlayer.setLayoutParams(viewPlayer.getBaseLayoutParams());
        viewPlayer.setSelfMode(true);
        rlBottom.addView(viewPlayer);
    }

    /**
     * Gives a human the turn: 1 attack, 2 throw, 3 defence against card. With several humans the
     * table is first turned to that human.
     */
    public void moveLocalPlayer(Player player, Card card, int mode, boolean isMultiplayer) {
        if (isMultiplayer) {
            // The table turns before the move, so this human sits at the bottom with the cards
            // face up.
            initializePlayerPositions(player, false);
        }
        localPlayer = player;
        hideButtons();
        // Only the throw and defence modes show a button; any other mode leaves both hidden after
        // hideButtons.
        switch (mode) {
            case Player.MODE_ATTACK:
                player.doAttack();
                break;
            case Player.MODE_THROW:
                player.doThrow();
                showButton(btnBeaten);
                break;
            case Player.MODE_DEFENCE:
                player.doDefence(card);
                showButton(btnTake);
                break;
        }
    }

    private void showButton(Button button) {
        // Re-enabling undoes MESSAGE_DISABLE_BUTTONS, which disables both buttons without hiding
        // them.
        button.setEnabled(true);
        button.setVisibility(View.VISIBLE);
    }

    private void hideButtons() {
        btnTake.setVisibility(View.GONE);
        btnBeaten.setVisibility(View.GONE);
    }

    public boolean isForwardChecked() {
        return chbForward.isChecked();
    }

    public void enableForward() {
        chbForward.setEnabled(true);
    }

    public void disableForward() {
        chbForward.setEnabled(false);
        // Unchecking as well as disabling makes isForwardChecked report false while the option is
        // unavailable.
        chbForward.setChecked(false);
    }

    public ViewCard getViewCard(Card card) {
        ViewCard vCard = viewCards.get(card);
        // A card seen for the first time gets a view in the portrait normal state; later calls
        // return that same view, in whatever state it has reached since.
        if (vCard == null) {
            vCard = new ViewCard(activity);
            vCard.initialize(card, ViewCard.STATE_PORT_NORMAL);
            viewCards.put(card, vCard);
        }
        return vCard;
    }

    public ViewPlayer getViewPlayer(Player player) {
        return viewPlayers.get(player);
    }

    public ViewGamefield getViewGamefield() {
        return viewGamefield;
    }

    public ViewPack getViewPack() {
        return viewPack;
    }

    public ViewStock getViewStock() {
        return viewStock;
    }

    /**
     * The result of a game with one human. A won level saves its time, gives its stars and opens
     * the next level.
     */
    public void showWinDialog(int state) {
        String message;
        switch (state) {
            case Dealer.STATE_WIN:
                message = activity.getString(R.string.you_win);
                break;
            case Dealer.STATE_DRAW:
                message = activity.getString(R.string.draw);
                break;
            default:
                message = activity.getString(R.string.you_lose);
                break;
        }
        // Only level games (above 0) record a result; a custom game shows the message alone.
        // Example: a win after 95 500 ms counts 95 seconds, and winning level 3 raises maxLevel to
        // at least 4.
        if (state == Dealer.STATE_WIN && currentLevel > 0) {
            int seconds = (int) ((SystemClock.elapsedRealtime() - gameStartTime) / 1000);
            LevelsProvider.getInstance().saveNewBestTime(activity, currentLevel, seconds);
            int stars = LevelsProvider.getInstance().getStarsForLevel(activity, currentLevel);
            // maxLevel never goes down, so replaying an earlier level keeps the higher value.
            SettingsClass.setInt("maxLevel", Math.max(SettingsClass.getInt("maxLevel", 1), currentLevel + 1));
            message += " " + activity.getString(R.string.level_result, seconds, stars);
        }
        showTryAgainDialog(state, message);
    }

    public void showTryAgainDialog(int state, String message) {
        // The game is marked over and the buttons hidden before the dialog appears. Try again
        // starts a new game on the same dealer with its current rules; the other button calls the
        // activity's toMainMenuAction.
        dealer.setGameOver(true);
        hideButtons();
        MyDialog.createDialog(activity).setTitle("").setMessage(message).setRunnables(new Runnable() {
            @Override
            public void run() {
                dealer.startNewGame();
            }
        }, new Runnable() {
            @Override
            public void run() {
                activity.toMainMenuAction();
            }
        }).showDialog(activity.getString(R.string.try_again), activity.getString(R.string.to_menu));
    }

    @Override
    public void update(IObservable object, int message) {
        switch (message) {
            case MESSAGE_REFRESH_PLAYER:
                // Only this case allows a sender that has no view; the other player cases use the
                // view directly.
                ViewPlayer viewPlayer = viewPlayers.get(object);
                if (viewPlayer != null) {
                    viewPlayer.refreshName();
                    viewPlayer.refreshCardsLayout();
                }
                break;
            case MESSAGE_ANIM_PLAYER_DEFENCE:
                viewPlayers.get(object).setDefenceMode();
                break;
            case MESSAGE_ANIM_PLAYER_ATTACK:
                viewPlayers.get(object).setAttackMode();
                break;
            case MESSAGE_ANIM_PLAYER_THROW:
                viewPlayers.get(object).setThrowMode();
                break;
            case MESSAGE_ANIM_PLAYER_WAIT:
                viewPlayers.get(object).hideStatus();
                break;
            case MESSAGE_TAKE:
                viewPlayers.get(object).setTakeMode();
                break;
            case CHOOSED_FORWARD:
                viewPlayers.get(object).setForwardMode();
                break;
            case MESSAGE_ANIM_TRUMP_FORWARDING:
                // The mark goes on the active player's view, since the sender of this code is the
                // trump card.
                viewPlayers.get(dealer.getActivePlayer()).setPassingTrump();
                break;
            case MESSAGE_PACK_NEW_CREATED:
                rebuildPack((Pack) object);
                break;
            case MESSAGE_PACK_POP_CARD:
                viewPack.refreshCount();
                // Once the pack is empty, its card views, trump included, are removed; only
                // ViewCard children go, so the count stays.
                if (dealer.getPack().isEmpty()) {
                    removePackCards();
                }
                break;
            case MESSAGE_PUT_CARD_2GF:
                viewGamefield.putCard(getViewCard((Card) object));
                // The card left its owner's hand, so the hand closes up.
                viewPlayers.get(dealer.getActivePlayer()).refreshCardsLayout();
                break;
            case MESSAGE_GF_CLEARED:
                viewGamefield.unHighlightBaskets();
                // Each gamefield child is a basket layout; emptying them keeps the baskets and
                // drops their cards.
                for (int i = 0; i < viewGamefield.getChildCount(); i++) {
                    ((RelativeLayout) viewGamefield.getChildAt(i)).removeAllViews();
                }
                break;
            case MESSAGE_STOCK_CARD_ADDED:
                viewStock.addCardToStock(getViewCard((Card) object));
                break;
            case MESSAGE_STOCK_CLEARED:
                viewStock.clearCards();
                break;
            case MESSAGE_DISABLE_BUTTONS:
                btnTake.setEnabled(false);
                btnBeaten.setEnabled(false);
                break;
            case NEW_CON_STARTED:
                hideButtons();
                break;
        }
    }

    /**
     * A new pack: the trump card lies face up under a face-down pile, with the count and the trump
     * icon on top. A new pack also starts the clock of the game.
     */
    private void rebuildPack(Pack pack) {
        // The clock restarts with each new pack, so a win time covers only the latest deal.
        gameStartTime = SystemClock.elapsedRealtime();
        hideButtons();
        // Views from the previous game are forgotten, so every card of the new pack gets a fresh
        // view.
        viewCards.clear();
        removePackCards();
        // Card 0 is the trump, shown at the bottom of the pack; the pile above it is a separate
        // view of the last card, which is not kept in viewCards.
        ViewCard viewTrump = getViewCard(pack.getCard(0));
        viewTrump.setViewState(ViewCard.STATE_LAND_PACK_BOTTOM);
        viewPack.addView(viewTrump);
        ViewCard viewPile = new ViewCard(activity);
        viewPile.initialize(pack.getCard(pack.getCardsCount() - 1), ViewCard.STATE_PORT_PACK);
        viewPack.addView(viewPile);
        viewPack.refreshCount();
    }

    private void removePackCards() {
        // Walking backwards keeps the indices of the children not yet visited valid while views
        // are removed.
        for (int i = viewPack.getChildCount() - 1; i >= 0; i--) {
            if (viewPack.getChildAt(i) instanceof ViewCard) {
                viewPack.removeViewAt(i);
            }
        }
    }
}

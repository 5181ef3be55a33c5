/*
 * Referees a card game in which one player attacks, the next defends by beating cards or taking
 * them, and the others throw in more cards. It owns the player lists and moves the turn between
 * them. Gamefield and Stock events arrive in update(), which decides who acts next. A bot acts at
 * once, and a local player is handed to InterfaceController to wait for input. After each con, a
 * background RefillThread deals cards to the players one at a time. It then posts back to the UI
 * thread to pick the next attacker and start the next con.
 */
package com.telleza.fooldurak4.models;

import android.util.Log;

import com.telleza.fooldurak4.GameActivity;
import com.telleza.fooldurak4.R;
import com.telleza.fooldurak4.controllers.AnimationController;
import com.telleza.fooldurak4.controllers.InterfaceController;
import com.telleza.fooldurak4.controllers.SettingsClass;
import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Observes the gamefield and stock, and keeps the game state that update() and the refill thread
 * both read. The constructor stores itself in a static field, so getInstance returns the last
 * dealer built until destroy clears it.
 */
public class Dealer implements IObserver{

	public static final int STATE_IDLE = 0;			//ничего не случилось
	public static final int STATE_WIN = 1;			//победит
	public static final int STATE_DRAW = 2;			//ничья
	public static final int STATE_LOSE = 3;			//проиграл
	
	public static final int RULES_NORMAL = 0;		//обычные правила игры
	public static final int RULES_FORWARD = 1;		//режим с переводом
	
	public static final int LEVEL_EASY = 0;			//лёгкий уровень
	public static final int LEVEL_MEDIUM = 1;		//средний уровень
	public static final int LEVEL_HARD = 2;			//сложный уровень
	
	private RefillThread refillThread;
	
	private int currentLevel;				//уровень игры 0/1/2
	
	/**
	 * Cleared once the defender can no longer transfer in this con, and set again by startNewCon.
	 */
	private boolean canBeForward = true;
	
	/**
	 * The players still in the game, in seating order; players who empty their hand are removed
	 * after each con. playersList keeps everyone for the next game.
	 */
	private List<Player> currentPlayers;
	
	/**
	 * Number of finished cons in this game; zero makes the refill choose the first attacker by
	 * lowest trump.
	 */
	private int conCount = 0;		
	
	private static Dealer self;
	
	private Player loser;
	
	private Player defencePlayer;				//отбивающийся игрок
	
	/**
	 * Receives card clicks through cardClicked; the refill thread also sets it while a player is
	 * being dealt to.
	 */
	private Player activePlayer;
	
	private Player attackPlayer;				//обычный игрок начинающий атаку
	
	/**
	 * Volatile because the refill and throw threads poll it while the UI thread sets it.
	 */
	private volatile boolean mustStop = false;
	
	private Card defenceCard = null;			//карта которой нужно отбиться
		
	private List<Player> playersList = new ArrayList<Player>();
	
	private boolean gameOver = false;
	
	/**
	 * First player recorded as having emptied their hand during play; defineFirstAttackPlayers
	 * clears it.
	 */
	private Player winner;
	
	private Gamefield gamefield;
	
	private ThrowThread throwThread;
	
	private InterfaceController interfaceController;
	private AnimationController animationController;
	
	private Pack pack;
	
	private Stock stock;
	
	private String TAG = "Dealer";
	
	private int rules;
	
	private int aiLevel;
	
	private int playerCount;
	
	private int botCount;

	private GameActivity mActivity;
	
	/**
	 * Player whose turn it is to add cards to the attack; starts as the attacker and moves on when
	 * a player passes.
	 */
	private Player throwPlayer;
	
	private Player firstPlayer;
	
	
	public Dealer(GameActivity activity, Gamefield gamefield, Pack pack, Stock stock, int aiLevel){		
		
		currentPlayers = new ArrayList<Player>();
		
		this.gamefield = gamefield;
		this.pack = pack;
		this.stock = stock;
		this.aiLevel = aiLevel;
		
		interfaceController = InterfaceController.getInstance();
		interfaceController.setDealer(this);
		
		animationController = AnimationController.getInstance();
		
		animationController.setDealer(this);
		
		mActivity = activity;
		
		self = this;
		
		// The dealer registers after the animation and interface controllers on both subjects.
		gamefield.registerObserver(animationController);
		gamefield.registerObserver(interfaceController);
		gamefield.registerObserver(this);
		
		stock.registerObserver(animationController);
		stock.registerObserver(interfaceController);
		stock.registerObserver(this);
		
	}
  
	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public Player getLoser() {
		return loser;
	}

	public int getConCount() {
		return conCount;
	}
	
	
	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}

	public boolean getGameOver() {
		return gameOver;
	}

	public static Dealer getInstance(){
		return self;
	}
	
	// Можно ли перевести
	public boolean canBeForward(){
		return canBeForward;
	}
	
	// Проверка перевода
	public boolean isForwardChecked(){
		return interfaceController.isForwardChecked();
	}
	
	public List<Player> getPlayers(){
		return playersList;
	}
	
	public List<Player> getCurrentPlayers(){
		return currentPlayers;
	}
	
	public void cardClicked(Card card){
		activePlayer.cardSelected(card);
	}
	
	public Player getWinner(){
		return winner;
	}
	
	public Player getActivePlayer(){
		return activePlayer;
	}
	
	public Player getDefencePlayer(){
		return defencePlayer;
	}
	
	public Card getDefenceCard(){
		return defenceCard;
	}
	
	public Pack getPack(){
		return pack;
	}
	
	public Gamefield getGamefield(){
		return gamefield;
	}
	
	public void setDefenceCard(Card defenceCard){
		this.defenceCard = defenceCard;
	}
	
	public int getRules(){
		return rules;
	}
	
	/**
	 * Expects at least four values in the order botCount, playerCount, rules, aiLevel.
	 */
	public void setGameRules(int[] rules){
		setGameRules(rules[0], rules[1], rules[2], rules[3]);
	}
	
	public void refreshFirstPlayerName(){
		if (firstPlayer != null)
			firstPlayer.setName((SettingsClass.getString("playerName", mActivity.getString(R.string.player)+" 1")));
	}
	
	private boolean isMultiplayer(){
		return playerCount > 1;
	}
	
	private boolean isSinglePlayer(){
		return playerCount == 1;
	}
	
	/**
	 * Rebuilds the roster with bots first, then local players named by number. With one local
	 * player the human is therefore seated last; two or more local players cause the whole list to
	 * be shuffled.
	 */
	public void setGameRules(int botCount,  int playerCount, int rules, int aiLevel){
		playersList.clear();
	
		this.aiLevel = aiLevel;
		this.botCount = botCount;
		this.playerCount = playerCount;
		
		for (int i=0; i <botCount; i++){
			addBot();
		}
		for (int i=0; i <playerCount; i++){
			addLocalPlayer(new PlayerLocal(gamefield, mActivity.getString(R.string.player)+" "+(i+1), R.drawable.ava_m_1));
		}
		
		// Only the first local player takes the name from settings; the others keep the numbered
		// default.
		firstPlayer = getFirstLocalPlayer();
		refreshFirstPlayerName();
		
		if (isMultiplayer())
			Collections.shuffle(playersList);
				
		this.rules = rules;
		
		currentPlayers.clear();
		currentPlayers.addAll(playersList);
		
		interfaceController.initializePlayers();
	}
	
	/**
	 * Picks one of three avatars for the given gender; nextInt(3) covers the cases 0 to 2, so the
	 * 0 default is not returned.
	 */
	private int getAvatarId(boolean isMale, Random rnd){
		int result = 0;
		
		if (isMale){
			int id = rnd.nextInt(3);
			
			switch (id){
				case 0: result = R.drawable.ava_m_1; break;
				case 1: result = R.drawable.ava_m_2; break;
				case 2: result = R.drawable.ava_m_3; break;
			}
			
		}
		else {
			int id = rnd.nextInt(3);
			
			switch (id){
				case 0: result = R.drawable.ava_f_1; break;
				case 1: result = R.drawable.ava_f_2; break;
				case 2: result = R.drawable.ava_f_3; break;
			}
		}
		
		return result;
	}
	
	public int getAiLevel(){
		return aiLevel;
	}
	
	/**
	 * Each bot gets a random gender, and a random name from that gender's string array; the same
	 * Random then chooses the avatar.
	 */
	public void addBot(){
		Random rnd = new Random();
		boolean isMale = rnd.nextBoolean();
		String[] names;
		
		if (isMale)
			names = mActivity.getResources().getStringArray(R.array.male_names);
		else
			names = mActivity.getResources().getStringArray(R.array.female_names);
		
		int id = rnd.nextInt(names.length);
		String name = names[id];	
		
		playersList.add(new PlayerBot(gamefield, name, getAvatarId(isMale, rnd)));
	}
	
	/**
	 * Counts only players still in play, not the full roster.
	 */
	public int getPlayersCount(){
		return currentPlayers.size();
	}

	
	public void addLocalPlayer(Player player){
		playersList.add(player);
	}

	
	public void addDistantPlayer(Player player){
		
	}
	
	public void setGameMode(){
		
	}	
	
	public Player getThrowPlayer(){
		return throwPlayer;
	}

	/**
	 * Used after a transfer: the old defender becomes the thrower and the next seat defends. With
	 * A, B, C and B defending, B throws and C defends.
	 */
	public void movePlayersForward(){
		throwPlayer = defencePlayer;
		defencePlayer = getNextPlayer(defencePlayer);
	}
	
	private void tryStartNewCon(){
		if (!checkWin()){
			startNewCon();
		}
	}
	
	/**
	 * Starts from the old defender and skips empty hands. If the defender left the game,
	 * getNextPlayer sees index -1 and falls back to the first current player. A defender who took
	 * cannot attack next, so the seat after them attacks instead. For A, B, C with B defending: if
	 * B beat off, B attacks and C defends; if B took, C attacks and A defends.
	 */
	private void defineAttackPlayer(){
		Player nextPlayer = defencePlayer;
		while (nextPlayer.getCardsCount() == 0){
			nextPlayer = getNextPlayer(nextPlayer);			
		}
		attackPlayer = nextPlayer;
		
		if (defencePlayer.isTake() && attackPlayer.equals(defencePlayer)){
			attackPlayer = getNextPlayer(attackPlayer);
		}
		
		defencePlayer.setTake(false);
		
		throwPlayer = attackPlayer;
		defencePlayer = getNextPlayer(attackPlayer);
		
		defencePlayer.resetDefenceCardCount();
	}
	
	/**
	 * cancelMoves must run first so that an old refill cannot deal into the fresh pack. conCount
	 * is reset so the next refill uses the lowest-trump rule.
	 */
	public void startNewGame(){		
		cancelMoves();
		
		stock.clearStock();
		
		for(Player player : playersList){
			player.clearCards();
		}
		
		pack.newPack();
		
		defencePlayer = null;
		activePlayer = null;
		attackPlayer = null;
		throwPlayer = null;
		
		gameOver = false;
		
		currentPlayers.clear();
		currentPlayers.addAll(playersList);
		
		interfaceController.initializePlayerPositions(getFirstLocalPlayer(), false);

		conCount = 0;
		
		gamefield.resetGamefield();
	}
	
	public void startNewCon(){
		Log.d("Playerr", "Start new con");
		
		canBeForward = true;
		interfaceController.update(null, NEW_CON_STARTED);
		
		conAttack();
	}
	
	/**
	 * Without a recorded winner, the holder of the weakest trump by getWeight attacks. If nobody
	 * holds a trump, every player draws one card and the search repeats. The first pass draws
	 * nothing, because firstTime skips takeMoreCards.
	 */
	private void defineFirstAttackPlayers(){
		// Если до начала раунда был победитель - атаку начинает игрок перед проигравшим
		if (winner != null){
			attackPlayer = getPrevPlayer(loser);
			winner = null;
			loser = null;
		}
		else {
			attackPlayer = null;
			boolean firstTime = true;
			do {
				Card smallestCard = null;
				attackPlayer = null;
				for (Player player : currentPlayers){
					if (!firstTime)
						player.takeMoreCards(1);
					Card card = player.getLowestTrump();
					if (card != null && (smallestCard == null || smallestCard.getWeight() > card.getWeight())){
						smallestCard = card;
						attackPlayer = player;
					}
				}
				firstTime = false;
			} while (attackPlayer == null);
		}
		
		throwPlayer = attackPlayer;
		defencePlayer = getNextPlayer(attackPlayer);		
		
		defencePlayer.resetDefenceCardCount();
	}
		
	/**
	 * Wraps around the table: with three players the last index returns index 0. A player not in
	 * the list also yields index 0.
	 */
	public Player getNextPlayer(Player player){
		int id = currentPlayers.indexOf(player);
		return	id == currentPlayers.size()-1 ? currentPlayers.get(0) : currentPlayers.get(id+1);
	}
	
	/**
	 * Wraps the other way (index 0 gives the last player). A player not in the list, including
	 * null, falls back to the first local player.
	 */
	public Player getPrevPlayer(Player player){
		int id = currentPlayers.indexOf(player);
		return id == -1 ? getFirstLocalPlayer() : (id == 0 ? currentPlayers.get(currentPlayers.size()-1) : currentPlayers.get(id-1));
	}
	
	/**
	 * The con ends at five thrown cards while the stock is empty, or six once it holds cards. It
	 * also ends when a taking defender already faces as many attack cards as their defence-card
	 * count allows. When this returns true, finishCon has already run, so callers must not start a
	 * further move.
	 */
	private boolean checkFinishCon(){
		boolean result = false;
		
		result |= gamefield.getThrownCount() == 5 && Stock.getInstance().isEmpty();
		result |= gamefield.getThrownCount() == 6 && !Stock.getInstance().isEmpty();
		
		Log.d(TAG, "Attack cards = "+gamefield.getAttackCardsCount()+" defenceCards = "+defencePlayer.getDefenceCardCount());
		
		if (defencePlayer.isTake()){
			result |= gamefield.getAttackCardsCount() >= defencePlayer.getDefenceCardCount();
		}
		
		if (result){
			finishCon();
		}
		return result;
	}
	
	private Player getFirstLocalPlayer(){
		
		for (Player player : playersList){
			if (player instanceof PlayerLocal)
				return player;
		}
		
		return null;
	}

	private Player getFirstBotPlayer(){
		
		for (Player player : playersList){
			if (player instanceof PlayerBot)
				return player;
		}
		
		return null;
	}

	/**
	 * When no local player remains in play but bots exist, the game ends for the humans. A
	 * try-again dialog is shown, the first bot becomes the loser, and true is returned. checkWin
	 * then treats the game as over.
	 */
	private boolean checkForLocalsThrown(){
		boolean localExists = false;
		
		for (Player player : currentPlayers){
			if (player instanceof PlayerLocal)
				localExists = true;
		}

		if (!localExists && botCount != 0){
			
			if (isSinglePlayer()){
				// A winner that is not the local player is already recorded, so the human is told
				// they did not lose; otherwise the human becomes the winner.
				if (winner != null && !winner.equals(getFirstLocalPlayer())){
					interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.you_not_lose)+" "+mActivity.getString(R.string.try_again));
				}
				else {
					winner = getFirstLocalPlayer();
					interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.you_win)+" "+mActivity.getString(R.string.try_again));
				}
			}
			else {
				if (winner instanceof PlayerLocal)
					interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.winner)+": "+winner.getName()+" "+mActivity.getString(R.string.try_again));
				else {
					interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.you_not_lose)+" "+mActivity.getString(R.string.try_again));
				}
			}
			
			loser = getFirstBotPlayer();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the game is over, in which case callers start nothing new. Apart from the
	 * no-humans case, it only decides once the pack is empty and at most two players remain, with
	 * the thrower or the defender out of cards.
	 */
	private boolean checkWin(){
		boolean result = true;
				
		if (!checkForLocalsThrown()){
			
			if (pack.isEmpty() && (currentPlayers.size() <= 2)){
				
					if (throwPlayer.getCardsCount() == 0|| defencePlayer.getCardsCount() ==0 ){
	
						// Both hands empty is a draw; otherwise the player still holding cards is
						// the loser.
						if (throwPlayer.getCardsCount() == 0 && defencePlayer.getCardsCount() == 0){
							interfaceController.showWinDialog(STATE_DRAW);
							winner = null;
							loser = null;
						}
						else {
							loser = throwPlayer.getCardsCount() == 0 ? defencePlayer : throwPlayer;
							if (isSinglePlayer())
								if (loser instanceof PlayerLocal)
									interfaceController.showWinDialog(STATE_LOSE);
								else
									interfaceController.showWinDialog(STATE_WIN);
							else if (winner instanceof PlayerLocal)
								interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.winner)+": "+winner.getName()+" "+mActivity.getString(R.string.try_again));
							else
								interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.you_not_lose)+" "+mActivity.getString(R.string.try_again));
						}
						
						gamefield.moveToStock();
					}
					else 
						result =  false;
			}
			else 
				result = false;
		}
	
		return result;
	}	
	
	/**
	 * Ends the game at once, with the first current player as both winner and loser.
	 */
	public void doWin(){
		winner = currentPlayers.get(0);
		loser = currentPlayers.get(0);
		
		interfaceController.showWinDialog(STATE_WIN);
	}
	
	/**
	 * Gives the thrower a turn unless the con has just finished. A thrower with nothing to add
	 * passes through beaten(), which leads on to the MESSAGE_BEATEN search for the next thrower.
	 */
	private void conThrow(){
		if (!checkFinishCon()){
			
			activePlayer = throwPlayer;
			
			// Transfer is only offered while defending, so it is switched off for every throw.
			interfaceController.disableForward();

			if (!activePlayer.canThrow()){
				activePlayer.setThrowMode();
				activePlayer.beaten();
			}
			else if (activePlayer instanceof PlayerBot){
				throwPlayer.doThrow();
			}
			else
				interfaceController.moveLocalPlayer(throwPlayer, null, Player.MODE_THROW, isMultiplayer());
		}		
	} 
	
	/**
	 * A bot attacks immediately; a local player is handed to the interface in attack mode and the
	 * game waits for input.
	 */
	private void conAttack(){
			interfaceController.disableForward();
			activePlayer = attackPlayer;
			if (activePlayer instanceof PlayerBot){
				attackPlayer.doAttack();
				
				interfaceController.update(attackPlayer, MESSAGE_BOT_MOVE);
			}
			else{
				interfaceController.moveLocalPlayer(attackPlayer, null, Player.MODE_ATTACK, isMultiplayer());
			}
	}
	
	/**
	 * Only applies under RULES_FORWARD. Once the defender cannot transfer the given card, transfer
	 * stays off for the rest of the con.
	 */
	private void checkForwardCheckboxState(Card card){
		if (getRules() == RULES_FORWARD)
			if (activePlayer.canForward(card)){
				interfaceController.enableForward();
			}
			else {
				interfaceController.disableForward();
				canBeForward = false;
			}
	}
	
	/**
	 * The previous mover is parked before the defender becomes active. Transfer is evaluated
	 * before the defence, so the interface shows the option while the defender chooses.
	 */
	private void conDefence(Card card){

		
		activePlayer.doWait();
		activePlayer = defencePlayer;
		
		checkForwardCheckboxState(card);
		
		// A defender who cannot beat the card is switched to taking at once, without waiting for
		// input.
		if (!defencePlayer.canDefend(card)){
			defencePlayer.doDefenceTake(card);
			defencePlayer.take();
		}
		else{
			if (activePlayer instanceof PlayerBot){
				defencePlayer.doDefence(card);
				interfaceController.update(activePlayer, MESSAGE_BOT_MOVE);
			}
			else {
				interfaceController.moveLocalPlayer(activePlayer, card, Player.MODE_DEFENCE, isMultiplayer());
			}	
		}
	}
	
	/**
	 * If the defender took, they pick up the field; otherwise the field goes to the stock. The
	 * refill that leads to the next con is started from the MESSAGE_GF_CLEARED case of update.
	 */
	private void finishCon(){
		Log.d("Playerr", "finishCon");
		conCount++;
		
		clearThrowLocked();
		
		if (defencePlayer.isTake()){
			activePlayer = defencePlayer;
			defencePlayer.doTakeCards();
		}
		else {
			gamefield.moveToStock();
		}
		
		for(Player player : currentPlayers){
			player.doWait();
			player.resetCon();
		}
	}
	
	/**
	 * Dealing runs on a daemon thread, because it waits for each player's deal to unlock before
	 * moving on.
	 */
	public void canStartRefillCards(){
		Log.i("Playerr", "canStartRefillCards");
		refillThread = new RefillThread();
		refillThread.setDaemon(true);
		refillThread.start();
	}
	
	/**
	 * Drops every player who has emptied their hand; it runs before the next attacker is chosen,
	 * so the seating skips them.
	 */
	private void checkWinnerPlayers(){
		List<Player> playersToDelete = new ArrayList<Player>();
		
		
		for (Player player : currentPlayers){
			if (player instanceof PlayerBot)
				((PlayerBot) player).resetCon();
			
			if (player.getCardsCount() == 0) {
				playersToDelete.add(player);
			}
		}
		
		currentPlayers.removeAll(playersToDelete);	
	}
	
	class RefillThread extends Thread{
		
		/**
		 * Returns how many cards each current player gets, indexed like currentPlayers. If the
		 * pack covers every shortfall to six, each gets 6 minus their count. Otherwise single
		 * cards go round from the attacker's seat, and every step uses up one card even when that
		 * player is full. Example: pack 2, attacker A holds 4, B holds 6, C holds 5. A gets 1, B's
		 * turn uses the second card, and C gets 0.
		 */
		private List<Integer> calculateCardCountArray(){
			List<Integer> cardArray = new ArrayList<Integer>();
			
			for (Player player : currentPlayers){
				cardArray.add(0);
			}
			
			int needCards = 0;
			
			for (Player player : currentPlayers){
				needCards += player.getCardsCount() < 6 ? 6-player.getCardsCount() : 0;
			}
			
			// Если мы можем выставить всех на 6 карт - ставим
			if (needCards <= pack.getCardsCount()){
				for (Player player : currentPlayers){
					int cardCount = player.getCardsCount() < 6 ? 6 - player.getCardsCount() : 0;
					cardArray.set(currentPlayers.indexOf(player), cardCount);
				}
			}
			else {
			
				int currentIndex = currentPlayers.indexOf(attackPlayer);
				int cardCount = pack.getCardsCount();
				
				while (cardCount > 0){
					Player player = currentPlayers.get(currentIndex);
					
					int playerCardCount = player.getCardsCount();
					
					if (cardArray.get(currentIndex) + playerCardCount < 6){
						cardArray.set(currentIndex, cardArray.get(currentIndex) + 1);
					}
					cardCount--;
					
					currentIndex++;
					if (currentIndex == currentPlayers.size())
						currentIndex = 0;
				}
			}
			
			return cardArray;
		}
		
		@Override
		public void run() {
			Log.d("Playerr", "refillThread started");
			
			if (!pack.isEmpty()){

				// Dealing starts at the attacker, or at seat 0 before any attacker exists. If the
				// attacker has left play, it starts at the first local player.
				int currentIndex = attackPlayer == null ? 0 : currentPlayers.indexOf(attackPlayer);
				
				if (currentIndex == -1)
					currentIndex = currentPlayers.indexOf(getFirstLocalPlayer());
				
				int counter = currentPlayers.size();
				
				// Здесь вытаскиваем массив количества карт
				
				List<Integer> numberArray = calculateCardCountArray();
				
				// Visits each current seat once in table order, and deals to everyone except the
				// defender. Each join waits until that player's cards are dealt and unlocked, so
				// the deals never overlap.
				while(counter > 0){
					
					if (mustStop)
						return;
					
					if (currentIndex == currentPlayers.size())
						currentIndex = 0; 

					Player player = currentPlayers.get(currentIndex);
					counter--;
					currentIndex ++;
					
					if (!player.equals(defencePlayer))
					{
						player.setLocked(true);
						activePlayer = player;
						
						int needCards = numberArray.get(currentPlayers.indexOf(player));
						
						player.refillCards(needCards);
						throwThread = new ThrowThread(player);
						throwThread.setDaemon(true);
						throwThread.start();
						
						try {
							throwThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
								
				// добираем карты защищающемуся игроку
				if (defencePlayer != null && defencePlayer.getCardsCount() < 6){

					defencePlayer.setLocked(true);
					activePlayer = defencePlayer;
					
					defencePlayer.refillCards();
					
					ThrowThread thread = new ThrowThread(defencePlayer);
					
					thread.run();
	
					try {
						thread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					
					Log.d("Playerr", "refillThread finished");
				}
			}
			
			// Picking the attacker and starting the con touch UI-driven state, so they are posted
			// to the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A thread that a new game replaced starts no con.
					if (!mustStop && refillThread == RefillThread.this){	
						checkWinnerPlayers();
						
						// The first con of a game uses the lowest-trump rule, and later cons
						// continue from the last defender.
						if (conCount == 0){
							defineFirstAttackPlayers();
						}
						else
							defineAttackPlayer();
						
						tryStartNewCon();
					}
				}
			});
				
		}
		
		
	}

	
	/**
	 * Resets the marks set by the MESSAGE_BEATEN search, so every player can be offered a throw
	 * again.
	 */
	private void clearThrowLocked(){
		for(Player player : currentPlayers){
			player.setThrowLocked(false);
		}
	}
	
	@Override
	public void update(IObservable object, int param) {

		switch (param){
			
			case MESSAGE_ATTACK_COMPLETE:
				
				Player newPlayer = (Player) object;
				
				if (newPlayer != null && winner == null && newPlayer.getCardsCount() == 0){
					winner = newPlayer;
				}
				
				if (!checkFinishCon()){
					conDefence(gamefield.getNonBeatenCard());
				}
				clearThrowLocked();
				
				break;
				
			case MESSAGE_THROW_COMPLETE:

				newPlayer = (Player) object;
				
				if (newPlayer != null && winner == null && newPlayer.getCardsCount() == 0){
					winner = newPlayer;
				}				
				
				// While the defender is taking, throwers keep adding cards; otherwise the defender
				// must answer the new card.
				if (defencePlayer.isTake()){
					Log.i("Playerr", "MESSAGE_THROW_COMPLETE - conThrow");
				
					if (!checkFinishCon()){
						conThrow();
					}
				}
				else {
					Log.i("Playerr", "MESSAGE_THROW_COMPLETE - conDefence");
	
					conDefence(gamefield.getNonBeatenCard());
					
				}
				clearThrowLocked();

				break;
				
			case MESSAGE_DEFENCE_COMPLETE:

				newPlayer = (Player) object;
				
				if (newPlayer != null && winner == null && newPlayer.getCardsCount() == 0){
					winner = newPlayer;
				}				
				
				// This case dereferences the sender, so the event must carry the player. After any
				// beat, transfer is no longer allowed in this con.
				newPlayer.doWait();	
				canBeForward = false;
				if (!checkWin()){
					
					// The con ends if the defender is out of cards. If getAttackCardsCount is
					// zero, the thrower gets a turn; otherwise the defender faces the next
					// unbeaten card.
					if (defencePlayer.getCardsCount() == 0){
						finishCon();
					}
					else if (gamefield.getAttackCardsCount() == 0){
						conThrow();
					}
					else
						conDefence(gamefield.getNonBeatenCard());
				
					clearThrowLocked();
				}	
				break;
				
			case MESSAGE_TAKE:
				
				// The defender has chosen to take, so the throwers may now add cards until the con
				// closes.
				defencePlayer.doWait();
				if(!checkWin()){
					conThrow();
				}
				
				break;
				
			case MESSAGE_BEATEN:
				
				newPlayer = (Player) object;
				
				if (newPlayer != null && winner == null && newPlayer.getCardsCount() == 0){
					winner = newPlayer;
				}				
					if (!checkFinishCon()){
						// The current thrower passed, so the search looks for the next seat that
						// is not the defender, holds cards, is not yet marked and can throw.
						Player nextPlayer = throwPlayer;
						nextPlayer.doWait();
						
						// The count is size+1 so the search can come back around to the current
						// thrower once. With 3 players that is 4 steps. Each visited player is
						// locked so it is not offered again until clearThrowLocked().
						int cycles = currentPlayers.size()+1;	
						
						do {					
							cycles--;
							
							nextPlayer = getNextPlayer(nextPlayer);
							
							if (nextPlayer.equals(defencePlayer) && defencePlayer.isTake()){
								nextPlayer.doWait();
							}
							
							boolean canContinue = !nextPlayer.equals(defencePlayer)&&nextPlayer.getCardsCount()>0&&!nextPlayer.isThrowLocked()&&nextPlayer.canThrow(); 
							
							nextPlayer.setThrowLocked(true);
							
							if (canContinue)
								break;
								
						} while (cycles>0);
						
						// cycles reaching zero is read as no thrower found, so the con is
						// finished.
						if (cycles == 0){
							Log.wtf("Playerr", "All players thrown, finishing con");
							finishCon();
						}
						else{							
							throwPlayer = nextPlayer;
							Log.wtf("Playerr", "Player "+throwPlayer.getName()+" found for throwing");
							if (!checkFinishCon()){
								conThrow();
							}
						}
					}
				
				break;
				
			// Refill starts only if the game is not over.
			case MESSAGE_GF_CLEARED:
				if (!checkWin())
					canStartRefillCards();
				
				break;
		}
		
	}
	
	/**
	 * Unlike cancelMoves, this leaves mustStop set, so any running throw or refill thread stops
	 * and no later con starts.
	 */
	public void destroy(){
		mustStop = true;
		self = null;
		cancelMoves();
	}
	
	/**
	 * Stops what a game in progress leaves running: the refill thread, and the players' and the
	 * gamefield's delayed steps.
	 */
	private void cancelMoves(){
		// mustStop is raised only while joining the refill thread, and then restored, so a new
		// game can still deal.
		boolean stop = mustStop;
		mustStop = true;
		if (refillThread != null){
			try {
				refillThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mustStop = stop;
		
		for (Player player : playersList){
			player.cancelMoves();
		}
		gamefield.cancelMoves();
	}
	
	/**
	 * Holds its thread until the player is unlocked or the game stops, then pauses 100 ms before
	 * the next deal.
	 */
	class ThrowThread extends Thread {
	
		private Player player;
		
		ThrowThread(Player player){
			this.player = player;
		}
		
		@Override
		public void run() {
			// Ждём, пока игрок не будет разблокирован
			while (player.isLocked() && !mustStop)
				;
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}

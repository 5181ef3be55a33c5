package com.telleza.fooldurak4.interfaces;

/**
 * Receivers tell messages apart only by their int value. The codes are not in declaration order, 3
 * and 7 are unused, and the highest is 36. A new code must not reuse a number.
 */
public interface IObserver {
	public static final int MESSAGE_ATTACK_COMPLETE = 0;
	public static final int MESSAGE_THROW_COMPLETE = 1;
	public static final int MESSAGE_DEFENCE_COMPLETE = 2;
	/**
	 * Animation and player-state codes come first. The game-flow codes start below.
	 */
	public static final int MESSAGE_ANIM_CARD_FROM_PLAYER2GF = 12; //анимация летит к игровому столу
	public static final int MESSAGE_ANIM_GF2PLAYER=31; //анимация летит к игроку

	public static final int MESSAGE_ANIM_CARD_TO_ANIM=32; //анимация обращена лицом к зрителю
	public static final int MESSAGE_ANIM_CARD_FROM_ANIM=33; //анимация обращена рубашкой
	public static final int MESSAGE_ANIM_TRUMP_FORWARDING=34; //анимация перешла от игрока к ботам
	public static final int MESSAGE_ANIM_TRUMP_FORWARDING_FINISH=35;
	public static final int MESSAGE_ANIM_CARD_PACK2PLAYER = 11; //анимация летит из колоды к игроку
	public static final int MESSAGE_ANIM_PLAYER_DEFENCE = 13; //игрок выбирает карты для защиты
	public static final int MESSAGE_ANIM_PLAYER_ATTACK = 14;
	public static final int MESSAGE_ANIM_PLAYER_WAIT = 15;
	public static final int MESSAGE_ANIM_PLAYER_THROW = 16; //игрок подкидывает карты
	public static final int MESSAGE_ANIM_GF2STOCK=22; //анимация из игрового стола к бите
    public static final int MESSAGE_GF_CLEARED=23; //игровой стол очищен - биты дошли
    public static final int MESSAGE_DISABLE_BUTTONS=36; //отключить кнопки до окончания анимации 
	
	public static final int MESSAGE_TAKE_CARDS = 4 ; // проверить и подготовить карты к забору
	public static final int NEW_CON_STARTED = 29; // объявить новый конн
	public static final int PLAYER_CARDS_COUNT_CHANGED = 30; // обновить количество карт хода
	public static final int MESSAGE_REFRESH_PLAYER = 5 ;
	public static final int MESSAGE_REFRESH_GAMEFIELD = 6 ;
	public static final int MESSAGE_BEATEN = 8 ; // побил защиту правильно
	public static final int MESSAGE_TAKE = 9 ; // взял карты со стола
	public static final int MESSAGE_BOT_MOVE = 10 ; //бот выбрал карту
	public static final int MESSAGE_PACK_NEW_CREATED = 17;
	public static final int MESSAGE_PACK_POP_CARD = 18;
	public static final int MESSAGE_CARD_SHIRT_CHANGED = 19;//карта сменила вид рубашка-не рубашка
	public static final int MESSAGE_REFILLED = 20;//колода доукомплектована
	public static final int MESSAGE_PUT_CARD_2GF = 21;
	public static final int CHECK_FORWARD = 27; // проверяется возможность перевода козырем 
	public static final int CHOOSED_FORWARD = 28; // перевод козырем выбран 
	public static final int MESSAGE_DEFENCE_PASSED = 26;
	public  static final int MESSAGE_STOCK_CARD_ADDED = 24;
	public static final int MESSAGE_STOCK_CLEARED = 25;
	/**
	 * The first argument is the sender, and message is one of the codes above.
	 */
	public void update(IObservable observer, int message);
}

/*
 * Draws one Card model as an ImageView whose bitmap and image matrix follow a layout state chosen
 * by the caller. initialize binds the card and setViewState picks a base angle and offsets, then
 * builds a matrix from them with random jitter. refreshImage swaps the bitmap only when the card's
 * shirt flag differs from the one last drawn. Clicks on a playable card whose shirt is not shown
 * go to the Dealer singleton, and presses enlarge the view slightly while the active player may
 * select it. The view also keeps a list of observers it can notify.
 */
package com.telleza.fooldurak4.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telleza.fooldurak4.MyStaff;
import com.telleza.fooldurak4.controllers.InterfaceController;
import com.telleza.fooldurak4.interfaces.IObservable;
import com.telleza.fooldurak4.interfaces.IObserver;
import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.CardDrawer;
import com.telleza.fooldurak4.models.Dealer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <h1>ViewCard</h1>
 * <p>
 * Graphic representation of card 
 * </p>
 */
public class ViewCard extends ImageView implements IObservable {
	private String TAG = "ViewCard";
	/**
	 * Included cards landscape fan of cards in pack  
	 */
	public static final int STATE_LAND_PACK_BOTTOM = 1;
	/**
	 * Card in stock represents
	 */
	public static final int STATE_STOCK = 5;
	/**
	 * Standard state inside hand of player
	 */
	public static final int STATE_PORT_NORMAL = 0;
	/**
	 * Portret state of Big pack on table in middle
	 */
	public static final int STATE_PORT_PACK = 2;
	/**
	 * Portret state of card on gamefield
	 */
	public static final int STATE_PORT_GF = 3;
	/**
	 * Portret state of card insside beaten basket
	 */
	public static final int STATE_PORT_GF_DEFENCE = 4;
	
	private Card card;
	private int currentAngle;
	private int leftOffset = 0;
	private int topOffset = 0;
	private List<IObserver> observers = new ArrayList<IObserver>();
	 
	private boolean lastShirt;
	
	/**
	 * Returning false lets the event go on to the click listener; if onTouch returned true,
	 * Android would not deliver onClick.
	 */
	View.OnTouchListener touch_listener = new View.OnTouchListener() {
		
		@Override
		@SuppressLint("NewApi")
		public boolean onTouch(View arg0, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only cards the active player can select get the press feedback, and
				// possibleForCurrentApi gates the setScaleX and setScaleY calls that the NewApi
				// suppression covers.
				if(Dealer.getInstance().getActivePlayer().canSelectCard(card))
				{
					if(MyStaff.possibleForCurrentApi())
					{
						ViewCard.this.setScaleX(1.01f);
						ViewCard.this.setScaleY(1.01f);													
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// Up, cancel and outside all restore scale 1, so a press that ends off the card also
			// undoes the enlargement.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if(Dealer.getInstance().getActivePlayer().canSelectCard(card))
				{
					if(MyStaff.possibleForCurrentApi())
					{
						ViewCard.this.setScaleX(1f);
						ViewCard.this.setScaleY(1f);										
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	View.OnClickListener card_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Cards showing their shirt, or not clickable, ignore clicks, so the Dealer only hears
			// about visible, playable cards.
			if(!card.isShirt() && card.isClickable()) 
			{
				Dealer.getInstance().cardClicked(card);
			}
		}
	};
	
	private int CARD_PORT_GF_LEFT_OFFSET;
	private int CARD_LAND_PACK_LEFT_OFFSET;
	private int CARD_PORT_GF_TOP_OFFSET;
	private int CARD_LAND_PACK_TOP_OFFSET;

	/**
	 * Standard constructor for abstract view
	 * @param context
	 */
	public ViewCard(Context context) {
		super(context);

		setScaleType(ScaleType.MATRIX);
		// The box is twice the card width and 1.6 times its height, leaving room for the matrix
		// shifts and rotation; with CARD_WIDTH 100 and CARD_HEIGHT 150 it is 200 by 240.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Card.CARD_WIDTH * 2, (int) (Card.CARD_HEIGHT * 1.6));
		setLayoutParams(params);
		
		//Offset of card in landscape pack
		CARD_LAND_PACK_LEFT_OFFSET = (int) (Card.CARD_WIDTH * 0.5);
		// With a 100 by 150 card: landscape offsets are 50 left and (150 - 100) / 4 = 12 top;
		// defence offsets are 15 left and 22 top.
		CARD_LAND_PACK_TOP_OFFSET = (Card.CARD_HEIGHT - Card.CARD_WIDTH)/ 4;
		//Offset of card on defence field
		CARD_PORT_GF_LEFT_OFFSET = (int) (Card.CARD_WIDTH * 0.15);
		CARD_PORT_GF_TOP_OFFSET = (int) (Card.CARD_HEIGHT * 0.15);
		
		setOnClickListener(card_click);
		setOnTouchListener(touch_listener);
	}
	/**
	 * Data model getter
	 * @return Data model of card
	 */
	public Card getCard()
	{
		return card;
	}
	/**
	 * Data model setter
	 * @param card
	 */
	public void initialize(Card card, int state)
	{		
		this.card = card;
		// lastShirt starts as the opposite of the card's flag, so the first refreshImage always
		// sees a change and loads a bitmap.
		lastShirt = !card.isShirt();
		refreshImage();
		// setViewState may change the shirt flag (field states show the face, STOCK shows the
		// back) and calls refreshImage again, which redraws only if the flag changed.
		setViewState(state);
	}
	
	/**
	 * Set view parameters according to state of view
	 * @param state Is one of the STATE_ constants of this view
	 */
	public void setViewState(int state) {
		
		// Each state sets angle and offsets first and then builds the matrix from them, so the
		// prepare call must come before the rotate call; an unknown state changes nothing but
		// still reaches refreshImage.
		switch (state) {
		case STATE_PORT_NORMAL:
			prepareParamsNormal();
			resetRotation();
			break;
		case STATE_LAND_PACK_BOTTOM:
			prepareParamsPackBottomCard();							
			rotateRandomLow();
			
			break;
		case STATE_PORT_PACK:
			prepareParamsNormal();
			rotateRandomLow();		
			break;
		case STATE_PORT_GF:
			card.setShirt(false);
			prepareParamsNormal();
			rotateRandomMedium();
			break;
		case STATE_PORT_GF_DEFENCE:
			card.setShirt(false);
			prepareParamsGFDefence();
			rotateRandomMedium();
			break;
		case STATE_STOCK:
			card.setShirt(true);
			prepareParamsNormal();
			rotateRandomHard();
			break;
		}
		refreshImage();
	}
	
	public void forceRefreshShirt(boolean isShirt)
	{
		// Draws with the given flag whatever the card's flag is and leaves lastShirt untouched, so
		// a later refreshImage still compares against the last value it drew.
		MyStaff.getCardDrawer();
		setImageBitmap(CardDrawer.getInstance().getCardBitmap(card.getWeight(), card.getSuit(), isShirt));
	}
	/**
	 * <p>
	 * refresh second side of the card according to the data model "card" object
	 * </p>
	 */
	public void refreshImage()
	{
		if(lastShirt != card.isShirt())
		{
			MyStaff.getCardDrawer();
			setImageBitmap(CardDrawer.getInstance().getCardBitmap(card.getWeight(), card.getSuit(), card.isShirt()));			
			Log.d(TAG, "RefreshImage() Card = " + card + " weight = "+card.getWeight()+" suit = "+card.getSuit());
			lastShirt = card.isShirt();
		}
	}	

	private void prepareParamsNormal()
	{
		currentAngle = 0;
		leftOffset = 0;
		topOffset  = 0;
	}
	
	private void prepareParamsPackBottomCard()
	{
		currentAngle = 90;
		leftOffset = CARD_LAND_PACK_LEFT_OFFSET;
		topOffset  = CARD_LAND_PACK_TOP_OFFSET;				
	}
	
	private void prepareParamsGFDefence()
	{
		currentAngle = 0;
		leftOffset = CARD_PORT_GF_LEFT_OFFSET;
		topOffset  = CARD_PORT_GF_TOP_OFFSET;						
	}
	
	
	private void rotateRandomLow()
	{
		Matrix matrix = new Matrix();
		Random rnd = new Random();
			
		// nextInt(8) - 4 gives currentAngle -4 to +3 degrees; the top shift is height / 5 plus 0
		// to 10% of height, e.g. 30 to 44 for height 150. CARD_HEIGHT must be at least 10, else
		// diffTop is 0 and nextInt throws.
		int angle = currentAngle + rnd.nextInt(8) - 4;
		matrix.postRotate(angle, Card.CARD_WIDTH / 2, Card.CARD_HEIGHT / 2);

		int diffTop = (int) (Card.CARD_HEIGHT * 0.1);
		int diffLeft = (int) (Card.CARD_WIDTH * 0.02);
		matrix.postTranslate(leftOffset + diffLeft, 
							 topOffset + Card.CARD_HEIGHT / 5  + rnd.nextInt(diffTop));

		setImageMatrix(matrix);
	}
	
	private void resetRotation()
	{
		Matrix matrix = new Matrix();		
		// No randomness here: rotate by currentAngle about the card centre, then shift by the
		// offsets; in STATE_PORT_NORMAL all are zero, giving an identity matrix.
		matrix.postRotate(currentAngle, Card.CARD_WIDTH / 2, Card.CARD_HEIGHT / 2);
		matrix.postTranslate(leftOffset, topOffset);
		
		setImageMatrix(matrix);
	}
	/**
	 * Function requests from view parrent it's parent view and tells "Goodbye" to him
	 * @param vCard View of card which is a child
	 */
	public static void removeParent(ViewCard vCard)
	{
		// Detaches the view from any parent, then, if an InterfaceController exists, tells it the
		// player card count changed, with null as the source.
		ViewGroup parent = (ViewGroup)vCard.getParent();
		if(parent != null) parent.removeView(vCard);
		InterfaceController ic = InterfaceController.getInstance();
		if(ic != null) ic.update(null, IObserver.PLAYER_CARDS_COUNT_CHANGED);
	}
	

	private void rotateRandomMedium()
	{
		Matrix matrix = new Matrix();
		Random rnd = new Random();
			
		// Angle jitter is -5 to +4 degrees; for a 100 by 150 card diffLeft is 5, so the left shift
		// is 5 or 6, and diffTop is 7, so the top shift is 7 to 13.
		int angle = currentAngle + rnd.nextInt(10) - 5;
		matrix.postRotate(angle, Card.CARD_WIDTH / 2, Card.CARD_HEIGHT / 2);

		int diffTop = (int) (Card.CARD_HEIGHT * 0.05);
		int diffLeft = (int) (Card.CARD_WIDTH * 0.05);
		// The floor of 2 keeps diffLeft / 2 at 1 or more, because nextInt(0) throws.
		diffLeft = Math.max(2, diffLeft);
		matrix.postTranslate(leftOffset + diffLeft + rnd.nextInt(diffLeft / 2), 
							 topOffset + diffTop  + rnd.nextInt(diffTop));

		setImageMatrix(matrix);
	}
	
	
	private void rotateRandomHard()
	{
		Matrix matrix = new Matrix();
		Random rnd = new Random();
			
		// Angle jitter is -20 to +19 degrees; for a 100 by 150 card diffLeft is 30 and diffTop 45,
		// giving left shifts of 15 to 44 and top shifts of 22 to 66.
		int angle = rnd.nextInt(40) - 20;
		matrix.postRotate(currentAngle + angle, Card.CARD_WIDTH / 2, Card.CARD_HEIGHT / 2);

		int diffTop = (int) (Card.CARD_HEIGHT * 0.3);
		int diffLeft = (int) (Card.CARD_WIDTH * 0.3);
		matrix.postTranslate(leftOffset + diffLeft / 2 + rnd.nextInt(diffLeft), 
							 topOffset + diffTop / 2 + rnd.nextInt(diffTop));

		setImageMatrix(matrix);
	}

	@Override
	public void registerObserver(IObserver observer) {
		// There is no duplicate check, so an observer added twice is notified twice.
		observers.add(observer);
	}
	@Override
	public void removeObserver(IObserver observer) {
		observers.remove(observer);
	}
	@Override
	public void notifyObservers(int message) {
		// This overload passes the view itself as source; changing the list from inside update
		// would make the ArrayList iterator throw ConcurrentModificationException.
		for(IObserver observer : observers)
		{
			observer.update(this, message);
		}
	}
	@Override
	public void notifyObservers(IObservable object, int message) {
		for(IObserver observer : observers)
		{
			observer.update(object, message);
		}
	}
}

package com.telleza.fooldurak4.views;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.telleza.fooldurak4.MyStaff;
import com.telleza.fooldurak4.R;
import com.telleza.fooldurak4.models.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>ViewGamefield</h1>
 * <p>
 * Represents portrait view of <em>Gamefield</em> object.
 * There are configured baskets and this class operates them:
 * <p>
 * Baskets configuration logic is following:
 * - 6 baskets available
 * - 1st basket position means attack card
 * - 2nd basket position means defence card under attack
 * 
 * <p>
 * put card in suitable basket
 *
 */
public class ViewGamefield extends RelativeLayout {
	String TAG = "ViewGamefield";
	/**
	 * Six baskets run left to right. getEmptyBasket takes the first empty one and getBeatBasket
	 * the last one holding a single card.
	 */
	private List<RelativeLayout> baskets = new ArrayList<RelativeLayout>(6);
	private int widthBasket;
	private int heightBasket;
	
	public ViewGamefield(Context context) {
		super(context);
		//create and apply new layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setLayoutParams(params);
		
		// The field takes 70% of the screen width and is split into six. At 1280 px this is 896,
		// so each basket is 149.
		int widthGF = (int) (MyStaff.getScreenWidth() * 0.7);
		widthBasket = widthGF / 6;
				
		// Twice the card height leaves room for the defence card, which is drawn lower than the
		// attack card.
		heightBasket = Card.CARD_HEIGHT * 2;		
		
		int left = 0;
		int top = Card.CARD_WIDTH / 12;
		
		for(int i = 0; i < 6; i++)
		{
			RelativeLayout basket = new RelativeLayout(context);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(widthBasket, heightBasket);
			p.setMargins(left, top, 0, 0);
			basket.setLayoutParams(p);
			addView(basket);
			// Baskets sit side by side with no gap, placed by left margin from the parent's edge.
			left += widthBasket;
			baskets.add(basket);
		}
		        
	}
    /**
     * <p>
     * Analize type of move <em>type</em> of correspondent card and pick an object
     *	It is right basket according <em>type</em>
     *	</p>
     *	@param vCard	 - Graphical view bound card object.
     */
    public void putCard(ViewCard vCard)
	{
		Card card = vCard.getCard();
		// New params carry only the size, so margins and rules from the card's previous container
		// do not follow it into the basket.
		LayoutParams params = new RelativeLayout.LayoutParams(vCard.getLayoutParams().width, vCard.getLayoutParams().height);
		// Types 1 and 2 go to the first empty basket and type 3 to the last basket with one card.
		// Any other type only gets new params and is turned face up.
		int moveType = card.getMoveType();
		card.setShirt(false);
		int margin = 0;
		params.setMargins(0, margin, 0, 0);
        vCard.setLayoutParams(params);
        
		switch (moveType)
		{
			// attack moves
			case Card.MOVE_ATTACK:
			case Card.MOVE_THROW:
				RelativeLayout basket = getEmptyBasket();

				if(basket==null)
				{
					// This is an Error, not an Exception, so ordinary catch (Exception) blocks do
					// not stop it.
					throw new Error("Wrong game logic. All baskets are filled.");
				}
				
				ViewCard.removeParent(vCard);
				basket.addView(vCard);
				vCard.setViewState(ViewCard.STATE_PORT_GF);
				basket.invalidate();
		        vCard.invalidate();
		        
				break;
			// beating an attack card
			case Card.MOVE_DEFENCE:
				basket = getBeatBasket();								
				if(basket == null) throw new Error("Wrong game logic. All baskets are filled.");
				// A translucent green (alpha 120) marks a beaten basket; unHighlightBaskets clears
				// it.
				basket.setBackgroundColor(Color.argb(120, 115, 250, 67));
				vCard.setViewState(ViewCard.STATE_PORT_GF_DEFENCE);								
				ViewCard.removeParent(vCard);
				basket.addView(vCard);
				basket.invalidate();
		        vCard.invalidate();
		        
				break;
		}
	}    
	/**
	 * @return number of card views in all baskets
	 */
	public int getCardViewCount()
	{
		int result = 0;
		for(RelativeLayout basket : baskets)
		{
			result += basket.getChildCount();
		}
		return result;
	}
	/**
	 * Search for last atacked basket in gamefield that is not beaten 
	 * @return basket if finded or null if all baskets are empty or beaten 
	 */
	public RelativeLayout getBeatBasket()
	{
		// Scans from the right, so the most recently attacked unbeaten basket wins. This relies on
		// attacks filling baskets from the left.
		for(int i = baskets.size() - 1; i>=0; i--)
		{
			RelativeLayout result = baskets.get(i);
			// One child is an attack card with no defence; two means beaten, and zero means empty.
			if(result.getChildCount() == 1) 
				return result;
		}
		return null;
	}
	/**
	 * Search for first empty basket in gamefield for attack
	 * @return basket if finded or null if all baskets are occupied 
	 */
	public RelativeLayout getEmptyBasket()
	{
		for(RelativeLayout item : baskets)
		{
			if(item.getChildCount()==0){
				return item;
			}
		}
		return null;
	}
	
	public void unHighlightBaskets()
	{
		for(RelativeLayout basket : baskets)
		{
			basket.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	/**
	 * Highlight is mean represents active basket as a goal of maximum lowerweight to beat by user choose
	 * <p>
	 * Function is used in external classes
	 */
	public void highlightBeatBasket() 
	{
		RelativeLayout basket = getBeatBasket();
		if(basket != null)
		{
			basket.setBackgroundResource(R.drawable.basket_back);
			Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.transparent);
			// A repeat count of 2 plays the fade three times in all.
			animationFadeIn.setRepeatCount(2);
			animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {																		
				}
			});
			
			basket.startAnimation(animationFadeIn);
		}		
	}
}

/*
 * Shows the remaining card count and the trump suit of the Dealer's pack, right-aligned and
 * vertically centred in its parent. The constructor builds a count TextView and a centred trump
 * ImageView sized from Card.CARD_HEIGHT and screen height, and refreshCount reads the Dealer
 * singleton to update both.
 */
package com.telleza.fooldurak4.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telleza.fooldurak4.MyStaff;
import com.telleza.fooldurak4.R;
import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.Dealer;
import com.telleza.fooldurak4.models.Pack;

/**
 * <h1>ViewPack</h1>
 * <p>
 * Graphic representation of pack
 * </p>
 */
public class ViewPack extends RelativeLayout {
	private TextView tvCount;
	private ImageView ivTrump;
	public ViewPack(Context context) {
		super(context);
		// With CARD_HEIGHT 150 the box is 202 by 225 and the trump image 101 by 112.
		int width = (int)(Card.CARD_HEIGHT * 1.35);	
		int height = (int)(Card.CARD_HEIGHT* 1.5);	

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(Card.CARD_WIDTH / 4, 0, 0,0 );
		
		setLayoutParams(params);
		//create font size
		int FONT_HEIGHT = MyStaff.getScreenHeight() / 25;
		tvCount = new TextView(context);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(Card.CARD_HEIGHT * 0.9), ViewGroup.LayoutParams.MATCH_PARENT);
		tvCount.setLayoutParams(params1);
		tvCount.setTypeface(MyStaff.getTypefaceBold());
		tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_HEIGHT * 1.18f);
		tvCount.setTextColor(Color.WHITE);
		tvCount.setGravity(Gravity.CENTER);
		addView(tvCount);
	
		ivTrump = new ImageView(context);		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width / 2, height / 2);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivTrump.setLayoutParams(params2);
		addView(ivTrump);
	}
	
	public void refreshCount()
	{
		// While there is no Dealer instance, the text and image keep their current values.
		if(Dealer.getInstance()==null) return;
		int count = Dealer.getInstance().getPack().getCardsCount();
		// Counts of 0 or 1 show empty text, so a single remaining card shows no number.
		if(count > 1)
		{
			tvCount.setText(Integer.toString(count));
		}else tvCount.setText("");
		// The count is added before the trump image, so bringToFront is what puts it on top.
		tvCount.bringToFront();
		Pack pack = Dealer.getInstance().getPack();
		switch (pack.getTrump()) {
		case Card.SUIT_HEARTS:
			ivTrump.setImageResource(R.drawable.trump_hearts);
			break;
		case Card.SUIT_DIAMONDS:
			ivTrump.setImageResource(R.drawable.trump_diamonds);
			break;
		case Card.SUIT_SPADES:
			ivTrump.setImageResource(R.drawable.trump_spades);
			break;
		case Card.SUIT_CLUBS:
			ivTrump.setImageResource(R.drawable.trump_clubs);
			break;
		// An unknown suit leaves whatever trump image was set before.
		default:
			break;
		}
		
	}
}

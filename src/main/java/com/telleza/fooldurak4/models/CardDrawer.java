/*
 * Renders the face of every card in a 36-card deck once, at construction, and keeps the bitmaps
 * for drawing. prepareCards walks weights 6 to 14 and suits 0 to 3, building each face on a blank
 * bitmap from asset images. The layers are the shared background, a suit or face picture, and the
 * rank letter, drawn upright at top-left and turned 180 degrees at bottom-right. Faces are stored
 * at the index from Card.getCardIndex and read back through getCardBitmap, which gives the back
 * image for face-down cards. Bitmap sizes come from Card.CARD_WIDTH and CARD_HEIGHT, so those
 * statics must be set before construction; the width and height passed in only place the letters.
 */
package com.telleza.fooldurak4.models;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.telleza.fooldurak4.CustomProgressbar;

import java.io.IOException;
import java.io.InputStream;

public class CardDrawer {
	private String[] pieces = { "6", "7", "8", "9", "10", "j", "q", "k", "a" };
	private String[] colors = { "hearts", "diamonds", "spades", "clubs" };
	/**
	 * One slot per card of the 36-card deck, filled by prepareCards at the index that
	 * Card.getCardIndex gives.
	 */
	private Bitmap[] cards = new Bitmap[36];
	/**
	 * Static, so the scaled background is loaded once and reused by later instances, even if the
	 * card size has changed since.
	 */
	private static Bitmap background;	
	private static CardDrawer self;
	private Context ctx;
	private int width;
	private int height;

	long newTime;
	/**
	 * Starts at construction time, so the first measured gap runs from object creation to the
	 * first card.
	 */
	long lastTime = System.currentTimeMillis();
	long sumTime = 0;
	CustomProgressbar mProgress;
	

	
	public static CardDrawer getInstance() {
		return self;
	}
	
	public   CardDrawer(Context ctx, CustomProgressbar progress, int width, int height) {
		this.ctx = ctx;
		this.width = width;
		this.height = height;
		mProgress = progress;		
		// Rendering happens before self is set. While it runs, getInstance still returns the
		// previous instance or null. mProgress must not be null.
		prepareCards();
		self = this;
	}

	String getKeyLetterByColor(int cardColor) {
		return colors[cardColor];
	}

	String getKeyLetterByWeight(int cardWeight) {
		// Weight 6 maps to the first entry and weight 14 to "a"; weights below 6 fall outside the
		// array.
		return pieces[cardWeight-6];
	}
	

	void drawBackground() {
		AssetManager am = ctx.getAssets();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		InputStream inputStream = null;		
		options.inDither = true;
	    try {
	    	String fileName = "cards_mini/card_back.png";
	        inputStream = am.open(fileName);
			Bitmap bmpB = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			// Scaled to the card size so it covers the whole blank card. On a read error the
			// method returns and background stays null.
			background = Bitmap.createScaledBitmap(bmpB, Card.CARD_WIDTH, Card.CARD_HEIGHT , true);
			bmpB.recycle();
	    } catch (IOException e) {
	    	return;
	    }

	}
	
	void drawLittleCard(Canvas canvas, int cardWeight, int cardColor) {
		// =====================global properties
		Paint paint = new Paint();
		AssetManager am = ctx.getAssets();
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inDither = true;
        if (background == null) {
            drawBackground();
        }
		canvas.drawBitmap(background, 0, 0, paint);

		// =========================draw letter========================================================
		// get letter height, width and position
		float letterAspect = 0.35f;
		float letterAspectLeft = 0.06f;
		float letterAspectTop = 0.02f;

		// With width 100 and height 150, this gives left 6, top 3, letter width 35 and letter
		// height round(47.25) = 47.
		int letterLeft = Math.round(width * letterAspectLeft);
		int letterTop = Math.round(height * letterAspectTop);
		int letterWidth = Math.round(width * letterAspect);
		
		int letterHeight = (int) Math.round(height * letterAspect * 0.9);
		
		// get piece file name
		String fileName;
		// Weights 6 to 10 share one picture per suit, such as card_hearts.png. Weights 11 to 14
		// use one picture per rank and suit, such as card_k_spades.png.
		if (cardWeight < 11) {
			fileName = "cards_mini/card_" + getKeyLetterByColor(cardColor)+ ".png";
		} else {
			fileName = "cards_mini/card_"+getKeyLetterByWeight(cardWeight)+"_"+ getKeyLetterByColor(cardColor)+ ".png";
		}
		InputStream pis;
		
		// ==================================draw piece bmp with color
		// =============================================================================
		float pieceHeightAspect = 0.99421966f; 
		int pieceWidth = Card.CARD_WIDTH;
		int pieceHeight = (int) (pieceWidth * pieceHeightAspect);
		
		int pieceLeft = 0;
		// The picture starts just under the letter: with a letter height of 47 its top is at 42,
		// so it overlaps the letter slightly.
		int pieceTop = (int) (letterHeight * 0.9);
		
		try {
			pis = am.open(fileName);
		} catch (IOException e) {
			// A missing asset ends drawing early, and the card keeps whatever layers were already
			// drawn.
			return;
		}
		Bitmap piece = BitmapFactory.decodeStream(pis, null, options);
		try {
			pis.close();
		} catch (IOException e) {
		}
		Bitmap pieceMini = Bitmap.createScaledBitmap(piece, pieceWidth, pieceHeight, true);
		piece.recycle();
		canvas.drawBitmap(pieceMini, pieceLeft, pieceTop, paint);

		// ==================================draw letter
		// bmp===================================================================
		fileName = "cards_mini/card_" + getKeyLetterByWeight(cardWeight) + "_"+ getColorLetter(cardColor) + ".png";
		try {
			pis = am.open(fileName);
		} catch (IOException e) {
			return;
		}
		Bitmap letter = BitmapFactory.decodeStream(pis, null, options);
		try {
			pis.close();
		} catch (IOException e) {
		}
		Bitmap bmpLetter = Bitmap.createScaledBitmap(letter, letterWidth,letterHeight, true);
		canvas.drawBitmap(bmpLetter, letterLeft, letterTop, paint);
		// ========================reversed letter bmp------------------------------------------------
		// Матрица преобразования
		Matrix matrix = new Matrix();
		// зададим угол
		matrix.postRotate(180);
		// Зададим смещение по осям
		matrix.postTranslate(0, 0);
		bmpLetter = Bitmap.createBitmap(bmpLetter, 0, 0, letterWidth,
				letterHeight, matrix, true);
		// Вычисляем координаты левого верхнего угла для перевернутого элемента
		int letterX = (int) (width - letterWidth -Math.round(width * letterAspectLeft*1.3));
		int letterY = height - letterHeight -Math.round(height * letterAspectTop);
		canvas.drawBitmap(bmpLetter, letterX, letterY, paint);
		bmpLetter.recycle();
		letter.recycle();
	}
	
	String getColorLetter(int idx) {
		// Hearts and diamonds give red; spades, clubs and any other index give black.
		String color = "black";
		switch (idx) {
		case Card.SUIT_HEARTS:
			color = "red";
			break;
		case Card.SUIT_DIAMONDS:
			color = "red";
			break;
		case Card.SUIT_SPADES:
			color = "black";
			break;
		case Card.SUIT_CLUBS:
			color = "black";
			break;
		}
		return color;
	}

		void prepareCards(){
		Bitmap.Config conf = Bitmap.Config.ARGB_4444;
		for (int weight = Card.MIN_WEIGHT_36; weight <= Card.MAX_WEIGHT; weight++) {
				// Steps by 12 per weight, so progress runs 0, 12, ..., 96 over the nine weights.
				mProgress.setProgress((weight - Card.MIN_WEIGHT_36) * 12);
				for (int suit = 0; suit < 4; suit++) {
					newTime = System.currentTimeMillis();
					Bitmap aCard	= Bitmap.createBitmap(Card.CARD_WIDTH, Card.CARD_HEIGHT, conf);
					Canvas canvas = new Canvas(aCard);
					drawLittleCard(canvas, weight, suit);
					cards[Card.getCardIndex(weight, suit)]=aCard;
					// newTime is taken before drawing, so each gap covers the previous card's
					// drawing plus loop overhead. sumTime therefore stops at the start of the last
					// card, and that card's own drawing is left out of the logged total.
					int diffTime = (int) (newTime-lastTime);
					lastTime = newTime;
					sumTime+= diffTime;
				}
		}
		drawShirts();
		Log.d("CARD_DRAWER","DRAW CARD sumTime="+sumTime+"ms");
	}
	
	Bitmap shirt;
	Bitmap shirt_land;

	void drawShirts() {
		AssetManager am = ctx.getAssets();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		InputStream inputStream = null;		
		options.inDither = true;
	    try {
	    	String fileName = "cards_mini/card_shirt.png";
	        inputStream = am.open(fileName);
			Bitmap bmpS = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			shirt = Bitmap.createScaledBitmap(bmpS, Card.CARD_WIDTH, Card.CARD_HEIGHT , true);
			bmpS.recycle();
	    } catch (IOException e) {
	    	// If the portrait back fails to load, the method returns before loading the landscape
	    	// one, so both stay null.
	    	return;
	    }
	    try {
	    	String fileName = "cards_mini/cadr_mini_shirt_land.png";
	        inputStream = am.open(fileName);
			Bitmap bmpS = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			// Width and height are swapped, so this bitmap is CARD_HEIGHT wide and CARD_WIDTH
			// tall.
			shirt_land = Bitmap.createScaledBitmap(bmpS, Card.CARD_HEIGHT, Card.CARD_WIDTH , true);
			bmpS.recycle();

	    } catch (IOException e) {
	    	return;
	    }
	}
	
	public Bitmap getCardBitmap(int weight, int colour, boolean isShirt) {
		// All face-down cards share one back bitmap whatever their weight and suit; colour is the
		// suit index.
		if(isShirt){
			return shirt;
		}else{
			return cards[Card.getCardIndex(weight, colour)];
		}
	}
	
	public Bitmap getShirt() {
		return shirt;
	}
	
	public Bitmap getShirtLand() {
		return shirt_land;
	}
}

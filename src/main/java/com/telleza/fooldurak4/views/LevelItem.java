package com.telleza.fooldurak4.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telleza.fooldurak4.R;

/**
 * <h1>LevelItem</h1>
 * <p>
 * New level button on map 
 * </p>
 */
public class LevelItem extends LinearLayout {
	/**
	 * setStarsCount uses the star drawables and refreshState uses the level backgrounds.
	 */
	public static final int DRAWABLE_STAR_ACTIVE = R.drawable.star_active;
	public static final int DRAWABLE_STAR_NOT_ACTIVE = R.drawable.star_not_active;
	public static final int DRAWABLE_LEVEL_ENABLED = R.drawable.back_level_active;
	public static final int DRAWABLE_LEVEL_DISABLED = R.drawable.back_level_not_active;
	
	private boolean mEnabled = false;
	private int mLevel = 0;
	private TextView tvLevel;
	private ImageView ivLevel;
	/**
	 * Exactly three stars, filled from the views ivLevelStar1 to ivLevelStar3.
	 */
	private ImageView[] mStars = new ImageView[3];
	
	/**
	 * Standard constructor
	 * @param context 
	 */
	public LevelItem(Context context) 
	{
		super(context);
		initView(context);
	}
	/**
	 * Needed by XML to instantiate from layout
	 * @param context
	 * @param attrs
	 */
	public LevelItem(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}
	/**
	 * initialize self
	 * @param context
	 */
	private void initView(Context context)
	{
		// With this view as the root, the layout's children become children of this view, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.item_level_map, this);
		initializeElements();
		// initializeElements must run first, because these calls dereference mStars and ivLevel.
		setStarsCount(0);
		refreshState();
	}
	/**
	 * assign elements from self
	 */
	private void initializeElements()
	{
		for(int i = 1; i<=3; i++ )
		{
			// Stars are looked up by the names ivLevelStar1 to ivLevelStar3. If the layout lacks
			// one, the view is null and the next call throws NullPointerException.
			int id = getResources().getIdentifier("ivLevelStar"+i, "id", getContext().getPackageName());
			ImageView ivStar = (ImageView)findViewById(id);
			mStars[i-1] = ivStar;
			ivStar.setImageResource(R.drawable.star_not_active);
		}
		tvLevel = (TextView)findViewById(R.id.tvLevelTitle);
		ivLevel = (ImageView)findViewById(R.id.ivLevelImage);
	}
	/**
	 * This function activates a certain amount of stars
	 * @param starsCount Number from 0 to 3 of active stars on possible 3
	 */
	public void setStarsCount(int starsCount)
	{
		unsetAllStars();
		// A count of 0 or less leaves all stars inactive. A count above 3 runs past mStars and
		// throws ArrayIndexOutOfBoundsException.
		for(int i = 1; i<=starsCount; i++)
		{
			mStars[i-1].setImageResource(DRAWABLE_STAR_ACTIVE);
		}
	}
	/**
	 * Set all stars not active
	 */
	private void unsetAllStars()
	{
		for(int i = 1; i<=3; i++ )
		{
			int id = getResources().getIdentifier("ivLevelStar"+i, "id", getContext().getPackageName());
			ImageView ivStar = (ImageView)findViewById(id);
			ivStar.setImageResource(R.drawable.star_not_active);
		}
	}
	/* Property setter and getter */
	public void setLevel(int level) { mLevel = level; tvLevel.setText(Integer.toString(mLevel)); }
	public int getLevel() { return mLevel; }
	
	/**
	 * The new state is drawn at once, so no separate refreshState call is needed.
	 */
	public void setLevelEnabled(boolean enabled) { mEnabled = enabled; refreshState(); }
	public void refreshState()
	{
		if(mEnabled)
		{
			ivLevel.setImageResource(DRAWABLE_LEVEL_ENABLED);
		}
		else 
		{
			ivLevel.setImageResource(DRAWABLE_LEVEL_DISABLED);
		}		
	}
}

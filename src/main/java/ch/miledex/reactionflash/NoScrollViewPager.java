/*
 * A ViewPager whose swipe paging stays off until setPagingEnabled(true); while off it neither
 * intercepts nor handles touches, so children receive them and pages change only from code.
 */
package ch.miledex.reactionflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager 
{
	
	private boolean pagingEnabled = false;
	
	public NoScrollViewPager(Context context, AttributeSet attrs) 
	{ super(context, attrs); }
	
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) 
	{ return pagingEnabled && super.onInterceptTouchEvent(ev); }
  
	@Override
  public boolean onTouchEvent(MotionEvent e) 
	{ return pagingEnabled && super.onTouchEvent(e);}
    
  public void setPagingEnabled(boolean enabled) 
	{ pagingEnabled = enabled; }

}

/*
 * Shows the current ReactionSet as swipeable cards in a CardPager whose adapter holds three copies
 * of the deck, and maps page numbers to deck indexes with a modulo. The shuffle flag lives in
 * SharedPreferences under "IsShuffled"; when set, page order follows the deck's shuffled order in
 * both directions of the mapping. refreshCards rebuilds the adapter, jumps to the deck's current
 * position in the middle copy and clears the viewed set, and it runs on every resume and on each
 * shuffle change. Swiping flows back through onPageSelected, which updates the deck's position and
 * marks the card viewed.
 */
package ch.miledex.reactionflash;

import app.drawing.ReactionSet;

import app.ui.BaseCardFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CardActivity extends BaseCardFragment {
   /**
    * Assigned in onCreate; every method that touches the pager must run after that.
    */
   private CardPager cardPager;

   public void rebuildAdapter() {
      CardPagerAdapter next = new CardPagerAdapter(getSupportFragmentManager());
      // Three copies of the deck: a deck of 10 cards gives 30 pages, and resolvePosition folds
      // page 23 back to index 3.
      next.setCount(3 * getDeck().getCount());
      cardPager.setAdapter(next);
   }

   // Starts the deck over at its first card.
   public void restartDeck() {
      getDeck().setPosition(0);
      refreshCards();
   }

   public void switchTab(int tab) {
      finishWithResult(tab);
   }

   public void toggleShuffle() {
      setShuffled(!isShuffled());
   }

   public ReactionSet getDeck() {
      return ReactionSet.getCurrent();
   }

   public void finishWithResult(int resultCode) {
      Intent intent = new Intent();
      setResult(resultCode, intent);
      finish();
   }

   public boolean isShuffled() {
      return getPrefs().getBoolean("IsShuffled", false);
   }

   // Maps a deck position to a page in the middle copy of the tripled page range.
   public int getPageIndex(int position) {
      int count = getDeck().getCount();
      // The middle copy starts at count: with 10 cards and position 4 unshuffled this gives page
      // 14, leaving a full copy to swipe into on either side.
      return count + (this.isShuffled() ? getDeck().positionOf(position) : position);
   }

   public SharedPreferences getPrefs() {
      return ReactionFlashApplication.getPreferences();
   }

   // Inverse of getPageIndex: converts a ViewPager page number back to an index
   // in the current deck, honouring the shuffle ordering if enabled.
   public int resolvePosition(int pageIndex) {
      // The deck count must be nonzero here, since % by zero throws ArithmeticException.
      int index = pageIndex % getDeck().getCount();
      return this.isShuffled() ? getDeck().getShuffledIndex(index) : index;
   }

   public void refreshCards() {
      // The adapter is replaced before scrolling so setCurrentItem works against the new page
      // count.
      rebuildAdapter();
      scrollToCurrent();
      getDeck().clearViewed();
   }

   public void scrollToCurrent() {
      // Passing false jumps straight to the page without a scroll animation.
      this.cardPager.setCurrentItem(getPageIndex(getDeck().getPosition()), false);
   }

   // Called when the user swipes to a new page, so the deck's position and
   // the viewed set follow the selected page.
   public void onPageSelected(int pageIndex) {
      int position = resolvePosition(pageIndex);
      getDeck().setPosition(position);
      // The reaction is fetched by the resolved deck index, not by the page number.
      getDeck().markViewed(getDeck().getReaction(position));
   }

   public void setPagingEnabled(boolean enabled) {
      // CardPager overrides setEnabled, so this only turns swiping on or off.
      this.cardPager.setEnabled(enabled);
   }

   public void setShuffled(boolean shuffled) {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putBoolean("IsShuffled", shuffled);
      // apply() writes to disk in the background, but later getPrefs() reads already see the new
      // value, so isShuffled() is current right away.
      editor.apply();
      if (shuffled) {
         // Turning shuffle off keeps the deck's shuffled order, but the page mapping then ignores
         // it because isShuffled() is false.
         getDeck().shuffle();
      }
      // Posting to the main looper runs refreshCards after the current call, such as a click
      // handler, has returned, rather than inside it.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            refreshCards();
         }
      });
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.card_collection);
      cardPager = (CardPager) findViewById(R.id.card_pager);
      // Only onPageSelected is forwarded. Scrolling and scroll state changes do nothing.
      cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageScrollStateChanged(int state) {
         }

         @Override
         public void onPageSelected(int position) {
            CardActivity.this.onPageSelected(position);
         }
      });

      // Full screen in landscape, regular window in portrait
      int orientation = getResources().getConfiguration().orientation;
      // Any other orientation value leaves the window flags as they are.
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // The deck is reshuffled on every resume while shuffle is on, so the order changes each time
      // the screen returns.
      if (isShuffled()) {
         getDeck().shuffle();
      }
      refreshCards();
   }

   private class CardPagerAdapter extends FragmentStatePagerAdapter {
      /**
       * Zero until setCount is called; rebuildAdapter sets it before the adapter reaches the
       * pager.
       */
      private int count;

      @Override
      public int getCount() {
         return count;
      }

      @Override
      public Fragment getItem(int position) {
         // Three pages map to each card, so each card's fragment can be built for any of its
         // copies.
         return ReactionCardFragment.obtain(resolvePosition(position));
      }

      public void setCount(int count) {
         this.count = count;
      }

      public CardPagerAdapter(FragmentManager fragmentManager) {
         // Behavior 0 is FragmentStatePagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT mode.
         super(fragmentManager, 0);
      }
   }
}

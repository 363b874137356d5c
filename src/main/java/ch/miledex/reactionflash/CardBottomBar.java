/*
 * Bottom bar fragment nested in a ReactionCardFragment: shows the app title, an icon for the
 * parent's stage, and points and status text taken from the QuizSession singleton. The mode
 * button, on click or on gaining focus, asks the parent to show its controls. The menu button
 * opens a tinted popup menu whose items each call one action on the parent card fragment. Views
 * are looked up in onCreateView and the listeners are attached in onActivityCreated, so the bar
 * works only after both have run.
 */
package ch.miledex.reactionflash;

import app.ui.CardFragment;
import app.ui.ColorResources;
import app.ui.Icons;

import app.drawing.QuizSession;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.Locale;

/**
 * getCardFragment casts the result of getParentFragment() to ReactionCardFragment. Any other
 * type throws ClassCastException.
 */
public class CardBottomBar extends CardFragment {
   /**
    * Set in onCreateView; hidePanel and showPanel need the view to exist.
    */
   private View rootView;
   private ImageButton modeButton;
   private TextView pointsView;
   private TextView statusText;
   private ImageButton menuButton;
   private ImageButton modeIcon;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.card_bottom_bar, container, false);
      modeButton = (ImageButton) rootView.findViewById(R.id.button_mode);
      menuButton = (ImageButton) rootView.findViewById(R.id.button_menu);
      pointsView = (TextView) rootView.findViewById(R.id.points_label);
      statusText = (TextView) rootView.findViewById(R.id.status_label);
      modeIcon = (ImageButton) rootView.findViewById(R.id.mode_icon);
      TextView title = (TextView) rootView.findViewById(R.id.header_label);
      title.setText(R.string.app_name);
      return rootView;
   }

   public ReactionCardFragment getCardFragment() {
      return (ReactionCardFragment) getParentFragment();
   }

   public ReactionCardFragment.Stage getMode() {
      return getCardFragment().getStage();
   }

   /**
    * INVISIBLE keeps the bar's layout space, so the views around it do not shift when it hides.
    */
   public void hidePanel(Boolean immediate) {
      rootView.setVisibility(View.INVISIBLE);
   }

   public ImageButton getModeButton() {
      return modeButton;
   }

   public QuizSession getScoreboard() {
      return QuizSession.instance();
   }

   public void showPanel(Boolean immediate) {
      rootView.setVisibility(View.VISIBLE);
   }

   /**
    * Both mode button listeners pass true, so this button only ever shows the parent's controls.
    */
   public void onModeToggle(boolean toggled) {
      getCardFragment().setControlsVisible(toggled);
   }

   public TextView getStatusText() {
      return statusText;
   }

   public void refreshViews() {
      updateModeIcon();
      updateScore();
   }

   public void updateModeIcon() {
      // The Examples stage gets the secondary icon and every other stage the primary icon.
      modeIcon.setImageDrawable(getMode() == ReactionCardFragment.Stage.Examples ?
              Icons.secondaryIcon : Icons.primaryIcon);
   }

   public void updateScore() {
      // Points and status show only while an answer state is active; in state None both are
      // hidden.
      boolean visible = getState() != ReactionCardFragment.AnswerState.None;
      if (visible) {
         // Answered shows the skip count with a plus, for example 3 gives "+ 3 POINTS"; otherwise
         // the score, for example 12 gives "12 POINTS".
         if (getScoreboard().isAnswered()) {
            pointsView.setText(String.format(Locale.US, "+ %s POINTS", String.valueOf(getScoreboard().getSkipCount())));
         } else {
            pointsView.setText(String.format(Locale.US, "%s POINTS", String.valueOf(getScoreboard().getScore())));
         }
         statusText.setText(getScoreboard().getRemainingTimeText());
      }
      // Visibility is set even when the texts were not updated, so a hidden bar keeps its old
      // texts until the next active state.
      pointsView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      statusText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
   }

   public ReactionCardFragment.AnswerState getState() {
      return getCardFragment().getAnswerState();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Attached here and not in onCreateView; modeButton and menuButton are already set by then.
      modeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onModeToggle(true);
         }
      });
      // Focus also triggers the toggle, for example when the button is reached by keyboard
      // navigation rather than a tap.
      modeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
               onModeToggle(true);
            }
         }
      });

      menuButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(getCardActivity(), menuButton);
            // setForceShowIcon only exists from API level 29, so older devices fall back to the
            // platform's default icon display.
            if (Build.VERSION.SDK_INT >= 29) popupMenu.setForceShowIcon(true);
            popupMenu.getMenuInflater().inflate(R.menu.card_menu_items, popupMenu.getMenu());
            int menuSize = popupMenu.getMenu().size();
            for (int i = 0; i < menuSize; i++) {
               Drawable icon = popupMenu.getMenu().getItem(i).getIcon();
               if (icon != null) {
                  // mutate() gives this drawable its own state, so the color filter does not tint
                  // other uses of the same icon resource.
                  icon.mutate();
                  icon.setColorFilter(ColorResources.getColor(R.color.icon_color_low_transparency), PorterDuff.Mode.SRC_ATOP);
               }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
               @Override
               public boolean onMenuItemClick(MenuItem item) {
                  // An item id not matched below does nothing, but the click is still reported as
                  // handled by returning true.
                  if (item.getItemId() == R.id.menu_solution) {
                     getCardFragment().showSolution();
                  } else if (item.getItemId() == R.id.menu_skip) {
                     getCardFragment().skip();
                  } else if (item.getItemId() == R.id.menu_mode) {
                     getCardFragment().restoreControls();
                  } else if (item.getItemId() == R.id.menu_share) {
                     getCardFragment().shareReaction();
                  } else if (item.getItemId() == R.id.menu_add) {
                     getCardFragment().openDeckPicker();
                  } else if (item.getItemId() == R.id.menu_tell) {
                     getCardFragment().notifyReaction();
                  }
                  return true;
               }
            });
            popupMenu.show();
          }
      });
   }
}

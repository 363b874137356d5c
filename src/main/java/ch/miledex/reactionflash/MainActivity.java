/*
 * Hosts the main screen, a tab bar over a four-page pager, and routes tab choice, deep links,
 * notification URLs and card results to the NavigationFragment. onCreate builds the tabs and sets
 * up the push token and its receiver. onResume registers the receiver again, may open the profile
 * and opens a pending notification URL, and onPause unregisters it. Deep links are handled in
 * onNewIntent once the fragment is added, or through handleLaunchIntent. The selected tab is saved
 * and restored together with the statistics store.
 */
package ch.miledex.reactionflash;

import app.drawing.DataRegistry;
import app.drawing.ReactionFilter;
import app.drawing.ReactionIntentBuilder;
import app.drawing.ReactionSet;
import app.drawing.SearchCriteria;
import app.drawing.StatsStore;

import app.ui.Alerts;
import app.ui.BaseActivity;
import app.ui.MainPagerAdapter;
import app.ui.NavigationFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity
{
  public static String positionKey = "POSITION";
  /**
   * Static, so the value outlives any single activity instance.
   */
  private static int selectedTab = 0;

  private TabLayout tabLayout;
  private ViewPager viewPager;
  /**
   * Stops the same receiver being registered twice, since both onCreate and onResume register it.
   */
  private boolean receiverRegistered;
  private BroadcastReceiver tokenReceiver;
  private final int defaultTab = 0;

  private void registerReceiver()
  {
    if (!receiverRegistered)
    {
      LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("REGISTRATION_COMPLETE"));
      receiverRegistered = true;
    }
  }

  public static void setSelectedTab(int value)
  { selectedTab = value;}

  /**
   * Must run before registerReceiver, which uses the receiver built here; a non-empty token is
   * stored under "PushToken".
   */
  private void setupPushToken()
  {
    String token = fetchPushToken();

    if (token != null)
    {
      if(token.length() > 0)
        ReactionFlashApplication.getPreferences().edit().putString("PushToken", token).apply();
    }

    tokenReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
    {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String token = prefs.getString("PushToken", "");

      // An empty stored token when registration completes is reported as an error.
      if (token.length() <= 0)
        Alerts.showMessage("error token");
    }
    };
  }

  private void unregisterReceiver()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    receiverRegistered = false;
  }

  public static String fetchPushToken() 
  {
    // The one-element array lets the anonymous listener write a value, since it can only capture
    // effectively final locals; failures are logged, not thrown.
    final String[] token = {""};
    try
    {
      FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(new OnCompleteListener<String>()
        {
          @Override
          public void onComplete(Task<String> task)
          {
            if (task.isSuccessful())
            {
              try 
              { token[0] = task.getResult(); }
              catch (Exception ex)
              { android.util.Log.e("MainActivity", "onComplete" + ex.getMessage());}
            }
          }
        });
    }
    catch (Exception ex)
    { 
      android.util.Log.e("MainActivity", "returnMeFCMtoken" + ex.getMessage());
    }

    return token[0];
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 0 is the one openCard uses; result 4 selects the first tab, 0 to 3 select that
    // tab, and other codes change nothing.
    if (requestCode == 0)
    {
      TabLayout.Tab tab = null;

      if (resultCode == 4)
        tab = tabLayout.getTabAt(0);
      else
        if ((resultCode >= 0) && (resultCode <= 3))
          tab = tabLayout.getTabAt(resultCode);

      if (tab != null)
        tab.select();  // switch to selected tab
    }
  }

  @Override
  public void onBackPressed()
  {
    // On the first tab, back refreshes the navigation fragment to its top.
    if (tabLayout.getSelectedTabPosition() == 0)
      getCurrentFragment().refreshTop();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    int orientation = newConfig.orientation;

    // Landscape hides the status bar and portrait shows it again; other orientations leave the
    // flag as it is.
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else if (orientation == Configuration.ORIENTATION_PORTRAIT)
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Builds an index path for the navigation fragment: the full set's registry position, then the
   * reaction's position in it. If the set is missing the list is empty; if only the reaction is
   * missing it holds just the set.
   */
  private void gotoReaction(String identifier)
  {
    Alerts.showMessage("gotoReaction identifier " + identifier);
    ArrayList<Integer> indices = new ArrayList<Integer>();
    ReactionSet rset = ReactionSet.getAll();
    // The filter is off so the position is found among all reactions.
    rset.setFilter(ReactionFilter.FilterOff);

    int ri = DataRegistry.getInstance().indexOf(rset);

    if (ri != -1)
    {
      indices.add(ri);
      int ci = rset.findPosition(identifier);

      if (ci != -1)
        indices.add(ci);
    }
    getCurrentFragment().onSelectionResult(indices);
  }

  private void handleIntent(Intent intent)
  {
    ReactionIntentBuilder builder = ReactionIntentBuilder.parse(intent);

    if (builder != null)
    {
      String action = builder.getPath();
      if (action.equals(ReactionIntentBuilder.reactionAction))
        gotoReaction(builder.firstId());
      else if (action.equals(ReactionIntentBuilder.reactionSetAction))
        gotoReactionSet(builder.getIdSet());

      // Clearing the data keeps the same link from being handled again when the intent is read
      // later.
      intent.setData(null);
    }
  }

  private void gotoReactionSet(Set<String> ids)
  {
    // The new set is copied into the registry's imported set, which is then looked up by index.
    ReactionSet rset = ReactionSet.createImported(ids);
    DataRegistry.getImportedSet().copyFrom(rset);

    ArrayList<Integer> indices = new ArrayList<Integer>();
    int ri = DataRegistry.getInstance().indexOf(DataRegistry.getImportedSet());
    // An imported set with no known reaction is not in the library: the Library stays at its root.
    if (ri != -1)
      indices.add(ri);
    NavigationFragment nav = getCurrentFragment();
    nav.onSelectionResult(indices);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    Alerts.showMessage("Main onCreate");
    super.onCreate(savedInstanceState);
    PreferenceManager.setDefaultValues(ReactionFlashApplication.getAppContext(), R.xml.preferences, false);

    setContentView(R.layout.activity_main);
    tabLayout = (TabLayout) findViewById(R.id.tabs);
    viewPager = (ViewPager) findViewById(R.id.viewpager);

    setupTabs();
    setupPushToken();
    registerReceiver();
  }


  public void onSaveInstanceState(Bundle savedState)
  {
    // Tab and statistics are written before super saves the view state.
    savedState.putInt(positionKey, tabLayout.getSelectedTabPosition());
    StatsStore.getInstance().saveAll();
    super.onSaveInstanceState(savedState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState)
  {
    super.onRestoreInstanceState(savedState);
    StatsStore.getInstance().loadAll();
    int position = savedState.getInt(positionKey, defaultTab);
    tabLayout.getTabAt(position).select();
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);

    // The intent is kept as the activity's intent, so onResume reads its notification URL. It is
    // handled now once the navigation fragment is added, otherwise when that fragment resumes.
    setIntent(intent);
    if (getCurrentFragment().isAdded())
      handleIntent(intent);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Paired with registerReceiver in onResume, so the receiver only runs while the activity is in
    // the foreground.
    unregisterReceiver();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    registerReceiver();
    // The profile screen opens on every resume until the IsProfileDisplayed preference is true.
    boolean profileDisplayed = ReactionFlashApplication.getPreferences().getBoolean("IsProfileDisplayed", false);
    if(!profileDisplayed)
    { openProfile();}

    Intent intent = getIntent();
    // Intents replayed from recent tasks are skipped, so an old notification URL is not opened
    // again.
    if (intent != null && isNotFromHistory(intent))
    { handleNotificationUrl(intent);}
  }

  public void scrollToTopIfFirst(int tabIndex)
  {
    if (tabIndex == 0)
      scrollCurrentToTop();
  }

  public void selectTab(int value)
  {
    setSelectedTab(value);
    // Tab 1 makes the search criteria the current reaction set.
    if (value == 1)
    {
      SearchCriteria sc = SearchCriteria.getInstance();
      ReactionSet.setCurrent(sc);
    }
  }

  public void setupTabs()
  {
    // The adapter check makes this run once, so tab listeners are not added twice.
    if (viewPager.getAdapter() == null)
    {
      MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), 4);
      // A limit of 5 exceeds the 4 pages, so every page stays alive when switching.
      viewPager.setOffscreenPageLimit(5);
      viewPager.setAdapter(adapter);
      tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
      {
        private void selectPosition(int position)
        {
          selectTab(position);
          // Switches pages without the sliding animation.
          viewPager.setCurrentItem(position, false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) { }

        @Override
        public void onTabSelected(TabLayout.Tab tab) { selectPosition(tab.getPosition()); }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
          int position = tab.getPosition();
          selectPosition(position);
          scrollToTopIfFirst(position);
        }
      });
    }
  }

  public void openProfile()
  {
    Intent intent = new Intent(this, ProfileActivity.class);
    startActivity(intent);
  }

  public void openCard(ReactionCardFragment.Stage startStage)
  {
    // Nothing opens when the current set is empty.
    if(getStore().getCount() == 0)
    {return;}

    Intent intent = new Intent(this, CardActivity.class);
    intent.putExtra(ReactionCardFragment.contentKey, startStage);
    // Request code 0 is matched in onActivityResult.
    startActivityForResult(intent, 0);
  }

  public ReactionSet getStore()
  { return ReactionSet.getCurrent(); }

  public void handleNotificationUrl(Intent intent)
  {
    Bundle data = intent.getExtras();
    if (data != null)
    {
      String url = data.getString(NotificationMessagingService.urlExtraKey);

      if (url != null && !url.isEmpty())
      {
        ReactionFlashApplication.getInstance().openUrl(url);
        // Removing the extra from the activity's intent stops the URL opening again on the next
        // resume.
        getIntent().removeExtra(NotificationMessagingService.urlExtraKey);
      }
    }
  }

  public Boolean isNotFromHistory(Intent intent)
  { return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0; }

  /**
   * Returns the first NavigationFragment the fragment manager lists, or null when none is
   * attached; callers use the result without a null check.
   */
  public NavigationFragment getCurrentFragment()
  {
    NavigationFragment nav = null;
    FragmentManager fmgr = getSupportFragmentManager();
    List<Fragment> fragments = fmgr.getFragments();

    for(Fragment fragment : fragments)
    {
      if(fragment instanceof NavigationFragment)
      {
        nav = (NavigationFragment) fragment;
        break;
      }
    }
    return nav;
  }

  public void handleLaunchIntent(NavigationFragment nav)
  {
    Intent intent = getIntent();
    if (intent != null)
      if (isNotFromHistory(intent))
        handleIntent(intent);
  }

  /**
   * popToRoot is posted to the main thread's queue, so it runs after the current event and looks
   * the fragment up again when it runs.
   */
  public void scrollCurrentToTop()
  {
    if (getCurrentFragment().isAdded()) 
    {
      final Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() 
      {
        public void run()
        { getCurrentFragment().popToRoot();}
      });
    }
  }
}

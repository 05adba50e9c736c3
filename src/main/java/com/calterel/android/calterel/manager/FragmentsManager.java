/*
 * Keeps one shared instance, bound to the current MainActivity, that swaps fragments into the
 * content frame, the left menu drawer and the right drawer. It also keeps its own history lists,
 * so back navigation can restore earlier fragments. Content navigation goes mainly through
 * setContentFragment, which can refuse a screen in limited mode, records the outgoing fragment in
 * fragmentsQueue and commits a replace. goBack pops that list, or first closes an overlay opened
 * with showCustomFragment, and the menu drawer has a parallel push/pop list. It also holds data
 * and ad views shared between screens. setDrawerLayout must run before any navigation that opens
 * or closes a drawer.
 */
package com.calterel.android.calterel.manager;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.fragment.ContactUsFragment;
import com.calterel.android.calterel.fragment.DayDetailPagerFragment;
import com.calterel.android.calterel.fragment.ExtrasFragment;
import com.calterel.android.calterel.fragment.ExtrasListFragment;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.fragment.InfoFragment;
import com.calterel.android.calterel.fragment.LocationDetailFragment;
import com.calterel.android.calterel.fragment.MenuFragment;
import com.calterel.android.calterel.fragment.MeteoAlertDetailFragment;
import com.calterel.android.calterel.fragment.SettingsFragment;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.model.weather.Forecast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentsManager {
    private static final String TAG = "FragmentsManager";

    /**
     * Stays null until getInstance(MainActivity) first runs, and survives activity recreation,
     * which only rebinds mainActivity.
     */
    private static FragmentsManager _instance = null;

    /**
     * Read once from the R.bool.isTablet resource. On tablets setContentFragment and goBack leave
     * the left drawer open, and the "menu" icon state removes the navigation icon.
     */
    private boolean isTablet;

    private MainActivity mainActivity;

    /**
     * History of content fragments, most recent last. Each recorded navigation appends the
     * fragment it replaces, including null on the very first call, which goBack then treats as the
     * bottom of history.
     */
    private ArrayList<Fragment> fragmentsQueue;

    private Fragment actualContentFragment;

    /**
     * Overlay added on top of a container by showCustomFragment. goBack removes it before touching
     * the content history.
     */
    private Fragment customFragment = null;

    private boolean isCustomFragmentVisible = false;

    private DrawerLayout mDrawerLayout;

    private Fragment actualMenuFragment;

    private Fragment actualRightDrawerFragment;

    private DrawerLayout.DrawerListener mDrawerListener;

    private Meteo currentMeteoInfo = null;

    /**
     * History of left-drawer fragments, used like fragmentsQueue: a push appends the current one,
     * a pop restores the last, and index 0 is the root.
     */
    private ArrayList<Fragment> menuFragmentsQueue;

    private EphemerideLocation currentEphemerideLocation = null;

    private ClimaticAverages climaticAverages = null;

    private List<Forecast> forecasts = null;

    private MeteoRectangleAdView rectAdView = null;

    private MeteoRectangleAdView internalAdView = null;

    private MeteoRectangleAdView nestedRectAdView = null;

    private FragmentsManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        isTablet = mainActivity.getResources().getBoolean(R.bool.isTablet);
        fragmentsQueue = new ArrayList<>();
        menuFragmentsQueue = new ArrayList<>();
    }

    /**
     * Returns null until the activity-bound overload has run at least once.
     */
    public static FragmentsManager getInstance() {
        return _instance;
    }

    /**
     * Creates the instance on the first call. Later calls keep all navigation state and only point
     * it at the new activity, so a recreated activity reuses the existing history.
     */
    public static FragmentsManager getInstance(MainActivity mainActivity) {
        if (_instance == null) {
            _instance = new FragmentsManager(mainActivity);
        } else {
            _instance.setActivity(mainActivity);
        }
        return _instance;
    }

    /**
     * Screens allowed while LimitedModeManager reports limited mode; setContentFragment refuses
     * any other fragment.
     */
    private boolean isAllowedInLimitedMode(Fragment fragment) {
        return fragment instanceof HomeFragment
                || fragment instanceof InfoFragment
                || fragment instanceof SettingsFragment
                || fragment instanceof ExtrasFragment
                || fragment instanceof ExtrasListFragment
                || fragment instanceof ContactUsFragment;
    }

    private void setActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Accepts "back" or "menu", case-insensitively; any other value changes nothing. Phones switch
     * between the drawer toggle and a back arrow. On tablets "menu" only removes the navigation
     * icon and leaves the drawer indicator as it was.
     */
    private void setDrawerIcon(String type) {
        if (!getInstance().isTablet) {
            if ("back".equalsIgnoreCase(type)) {
                getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
                getMainActivity().getToolbar().setNavigationIcon(R.drawable.ic_search_widget_back);
            } else if ("menu".equalsIgnoreCase(type)) {
                getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
                getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
            }
        } else {
            if ("back".equalsIgnoreCase(type)) {
                getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
                getMainActivity().getToolbar().setNavigationIcon(R.drawable.ic_search_widget_back);
            } else if ("menu".equalsIgnoreCase(type)) {
                getMainActivity().getToolbar().setNavigationIcon(null);
            }
        }
    }

    /**
     * Pops the system back stack through its first entry, which empties it. fragmentsQueue is left
     * unchanged, so goBack still sees the old history.
     */
    public void clearBackStack() {
        FragmentManager fm = mainActivity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public Fragment getActualContentFragment() {
        return actualContentFragment;
    }

    /**
     * When a sub-menu is shown, it first restores the root of the menu history and then casts. The
     * cast relies on that root being a MenuFragment.
     */
    public MenuFragment getActualMenuFragment() {
        if (!(actualMenuFragment instanceof MenuFragment)) {
            popToRootMenuFragment();
        }
        return (MenuFragment)actualMenuFragment;
    }

    public ClimaticAverages getClimaticAverages() {
        return climaticAverages;
    }

    /**
     * Index counts from the oldest entry. An index at or past the size gives null, while a
     * negative index throws from ArrayList.get.
     */
    public Fragment getContentFragmentAtIndex(int index) {
        if (index < fragmentsQueue.size()) {
            return fragmentsQueue.get(index);
        }

        return null;
    }

    /**
     * Gives 0 when there is no content fragment or its view is not created yet. Before layout the
     * view's own width is also 0.
     */
    public int getContentFragmentWidth() {
        if (actualContentFragment != null && actualContentFragment.getView() != null) {
            return actualContentFragment.getView().getWidth();
        }
        return 0;
    }

    public EphemerideLocation getCurrentEphemerideLocation() {
        return currentEphemerideLocation;
    }

    public Meteo getCurrentMeteoInfo() {
        return currentMeteoInfo;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public MeteoRectangleAdView getInternalRectAdView() {
        return internalAdView;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public MeteoRectangleAdView getNestedRectAdView() {
        return nestedRectAdView;
    }

    public MeteoRectangleAdView getRectAdView() {
        return rectAdView;
    }

    /**
     * Back handling in two steps. An open custom overlay is removed first and counts as handled;
     * otherwise the last entry in fragmentsQueue replaces the content. Returns false when the
     * history is empty or its last entry is null, which is the entry recorded by the first
     * setContentFragment call; that entry is still removed. Example: after showing Home, then A,
     * then B, the queue holds null, Home, A, so one call shows A and leaves null, Home.
     */
    public boolean goBack() {
        //se sto mostrando il fragment custom lo chiudo
        if (isCustomFragmentVisible) {

            // commitAllowingStateLoss lets the overlay be removed even after the activity has
            // saved its state.
            mainActivity.getSupportFragmentManager().beginTransaction()
                    .remove(customFragment)
                    .commitAllowingStateLoss();

            isCustomFragmentVisible = false;
            customFragment = null;
            return true;
        }

        FragmentTransaction ft;
        if (fragmentsQueue.size() > 0) {
            Fragment nextToLast = fragmentsQueue.remove(fragmentsQueue.size() - 1);
            if (nextToLast == null) {
                return false;
            }
            actualContentFragment = nextToLast;

            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, actualContentFragment);
            ft.commitAllowingStateLoss();

            // Only phones close the left drawer here; tablets leave it as it is.
            if (!getInstance().isTablet) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
            return true;
        }

        return false;
    }

    /**
     * Pops history entries until one is a MeteoAlertDetailFragment and shows that one, dropping
     * every entry popped before it. It requires a non-empty queue, because ArrayList.remove on an
     * empty list throws. Returns true only when the first popped entry is the detail fragment;
     * after a recursive step the deeper result is not passed on and false is returned. A null
     * entry stops the walk with false.
     */
    public boolean goBackUntilMeteoAlertDetail() {
        FragmentTransaction ft;

        Fragment nextToLast = fragmentsQueue.remove(fragmentsQueue.size() - 1);
        if (nextToLast == null) {
            return false;
        }
        actualContentFragment = nextToLast;

        if (actualContentFragment instanceof MeteoAlertDetailFragment) {
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, actualContentFragment);
            ft.commitAllowingStateLoss();
            return true;
        } else {
            goBackUntilMeteoAlertDetail();
            return false;
        }
    }

    /**
     * Does nothing until both setDrawerLayout and setRightDrawerFragment have run.
     */
    public void openRightMenu() {
        if (mDrawerLayout != null && actualRightDrawerFragment != null) {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * Restores the previous menu fragment. Returns false when the queue is empty or its last entry
     * is null; a null entry is still removed.
     */
    public boolean popMenuFragment() {
        FragmentTransaction ft;
        Fragment fragment;

        if (menuFragmentsQueue.size() > 0) {
            fragment = menuFragmentsQueue.remove(menuFragmentsQueue.size() - 1);
            if (fragment != null) {
                actualMenuFragment = fragment;
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.left_drawer, actualMenuFragment);
                ft.commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the first recorded menu fragment and empties the whole menu history. If that first
     * entry is null, the history is still cleared and false is returned.
     */
    public boolean popToRootMenuFragment() {
        FragmentTransaction ft;
        Fragment fragment;

        if (menuFragmentsQueue.size() > 0) {
            fragment = menuFragmentsQueue.get(0);
            menuFragmentsQueue.clear();
            if (fragment != null) {
                actualMenuFragment = fragment;
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.left_drawer, actualMenuFragment);
                ft.commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    /**
     * Records the current menu fragment before showing the new one, so popMenuFragment can return
     * to it. A null current fragment is recorded too.
     */
    public void pushMenuFragment(Fragment menuFragment) {
        menuFragmentsQueue.add(actualMenuFragment);
        FragmentTransaction ft;

        actualMenuFragment = menuFragment;
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.left_drawer, actualMenuFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Locks the right drawer closed and detaches the listener before removing the fragment, so the
     * drawer cannot be swiped open and the radar callbacks stop. mDrawerListener holds only the
     * listener stored by the latest setRightDrawerFragment.
     */
    public void removeRightDrawerFragment() {
        if (actualRightDrawerFragment == null) {
            return;
        }

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        mDrawerLayout.removeDrawerListener(mDrawerListener);

        FragmentTransaction ft;

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.remove(actualRightDrawerFragment);
        ft.commitAllowingStateLoss();

        actualRightDrawerFragment = null;
    }

    /**
     * Swaps the content without recording the old fragment, so goBack skips over it. It makes no
     * limited-mode check and no drawer or toolbar changes.
     */
    public void replaceContentFragment(Fragment replacefragment) {

        FragmentTransaction ft;

        actualContentFragment = replacefragment;

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();

        ft.replace(R.id.content_frame, actualContentFragment);

        ft.commitAllowingStateLoss();

    }

    public void setClimaticAverages(ClimaticAverages climaticAverages) {
        this.climaticAverages = climaticAverages;
    }

    /**
     * Keeps the history and records the current screen in it.
     */
    public void setContentFragment(Fragment fragment) {
        setContentFragment(fragment, false);
    }

    // aggiunge il fragment al backstack
    public void setContentFragmentAndAddToBackStack(Fragment fragment) {
        // Besides recording the outgoing fragment in fragmentsQueue, it adds the transaction to
        // the system back stack, which clearBackStack can later pop. Unlike setContentFragment, it
        // skips the limited-mode check and closes the left drawer on tablets too.
        FragmentTransaction ft;
        fragmentsQueue.add(actualContentFragment);
        actualContentFragment = fragment;

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, actualContentFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        mDrawerLayout.closeDrawer(Gravity.START);
        // Background video keeps playing only for the home and day-detail screens.
        if (!(fragment instanceof HomeFragment) && !(fragment instanceof DayDetailPagerFragment)) {
            mainActivity.stopVideoBgPlayback();
        }
    }

    public void setCurrentEphemerideLocation(EphemerideLocation currentEphemerideLocation) {
        this.currentEphemerideLocation = currentEphemerideLocation;
    }

    /**
     * Expects a non-null value, since getAdv is called on it. It refreshes the menu when a
     * MenuFragment is shown. Then, when ad data is present, it copies each ad unit into the
     * "adv_dfp_units" preferences: a String value is stored as is, a map value by its "id" entry,
     * and any other type is skipped.
     */
    public void setCurrentMeteoInfo(Meteo meteoInfo) {
        currentMeteoInfo = meteoInfo;
        if (actualMenuFragment instanceof MenuFragment) {
            ((MenuFragment)actualMenuFragment).reloadMenu();
        }

        if (currentMeteoInfo.getAdv() != null && currentMeteoInfo.getAdvUnits() != null) {

            SharedPreferences.Editor editor = mainActivity.getSharedPreferences("adv_dfp_units", 0).edit();
            for (String key : currentMeteoInfo.getAdvUnits().keySet()) {
                if (currentMeteoInfo.getAdvUnits().get(key) instanceof String) {
                    editor.putString(key, (String)currentMeteoInfo.getAdvUnits().get(key));
                } else if (currentMeteoInfo.getAdvUnits().get(key) instanceof HashMap) {
                    editor.putString(key, (String)((HashMap)currentMeteoInfo.getAdvUnits().get(key)).get("id"));
                }
            }
            // commit writes synchronously, so the new units are stored before setAdUnit is called.
            editor.commit();

            mainActivity.getAdView().setAdUnit();
        }
    }

    public void setDrawerBack() {
        setDrawerIcon("back");
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    public void setDrawerMenu() {
        setDrawerIcon("menu");
    }

    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    public void setInternalRectAdView(MeteoRectangleAdView rectAdView) {
        this.internalAdView = rectAdView;
    }

    /**
     * Replaces the menu fragment without recording the previous one, so the menu history stays as
     * it was.
     */
    public void setMenuFragment(Fragment menuFragment) {
        FragmentTransaction ft;

        actualMenuFragment = menuFragment;
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.left_drawer, actualMenuFragment);
        ft.commitAllowingStateLoss();
    }

    public void setNestedRectAdView(MeteoRectangleAdView nestedRectAdView) {
        this.nestedRectAdView = nestedRectAdView;
    }

    public void setRectAdView(MeteoRectangleAdView rectAdView) {
        this.rectAdView = rectAdView;
    }

    /**
     * Shows the fragment in the right drawer, unlocks that drawer and registers a new listener.
     * The listener starts the radar animation of a LocationDetailFragment when the right drawer
     * opens and stops it when the drawer closes.
     */
    public void setRightDrawerFragment(Fragment rightDrawerFragment) {
        actualRightDrawerFragment = rightDrawerFragment;
        FragmentTransaction ft;
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();

        ft = fragmentManager.beginTransaction();

        ft.replace(R.id.right_drawer, actualRightDrawerFragment);

        ft.commitAllowingStateLoss();

        mDrawerListener = new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerClosed(@NonNull View view) {

                // Drawer callbacks arrive for both drawers, so the view id limits the work to the
                // right one.
                if (view.getId() == R.id.right_drawer) {
                    // Reads the field at callback time, so it acts on whatever fragment the right
                    // drawer holds then.
                    if (FragmentsManager.this.actualRightDrawerFragment instanceof LocationDetailFragment) {
                        ((LocationDetailFragment)FragmentsManager.this.actualRightDrawerFragment).stopAnimationMapRadar();
                    }
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View view) {

                if (view.getId() == R.id.right_drawer) {
                    if (FragmentsManager.this.actualRightDrawerFragment instanceof LocationDetailFragment) {
                        ((LocationDetailFragment)FragmentsManager.this.actualRightDrawerFragment).startAnimationMapRadar();
                    }
                }
            }

            @Override
            public void onDrawerSlide(@NonNull View view, float v) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        };

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);

        mDrawerLayout.addDrawerListener(mDrawerListener);
    }

    /**
     * Adds the fragment on top of the given container rather than replacing it. A second call
     * while one overlay is visible is ignored until goBack removes the first.
     */
    public void showCustomFragment(@IdRes int containerViewID, @NonNull Fragment fragment) {
        if (isCustomFragmentVisible) {
            return;
        }

        isCustomFragmentVisible = true;

        customFragment = fragment;

        mainActivity.getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(containerViewID, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The reset flag clears the whole history, including the fragment just recorded, so the next
     * goBack returns false. In limited mode a screen not on the allowed list is not shown:
     * mainActivity.showCmpFromLimitedMode is called instead and no state changes.
     */
    public void setContentFragment(Fragment fragment, boolean reset) {
        FragmentTransaction ft;

        if (mainActivity != null) {
            if (LimitedModeManager.isActive(mainActivity) && !isAllowedInLimitedMode(fragment)) {
                mainActivity.showCmpFromLimitedMode();
                return;
            }
        }

        if (getMainActivity() != null){
            // The search button shows only for a HomeFragment whose current type is 0. Every other
            // screen hides it and turns off the up arrow, ignoring any exception from that call,
            // such as when there is no action bar.
            if (fragment instanceof HomeFragment && ((HomeFragment)fragment).getCurrentType() == 0){
                getMainActivity().updateSearchButtonVisibility(true);
            } else {
                try {
                    getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                } catch (Exception ignored) {}
                getMainActivity().updateSearchButtonVisibility(false);
            }
        }

        fragmentsQueue.add(actualContentFragment);
        if (reset) {
            fragmentsQueue.clear();
        }
        actualContentFragment = fragment;

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, actualContentFragment);
        ft.commitAllowingStateLoss();

        if (!isTablet) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        if (!(fragment instanceof HomeFragment) && !(fragment instanceof DayDetailPagerFragment)) {
            mainActivity.stopVideoBgPlayback();
        }
    }
}

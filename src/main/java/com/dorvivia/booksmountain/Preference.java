/*
 * Hosts University and Branch as two swipeable pages built by MyPagerAdapter. The Branch fragment
 * registers itself through setBranchFragmentRefreshListener. After that, the page-change listener
 * calls its onRefresh each time page 1 is selected, so a university just chosen on page 0 is taken
 * into account. The toolbar's up arrow returns to the parent activity declared for it.
 */
package com.dorvivia.booksmountain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Two pages, University and Branch, each saving its choice to TinyDB. Showing the Branch page
 * asks the Branch fragment to refresh, so it lists only the chosen university's branches.
 */
public class Preference extends AppCompatActivity {

    /**
     * Page titles indexed by pager position, so their order must match the cases in getItem.
     */
    public static final String[] TITLES = {"University", "Branch"};
    private Toolbar toolbar;
    ViewPager vwPager;
    FragmentPagerAdapter adapterViewPager;

    /**
     * Set by the Branch fragment in its onCreateView; null until then.
     */
    private FragmentRefreshListener branchFragmentRefreshListener;

    public FragmentRefreshListener getBranchFragmentRefreshListener() {
        return branchFragmentRefreshListener;
    }

    public void setBranchFragmentRefreshListener(FragmentRefreshListener branchFragmentRefreshListener) {
        this.branchFragmentRefreshListener = branchFragmentRefreshListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        vwPager = (ViewPager) findViewById(R.id.viewpager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vwPager.setAdapter(adapterViewPager);
        vwPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The null check covers the case where page 1 is selected before Branch has built
                // its view; then no refresh is sent. The listener fires only when the page
                // changes, so staying on Branch does not trigger it again.
                if (position == 1 && getBranchFragmentRefreshListener() != null) {
                    getBranchFragmentRefreshListener().onRefresh();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // Clears the screens above the parent instead of starting another copy of it.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal TITLES.length; a larger count would ask getItem for a position that returns
         * null.
         */
        private static int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // FragmentPagerAdapter calls getItem only when it has no fragment for that
                    // position yet, so each newInstance normally runs once while the fragment
                    // manager keeps the page.
                    return University.newInstance();
                case 1:
                    return Branch.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position is 0 or 1 here, so the lookup stays inside TITLES.
            return TITLES[position];
        }
    }

    /**
     * Implemented by the fragments this activity can ask to reload.
     */
    public interface FragmentRefreshListener {
        /**
         * Called on the main thread from onPageSelected when the Branch page comes into view.
         */
        void onRefresh();
    }
}

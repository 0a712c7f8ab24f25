/*
 * Hosts a two-page backup screen, with the classic backup page at position 0 and the live backup
 * page at position 1. A ViewPager is fed by BackupPagerAdapter, and a TabIndicatorView is tied to
 * that pager so its tabs follow page changes. Because the adapter is built on the child fragment
 * manager, both pages live inside this fragment. On resume the fragment keeps the soft keyboard
 * hidden and shows the activity's floating action menu.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evnonor.soft.twrpmanager.R;
import com.rey.material.widget.TabIndicatorView;

public final class BackupTabsFragment extends Fragment {
    FragmentPagerAdapter pagerAdapter;
    /**
     * The hosting activity. It is set in onCreateView and read by getPageTitle, so titles are
     * only valid after a view has been created.
     */
    Context activity;
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_backup, container, false);


        // Set up the view pager.
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager scopes the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = new BackupPagerAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        activity = getActivity();

        final TabIndicatorView tabHost = (TabIndicatorView) rootView.findViewById(R.id.tabHost);
        tabHost.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Keeps the soft keyboard hidden when this window takes focus.
        getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final FloatingActionsMenu menu = (FloatingActionsMenu) getActivity().findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
    }


    public final class BackupPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must agree with the cases in getItem and getPageTitle; only positions 0 and 1 have real
         * pages.
         */
        private int pageCount = 2;
        public BackupPagerAdapter(final FragmentManager fm) {
            super(fm);
        }


        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public final int getItemPosition(final Object object) {
            // POSITION_NONE marks every item's position as unknown, so on notifyDataSetChanged the
            // pager removes its pages and asks for them again.
            return POSITION_NONE;
        }

        @Override
        public final int getCount() {
            return pageCount;
        }

        @Override
        public final Fragment getItem(final int position) {
            // FragmentPagerAdapter calls this only when no fragment is stored for that position
            // yet, and each call returns a new page. Positions above 1 give null.
            switch (position) {
                case 0:
                    return new ClassicBackupFragment();
                case 1:
                    return new LiveBackupFragment();
                default:
                    return null;

            }
        }

        @Override
        public final CharSequence getPageTitle(final int position) {

            // Any position other than 0 or 1 gets the literal title "error".
            switch (position) {
                case 0:
                    return activity.getString(R.string.lbl_classic_backup);

                case 1:
                    return activity.getString(R.string.lbl_live_backup);
                default:
                    return "error";

            }


        }
    }
}

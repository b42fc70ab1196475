/*
 * Fragment with two tabs, My Video and My Audio, backed by a ViewPager, plus a banner ad that is
 * loaded only when a network is active. onCreateView inflates the layout, builds the pager, binds
 * the TabLayout to it and then sets up the ad. Both of the later steps look views up through
 * rootView, so they must run after inflation.
 */
package com.ralvibex.videoeditorwithmusic.Activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

public class MainTabFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new MyVideoListActivity(), "My Video");
        adapter.addFragment(new MyAudioListActivity(), "My Audio");
        viewPager.setAdapter(adapter);

        // selectFirstTab is a one-shot flag shared through AppSettings. It is cleared here, so
        // only the next creation of this fragment is forced to tab 0.
        if (AppSettings.selectFirstTab) {
            viewPager.setCurrentItem(0);
            AppSettings.selectFirstTab = false;
        }
    }


    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_main);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_main);


        setupViewPager(viewPager);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle values and keeps the
        // tab selection and the current page in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the index of the tapped tab.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    void setupAdView(View rootView) {
        // Loads a banner when online; offline it hides the container and creates no ad view.
        if (this.isOnline()) {
            AdView mAdView = new AdView(getActivity());
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.banner_google));
            RelativeLayout adContainer = (RelativeLayout) rootView.findViewById(R.id.adView);
            adContainer.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            RelativeLayout adContainer1 = (RelativeLayout) rootView.findViewById(R.id.adView);
            adContainer1.setVisibility(View.GONE);
        }
    }

    public boolean isOnline() {
        // Reaches the system service through getActivity(), so this works only while the fragment
        // is attached.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService
                (Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting())
            return true;
        else
            return false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.main_tab_activity, container, false);


        initViews();
        setupAdView(rootView);


        return rootView;
    }
}

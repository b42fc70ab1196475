/*
 * Hosts the main editing screen: a navigation drawer whose items swap fragments into the flContent
 * container, plus a banner ad that is added only when a network is active. onCreate wires the
 * drawer toggle, registers this activity as the drawer's item listener and shows MainTabFragment
 * first. Each drawer click may record a tool number in the shared static AppSettings.selectedTool,
 * picks a fragment class to show, and for some items also requests an interstitial ad. Back closes
 * an open drawer first; otherwise it starts MainActivityNew in a cleared task and finishes this
 * activity.
 */
package com.ralvibex.videoeditorwithmusic.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvibex.videoeditorwithmusic.R;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

public class DrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        Class fragmentClass = VideoListFragment.class;

        int id = item.getItemId();

        // Tool numbers 0 to 12 follow the drawer order from nav_mix to nav_convert, so any
        // reader of selectedTool must use the same numbering. Only mycreation, mix, gif, slow,
        // cut, crop and image call showInterstitialAd. That method never reads selectedTool, so
        // the order of the two calls in a branch does not matter.
        if (id == R.id.mycreation) {
            // This branch leaves selectedTool unchanged, so it keeps the number of the last tool
            // chosen.
            fragmentClass = MainTabFragment.class;
            showInterstitialAd();
        } else if (id == R.id.nav_mix) {
            showInterstitialAd();
            AppSettings.selectedTool = 0;
        } else if (id == R.id.nav_add_audio) {
            AppSettings.selectedTool = 1;
        } else if (id == R.id.nav_gif) {
            AppSettings.selectedTool = 2;
            showInterstitialAd();
        } else if (id == R.id.nav_fast) {
            AppSettings.selectedTool = 3;
        } else if (id == R.id.nav_slow) {
            showInterstitialAd();
            AppSettings.selectedTool = 4;
        } else if (id == R.id.nav_mute) {
            AppSettings.selectedTool = 5;
        } else if (id == R.id.nav_cut) {
            showInterstitialAd();
            AppSettings.selectedTool = 6;
        } else if (id == R.id.nav_crop) {
            AppSettings.selectedTool = 7;
            showInterstitialAd();
        } else if (id == R.id.nav_resize) {
            AppSettings.selectedTool = 8;
        } else if (id == R.id.nav_rotate) {
            AppSettings.selectedTool = 9;
        } else if (id == R.id.nav_image) {
            showInterstitialAd();
            AppSettings.selectedTool = 10;
        } else if (id == R.id.nav_imageseries) {
            AppSettings.selectedTool = 11;
        } else if (id == R.id.nav_convert) {
            AppSettings.selectedTool = 12;
        }

        Fragment fragment = null;
        // newInstance needs a public no-argument constructor on the fragment class; if it fails,
        // the exception is only printed and fragment stays null.
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment currently fills flContent, so only one screen sits
        // there at a time. A fresh instance is built on every click, even when the same item is
        // picked again.
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closing the drawer after the swap shows the new content; returning true tells the
        // NavigationView to mark the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Reports whether the active network is connected or connecting. It returns false when there
     * is no active network and also when the lookup throws, so an error counts as offline.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = conMgr.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a new ad object from the application context on every call, so each qualifying drawer
     * click makes its own request. isLoaded() is checked right after the request and again inside
     * onAdLoaded before show() is called.
     */
    void showInterstitialAd() {

        // Prepare the Interstitial Ad
        final InterstitialAd interstitialAd = new InterstitialAd(this.getApplicationContext());
        // The ad unit id comes from a string resource, so it can change without touching this
        // code.
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter_google));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest);

        if (interstitialAd.isLoaded()) {

            interstitialAd.show();
        }

        // Once loading completes, the listener shows the ad if it reports loaded; a failed load is
        // ignored and nothing is shown.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }

            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // super.onBackPressed finishes this activity. The new MainActivityNew is started with
            // NEW_TASK and CLEAR_TASK, so the activities in the existing task are removed and it
            // becomes the root of a fresh task.
            super.onBackPressed();
            Intent intent = new Intent(this, MainActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer. syncState then sets the icon to match
        // whether the drawer is currently open.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The initial content is the same fragment the mycreation item shows, but no interstitial
        // is requested here.
        MainTabFragment fragment = new MainTabFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();

        // Connectivity is checked only once, at creation. When offline, the container is hidden
        // and no ad view is created; a later reconnection does not bring the banner back.
        if (isOnline()) {

            AdView mAdView = new AdView(DrawerActivity.this);
            // SMART_BANNER sizes the banner to the screen width.
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.banner_google));
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
            adContainer.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            RelativeLayout adContainer1 = (RelativeLayout) findViewById(R.id.adView);
            adContainer1.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item falls through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

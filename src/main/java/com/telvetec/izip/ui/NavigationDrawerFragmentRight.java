/*
 * Right-edge navigation drawer fragment whose ListView forwards taps to the host activity. The
 * host must implement NavigationDrawerCallbacks, which onAttach enforces, and must call setUp
 * after its layout exists to supply the DrawerLayout and drawer view. Until setUp runs,
 * isDrawerOpen returns false and selectItem skips closing the drawer. A tap marks the row checked,
 * closes the drawer and then reports the position. refreshList only notifies the existing adapter,
 * so it needs onCreateView to have run first.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import adapter.DrawerAdapter;

import res.R;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragmentRight extends Fragment{

    /**
     * Cleared in onDetach, after which selectItem no longer reports selections.
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Set only by setUp; null until then, which the null checks in selectItem, onCreateOptionsMenu
     * and isDrawerOpen allow for.
     */
    private DrawerLayout drawerLayout;
    private ListView listView;
    private View drawerView;

    public NavigationDrawerFragmentRight() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated ListView is the fragment's whole view and is not attached to the container
        // here.
        listView = (ListView) inflater.inflate(R.layout.right_settings_drawer, container, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // The adapter starts with an empty ArrayList, which refreshList notifies.
        DrawerAdapter drawerAdapter = new DrawerAdapter(getActivity() , new ArrayList<>());
        listView.setAdapter(drawerAdapter);

        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the host must implement.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.drawer, menu);
            setupActionBarNavigation();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return  super.onOptionsItemSelected(item);
    }

    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app
     * 'context', rather than just what's in the current screen.
     */
    private void setupActionBarNavigation() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void selectItem(int position) {
        if (listView != null) {
            // The row is checked before the drawer closes and before the callback runs, so the
            // selection stays visible.
            listView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         * @param position
         */
        void onDrawerItemSelected(int position);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // This view is the container found by the host's fragment id; isDrawerOpen and closeDrawer
        // both identify the drawer by it.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    public boolean isDrawerOpen() {
        return (drawerLayout != null) && drawerLayout.isDrawerOpen(drawerView);
    }

    public void refreshList() {
        // Throws if called before onCreateView has set listView.
        DrawerAdapter adapter = (DrawerAdapter)listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

}

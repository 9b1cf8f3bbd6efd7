/*
 * Home screen for both guests and signed-in users. It reads the stored user record and builds a
 * two-tab pager (categories and requests), a navigation drawer and a collapsing app bar. It shows
 * or hides the sign-in, sign-up and logout items depending on whether a user record exists. Each
 * onResume routes any pending notification extras to the matching screen, then reloads the user
 * record. Sign-in and sign-up started here report back through onActivityResult with request codes
 * 3 and 4, and drawer items that open account screens ask a guest to log in first.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.fragment.BottomSheetFragment;
import com.brisalin.client.fragment.CategoryFragment;
import com.brisalin.client.fragment.RequestFragment;
import com.brisalin.client.model.Login;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Dashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private Activity mActivity;
    private ViewPager viewPager;
    private TabLayout tabs;
    private AppBarLayout appBarLayout;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Menu menu, navigationMenu;
    private Login userInfo;

    /**
     * Passed to CategoryFragment so it can switch the pager to the second tab, the Requests page
     * added in setupViewPager; tabs stays null until that setup runs.
     */
    private ChangeListener changeListener = new ChangeListener() {
        @Override
        public void onTabChange() {
            if (tabs != null) {
                Objects.requireNonNull(tabs.getTabAt(1)).select();
            }
        }
    };

    public interface ChangeListener {
        void onTabChange();
    }

    @Override
    protected void onCreate(final Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_dashboard);
        mActivity = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // userInfo stays null for a guest. The menu and drawer visibility checks and the login
        // gate in onNavigationItemSelected all depend on that null.
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info")))
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        viewPager = findViewById(R.id.htab_viewpager);
        appBarLayout = findViewById(R.id.htab_appbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        navigationMenu = navigationView.getMenu();
        setupViewPager(viewPager);

        // The title shows only when the app bar is fully collapsed. scrollRange is read on the
        // first callback and then cached. With a range of 300, an offset of -300 sums to 0 and
        // sets the title. Any other offset blanks it once, because isShow stops repeated blanking
        // until the bar collapses again.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout bar, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = bar.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setTitle(getString(R.string.looking_for));
                    isShow = true;
                } else if (isShow) {
                    toolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
        setLogoutVisibility();
        showDialogFirstTime();
    }

    private void showDialogFirstTime() {
        // The flag is saved as soon as the dialog is shown, whichever button is pressed, so the
        // prompt appears only once.
        if (PreferenceUtil.getBooleanData(mActivity, "IsDialogShown")) return;
        CommonUtils.showDialog(mActivity, getString(R.string.app_name), getString(R.string.register_now), "Register", "Later", (dialogInterface, i) -> {
            if (i == DialogInterface.BUTTON_POSITIVE) startActivity(new Intent(mActivity, SignUpActivity.class));
        });
        PreferenceUtil.saveData(mActivity, "IsDialogShown", true);
    }

    private void setLogoutVisibility() {
        // The logout item is visible only when a user record has been loaded.
        if (navigationMenu != null && navigationMenu.findItem(R.id.nav_logout) != null) {
            if (userInfo == null) {
                navigationMenu.findItem(R.id.nav_logout).setVisible(false);
            } else navigationMenu.findItem(R.id.nav_logout).setVisible(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // handleNotification runs before setAsLoggedIn, so it sees the userInfo from the previous
        // load. A notification received as a guest stays pending until a later resume that has a
        // user loaded.
        handleNotification();
        setAsLoggedIn();
    }

    private void handleNotification() {
        if (userInfo == null) return;
        // Removing "type" afterwards makes each notification open its screen only once across
        // repeated onResume calls. Type "1" and unknown types open nothing but are still cleared.
        if (getIntent().hasExtra("type")) {
            String type = getIntent().getStringExtra("type");
            Intent i = null;
            switch (type) {
                case "1":
                    break;
                case "2":
                    i = new Intent(mActivity, RequestDescription.class);
                    i.putExtra("requestId", getIntent().getStringExtra("requestId"));
                    i.putExtra("type", "open");
                    break;
                case "3":
                    i = new Intent(mActivity, SpecialCities.class);
                    break;
                // Type "5" passes all the rating fields from the notification unchanged to
                // RatingDetail.
                case "5":
                    i = new Intent(mActivity, RatingDetail.class);
                    i.putExtra("from", "dashboard");
                    i.putExtra("requestId", getIntent().getStringExtra("requestId"));
                    i.putExtra("serviceProviderId", getIntent().getStringExtra("serviceProviderId"));
                    i.putExtra("description", getIntent().getStringExtra("description"));
                    i.putExtra("ratingParameters", getIntent().getStringExtra("ratingParameters"));
                    i.putExtra("ratingParameterIds", getIntent().getStringExtra("ratingParameterIds"));
                    i.putExtra("fullName", getIntent().getStringExtra("fullName"));
                    break;
            }
            if (i != null) startActivity(i);
            getIntent().removeExtra("type");
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; only a closed drawer lets the default back
        // handling run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        this.menu = menu;
        // The options menu is created after onCreate, so its sign-in and sign-up items are set
        // here from the user record loaded by then; true means shown, which is the guest case.
        setMenuItemVisibility(userInfo == null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu:
                // For a guest this item does nothing but still consumes the tap.
                if (userInfo != null) {
                    startActivity(new Intent(mActivity, ProfileActivity.class));
                }
                return true;
            case R.id.action_signin:
                Intent i = new Intent(mActivity, LoginActivity.class);
                i.putExtra("from", "dashboard");
                // Request codes 3 and 4 are checked in onActivityResult to refresh the signed-in
                // state.
                startActivityForResult(i, 3);
                return true;
            case R.id.action_signup:
                Intent intent = new Intent(mActivity, SignUpActivity.class);
                intent.putExtra("from", "dashboard");
                startActivityForResult(intent, 4);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only a successful return from sign-in (3) or sign-up (4) reloads the user record.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 4 || requestCode == 3) && resultCode == Activity.RESULT_OK) {
            setAsLoggedIn();
        }
    }

    private void setAsLoggedIn() {
        // Acts only when a record is stored, so it only moves toward the signed-in state; nothing
        // here switches the menu back to guest items.
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info"))) {
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
            setMenuItemVisibility(false);
            setLogoutVisibility();
        }
    }

    private void setMenuItemVisibility(boolean isLogin) {
        // menu is null until onCreateOptionsMenu runs, so earlier calls are skipped and that
        // method applies the state itself.
        if (menu != null) {
            menu.findItem(R.id.action_signin).setVisible(isLogin);
            menu.findItem(R.id.action_signup).setVisible(isLogin);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only the profile, history, specials, rating and notification items set intent, and those
        // are gated behind login below. Web pages, contact, share and logout work for guests.
        Intent intent = null;
        if (id == R.id.nav_profile) {
            intent = new Intent(mActivity, ProfileActivity.class);
        } else if (id == R.id.nav_history) {
            intent = new Intent(mActivity, RequestHistory.class);
        } else if (id == R.id.nav_specials) {
            intent = new Intent(mActivity, SpecialCities.class);
        } else if (id == R.id.nav_rating) {
            intent = new Intent(mActivity, RatingActivity.class);
        } else if (id == R.id.nav_notification) {
            intent = new Intent(mActivity, NotificationsActivity.class);
        } else if (id == R.id.nav_about_us) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://www.servicefinder.example/#clients"));

        } else if (id == R.id.nav_contact_us) {
            BottomSheetFragment dialogFragment = new BottomSheetFragment();
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());

        } else if (id == R.id.nav_share) {
            try {
                String appLink = "https://play.google.com/store/apps/details?id=" + "com.brisalin.client";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "\nHave a look at this great App called Looking 4, it is the handiest tool you will ever own, Service Providers at your finger tips!\n\n" + appLink);
                startActivity(Intent.createChooser(share, "choose one"));
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_privacy_policy) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://www.servicefinder.example/privacy-policy/"));
        } else if (id == R.id.nav_terms) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://www.servicefinder.example/terms-and-conditions/"));
        } else if (id == R.id.nav_logout) {
            CommonUtils.showDialog(mActivity, "Logout", "Are you sure you want to logout?", "Yes", "No", (dialog, which) -> {
                // Only "Yes" logs out.
                if (which == DialogInterface.BUTTON_POSITIVE) CommonUtils.logout(mActivity);
            });
        }
        if (intent != null) {
            if (userInfo == null) {
                // A guest gets a login prompt instead of the screen. It uses request code 3, so a
                // successful login refreshes the menus through onActivityResult, but the chosen
                // screen is not opened afterwards.
                CommonUtils.showDialog(mActivity, "Login Required", getString(R.string.register_required), "Login", "Cancel", (dialogInterface, i) -> {
                    if (i == DialogInterface.BUTTON_POSITIVE)
                        startActivityForResult(new Intent(mActivity, LoginActivity.class).putExtra("from", "request"), 3);
                });
            } else {
                startActivity(intent);
            }
        }
        // The drawer closes after any item, including items that only show a dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new CategoryFragment(changeListener), "Category");
        adapter.addFrag(new RequestFragment(), "Requests");
        viewPager.setAdapter(adapter);
        tabs = findViewById(R.id.htab_tabs);
        tabs.setupWithViewPager(viewPager);
    }

    private ViewPagerAdapter adapter;

    /**
     * Keeps fragments and titles in two parallel lists that addFrag appends to together, so one
     * position indexes the same page in both. The order of addFrag calls sets the tab order.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return this.mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}

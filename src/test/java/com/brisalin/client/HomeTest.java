/*
 * Checks the Dashboard's shell: the tabs, the options menu and drawer items that depend on whether
 * user_info is stored, the one-time register prompt, logout, and the redirect of screens that need
 * a user. It also covers notification extras, web links, sharing, the contact sheet and starting
 * offline. Each test builds activities through AppTest's start and inspects queued intents with
 * nextStarted, because Robolectric records started activities instead of running them.
 */
package com.brisalin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.activity.Dashboard;
import com.brisalin.client.activity.ProfileActivity;
import com.brisalin.client.activity.RatingDetail;
import com.brisalin.client.activity.RequestDescription;
import com.brisalin.client.activity.RequestHistory;
import com.brisalin.client.activity.SpecialCities;
import com.brisalin.client.fragment.BottomSheetFragment;
import com.brisalin.client.util.PreferenceUtil;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Jobs 1 and 19 to 23: the Dashboard, its drawer and its start. */
public class HomeTest extends AppTest {

    /**
     * The drawer items live in the NavigationView's own menu, separate from the options menu.
     */
    private static Menu drawer(Dashboard dashboard) {
        return ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void guestGetsTabsRegisterPromptOnceAndSignInItems() {
        // With no stored user, the first start shows the register_now alert, offers sign-in and
        // sign-up, and hides logout.
        Dashboard dashboard = start(Dashboard.class);
        TabLayout tabs = dashboard.findViewById(R.id.htab_tabs);
        assertEquals("Category", tabs.getTabAt(0).getText());
        assertEquals("Requests", tabs.getTabAt(1).getText());
        assertEquals(dashboard.getString(R.string.register_now),
                ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        Menu menu = shadowOf(dashboard).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_signin).isVisible());
        assertTrue(menu.findItem(R.id.action_signup).isVisible());
        assertFalse(drawer(dashboard).findItem(R.id.nav_logout).isVisible());

        // ShadowDialog.reset drops earlier dialogs, so a null alert on the second start proves the
        // prompt is remembered between starts.
        ShadowDialog.reset();
        start(Dashboard.class);
        assertNull(alert());
    }

    @Test
    public void signedInUserGetsLogoutAndNoSignIn() {
        signIn();
        Dashboard dashboard = start(Dashboard.class);
        assertTrue(drawer(dashboard).findItem(R.id.nav_logout).isVisible());
        assertFalse(shadowOf(dashboard).getOptionsMenu().findItem(R.id.action_signin).isVisible());
    }

    @Test
    public void logoutClearsTheUserAndRestartsAsGuest() {
        signIn();
        Dashboard dashboard = start(Dashboard.class);
        // performIdentifierAction runs the item's handler as a tap would, and logout then asks for
        // confirmation.
        drawer(dashboard).performIdentifierAction(R.id.nav_logout, 0);
        confirm("Logout");
        Context app = RuntimeEnvironment.getApplication();
        // Logout empties user_info but keeps IsDialogShown true.
        assertEquals("", PreferenceUtil.getStringData(app, "user_info"));
        assertTrue(PreferenceUtil.getBooleanData(app, "IsDialogShown"));
        Intent next = nextStarted();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // The restart clears the task, and the old Dashboard finishes, so the guest Dashboard
        // starts alone.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(dashboard.isFinishing());
        assertFalse(drawer(start(Dashboard.class, next)).findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void screensThatNeedAUserLogOutWithoutOne() {
        for (Class<? extends Activity> screen : Arrays.asList(ProfileActivity.class, RequestDescription.class, RequestHistory.class)) {
            // Every screen gets the extras any of them might read, so only the missing user
            // decides the outcome: the screen finishes and starts Dashboard.
            Activity activity = start(screen, "requestId", "7", "type", "open");
            assertTrue(activity.isFinishing());
            assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
            // A call that the screen sent anyway would come back to the missing user.
            waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void notificationExtrasOpenTheirScreenOnce() {
        signIn();
        // Each type value maps to a screen: 2 to RequestDescription, 3 to SpecialCities and 5 to
        // RatingDetail. requestId is checked for every type except 3.
        String[][] cases = {{"2", RequestDescription.class.getName()}, {"3", SpecialCities.class.getName()},
                {"5", RatingDetail.class.getName()}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class)
                    .putExtra("type", c[0]).putExtra("requestId", "7").putExtra("fullName", "Aqua Plumbing");
            ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class, intent).setup();
            Intent next = nextStarted();
            assertEquals(c[1], next.getComponent().getClassName());
            if (!c[0].equals("3")) assertEquals("7", next.getStringExtra("requestId"));
            // Pausing and resuming must not queue the screen again, so each notification opens its
            // screen only once per start.
            controller.pause().resume();
            assertNull(nextStarted());
        }
    }

    @Test
    public void webPagesAndShare() {
        Dashboard dashboard = start(Dashboard.class);
        // The three pages open, in this order, as ACTION_VIEW intents for these fixed URLs.
        int[] pages = {R.id.nav_about_us, R.id.nav_privacy_policy, R.id.nav_terms};
        String[] urls = {"http://www.servicefinder.example/#clients", "http://www.servicefinder.example/privacy-policy/",
                "http://www.servicefinder.example/terms-and-conditions/"};
        for (int i = 0; i < pages.length; i++) {
            drawer(dashboard).performIdentifierAction(pages[i], 0);
            Intent next = nextStarted();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(urls[i], next.getDataString());
        }
        drawer(dashboard).performIdentifierAction(R.id.nav_share, 0);
        // Share is wrapped in a chooser, so the send intent sits inside it as EXTRA_INTENT. Its
        // text links by details?id= to the app's package.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Looking 4", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.brisalin.client"));
    }

    @Test
    public void contactUsSheetOffersWhatsappDialAndEmail() {
        Dashboard dashboard = start(Dashboard.class);
        int[] rows = {R.id.row_whatsapp, R.id.row_call, R.id.row_email};
        String[] actions = {Intent.ACTION_CHOOSER, Intent.ACTION_DIAL, Intent.ACTION_SENDTO};
        for (int i = 0; i < rows.length; i++) {
            drawer(dashboard).performIdentifierAction(R.id.nav_contact_us, 0);
            idle(10);
            // The sheet is found among the Dashboard's fragments by type, and each pass opens it
            // again before tapping the next row.
            BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) dashboard.getSupportFragmentManager().getFragments()
                    .stream().filter(f -> f instanceof BottomSheetFragment).findFirst().get();
            sheet.getDialog().findViewById(rows[i]).performClick();
            idle(10);
            // In order, the rows start a chooser, the dialer and a sendto intent.
            assertEquals(actions[i], nextStarted().getAction());
        }
    }

    @Test
    public void offlineShowsNoInternetAndSendsNothing() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state, and the Dashboard answers it with the No
        // Internet alert.
        shadowOf(manager).setActiveNetworkInfo(null);
        Dashboard dashboard = start(Dashboard.class);
        assertEquals("No Internet", ((TextView) alert().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Idling for a second in total gives any call time to return, and an empty category list
        // shows that nothing was loaded.
        for (int i = 0; i < 20; i++) idle(50);
        assertEquals(0, ((RecyclerView) dashboard.findViewById(R.id.recylcerCat)).getAdapter().getItemCount());
    }
}

/*
 * Exercises the request flow from the Category tab through the form, the Requests tab, a request's
 * detail, its replies and the history. Each test starts activities itself and follows the intents
 * that clicks start. Results that a finished screen would return are fed to the Dashboard with
 * receiveResult, so its reaction to RESULT_OK can be checked. Server state is read directly
 * through requests and api to confirm what a submit, close or accept changed.
 */
package com.brisalin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brisalin.client.activity.Dashboard;
import com.brisalin.client.activity.LoginActivity;
import com.brisalin.client.activity.RepliesReceived;
import com.brisalin.client.activity.RequestDescription;
import com.brisalin.client.activity.RequestHistory;
import com.brisalin.client.activity.RequestSubmission;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Jobs 3 to 7: sending a request, the open ones, a request's detail, its replies, the history. */
public class RequestTest extends AppTest {

    /** Opens the request form the way the Category tab does, for the category at this position. */
    private static RequestSubmission form(Dashboard dashboard, int position) {
        // Waits for four categories, clicks the one at the given position and starts the form from
        // the very intent that click produced, so the extras the Dashboard set reach the form.
        row(list(dashboard, R.id.recylcerCat, 4), position).performClick();
        return start(RequestSubmission.class, nextStarted());
    }

    private static void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeView);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection; if the library renames it, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is switched on first, as a real pull would do, so a test can later check
        // that the app's handler turned it off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static JsonArray requests(String api) throws Exception {
        // Every request query uses client id 1, the id MoreTest's call-me check expects for the
        // signed-in client; the server lists only requests whose client_id and status both match.
        return api(api + "&client_id=1").getAsJsonObject("requests").getAsJsonArray("request");
    }

    @Test
    public void guestIsAskedToLogInBeforeSubmitting() {
        // There is no signIn here, so the submit must raise the login dialog instead of sending
        // the form.
        RequestSubmission form = form(start(Dashboard.class), 2);
        click(form, R.id.btnSubmit);
        confirm("Login Required");
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told through the from extra that it was opened from the request
        // form.
        assertEquals("request", login.getStringExtra("from"));
    }

    @Test
    public void descriptionMustBeGivenWithoutDigitsAndWithACity() {
        signIn();
        RequestSubmission form = form(start(Dashboard.class), 2);
        // The checks fire in a fixed order: an empty description is refused first, then one with a
        // digit, "Paint 2 rooms", and only a clean description reaches the missing-city check.
        click(form, R.id.btnSubmit);
        waitForSnackbar(form, form.getString(R.string.err_empty_description));
        type(form, R.id.edtRequestDes, "Paint 2 rooms");
        click(form, R.id.btnSubmit);
        waitForSnackbar(form, form.getString(R.string.err_invalid_description));
        type(form, R.id.edtRequestDes, "Paint the lounge");
        click(form, R.id.btnSubmit);
        waitForSnackbar(form, form.getString(R.string.err_empty_cities));
    }

    @Test
    public void submitSendsTheFormWithPhotosThenTheRequestsTabShows() throws Exception {
        signIn();
        Dashboard dashboard = start(Dashboard.class);
        row(list(dashboard, R.id.recylcerCat, 4), 2).performClick();
        Intent started = nextStarted();
        RequestSubmission form = start(RequestSubmission.class, started);
        type(form, R.id.edtRequestDes, "Paint the lounge");

        // Tapping the city field opens a dialog of cities; row 1, Johannesburg, is picked and
        // confirmed, and idle lets the dialog close and the field update before it is read.
        click(form, R.id.edtCity);
        AlertDialog cities = alert();
        RecyclerView cityList = cities.findViewById(R.id.recyclerCity);
        waitUntil(() -> row(cityList, 1) != null);
        row(cityList, 1).performClick();
        cities.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("Johannesburg", text(form.getWindow().getDecorView(), R.id.edtCity));

        // Camera and storage are granted first, so the add-photo click goes straight to the source
        // chooser, whose item 0 starts the image-capture intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form, R.id.llAddPhoto);
        alert().getListView().performItemClick(null, 0, 0);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result is faked: an 8 by 8 bitmap goes in the data extra, where the
        // image-capture intent returns its thumbnail, and exactly one photo row must then appear.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        list(form, R.id.recyclerPhoto, 1);

        click(form, R.id.btnSubmit);
        // On success the form finishes with RESULT_OK, and the server, which inserts each match at
        // index 0, lists this newest request first.
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject sent = requests("get_open_requests_client").get(0).getAsJsonObject();
        assertEquals("Paint the lounge", sent.get("description").getAsString());
        assertEquals("Painting", sent.get("category_name").getAsString());
        // The server joins the cities[] values with commas, so one chosen city comes back as just
        // its id, 2, and img_name holds one generated file name per uploaded image.
        assertEquals("2", sent.get("cities").getAsString());
        assertEquals(1, sent.get("img_name").getAsString().split(",").length);

        // Returning RESULT_OK to the Dashboard for the form's intent must switch to tab 1,
        // Requests, and list the new request there.
        shadowOf(dashboard).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(1, ((TabLayout) dashboard.findViewById(R.id.htab_tabs)).getSelectedTabPosition());
        list(dashboard, R.id.recylcerReq, 1);
    }

    @Test
    public void requestsTabShowsReplyCountsRefreshesAndOpensDetailOrReplies() throws Exception {
        signIn();
        String nine = createRequest("Fix the geyser", 0);
        // Nine replies are added by provider 1; the server counts a request's replies and the row
        // must show that count as 9.
        for (int i = 0; i < 9; i++) server.addReply(nine, "1", "R 500");
        Dashboard dashboard = start(Dashboard.class);
        ((TabLayout) dashboard.findViewById(R.id.htab_tabs)).getTabAt(1).select();
        RecyclerView requests = list(dashboard, R.id.recylcerReq, 1);
        assertEquals("9", text(row(requests, 0), R.id.txtCount));
        assertEquals("Fix the geyser", text(row(requests, 0), R.id.txtDesc));

        String ten = createRequest("Mow the lawn", 0);
        // Ten replies take this request past nine, shown as 9+. The server lists newest first, so
        // after the refresh this request is row 0 and the geyser request moves to row 1.
        for (int i = 0; i < 10; i++) server.addReply(ten, "2", "R 300");
        pullToRefresh(dashboard);
        list(dashboard, R.id.recylcerReq, 2);
        assertEquals("9+", text(row(requests, 0), R.id.txtCount));
        // The handler must have cleared the spinner that pullToRefresh switched on.
        assertFalse(((SwipeRefreshLayout) dashboard.findViewById(R.id.swipeView)).isRefreshing());

        // A click on the row opens the detail, while a click on its inner linearLayout opens the
        // replies, both for the same request and in open mode.
        row(requests, 1).performClick();
        Intent next = nextStarted();
        assertEquals(RequestDescription.class.getName(), next.getComponent().getClassName());
        assertEquals(nine, next.getStringExtra("requestId"));
        row(requests, 1).findViewById(R.id.linearLayout).performClick();
        next = nextStarted();
        assertEquals(RepliesReceived.class.getName(), next.getComponent().getClassName());
        assertEquals("open", next.getStringExtra("type"));
    }

    @Test
    public void requestDetailZoomsPhotosAndClosesTheRequest() throws Exception {
        signIn();
        // The 2 matches the two photo rows the detail must show.
        createRequest("Fix the geyser", 2);
        Dashboard dashboard = start(Dashboard.class);
        RecyclerView requests = list(dashboard, R.id.recylcerReq, 1);
        row(requests, 0).performClick();
        Intent started = nextStarted();
        RequestDescription detail = start(RequestDescription.class, started);
        RecyclerView photos = list(detail, R.id.recyclerPhoto, 2);
        View content = detail.getWindow().getDecorView();
        assertEquals("Plumbing", text(content, R.id.txtCatName));
        assertEquals("Fix the geyser", text(content, R.id.edtRequestDes));
        assertTrue(((CheckBox) detail.findViewById(R.id.chbCallMe)).isChecked());

        View large = detail.findViewById(R.id.imageViewLarge);
        // Tapping a photo shows it enlarged; back then hides the enlarged view instead of leaving,
        // so the activity must not be finishing.
        row(photos, 0).performClick();
        assertEquals(View.VISIBLE, large.getVisibility());
        detail.onBackPressed();
        waitUntil(() -> large.getVisibility() == View.GONE);
        assertFalse(detail.isFinishing());

        // After the confirmation the server marks the request closed, which moves it from the open
        // list to the old one. The Dashboard's reload after RESULT_OK therefore shows no open
        // requests.
        click(detail, R.id.btnClose);
        confirm("Close Request");
        waitUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, requests("get_old_requests_client").size());
        shadowOf(dashboard).receiveResult(started, Activity.RESULT_OK, null);
        list(dashboard, R.id.recylcerReq, 0);
    }

    @Test
    public void acceptingAReplyClosesTheRequestAndNamesTheProvider() throws Exception {
        signIn();
        String id = repliedRequest();
        // The request has two replies; row 1 is provider 2 with R 450 and a 3.5 rating, the
        // provider's stored average that the server adds to each reply.
        RepliesReceived replies = start(RepliesReceived.class, "requestId", id, "type", "open");
        RecyclerView list = list(replies, R.id.recyclerReplies, 2);
        assertEquals("Service Provider 2", text(row(list, 1), R.id.txtSPName));
        assertEquals("R 450", text(row(list, 1), R.id.txtEstimate));
        assertEquals(3.5f, ((RatingBar) row(list, 1).findViewById(R.id.ratingSP)).getRating(), 0.01);

        // Accepting needs a confirmation. The server then marks the reply accepted, closes the
        // request and queues a rating for provider 2. After the list reloads, row 1 shows the
        // accepted provider's real name, while row 0 keeps its numbered label.
        row(list, 1).performClick();
        confirm("Accept Reply");
        waitUntil(() -> row(list, 1) != null && "Bright Sparks Electric".equals(text(row(list, 1), R.id.txtSPName)));
        assertEquals("Service Provider 1", text(row(list, 0), R.id.txtSPName));
        assertEquals(Activity.RESULT_OK, shadowOf(replies).getResultCode());
        assertEquals(1, requests("get_old_requests_client").size());
        // The queued rating names the accepted provider's id, 2.
        JsonObject toRate = api("get_notifications_client_ratings&client_id=1").getAsJsonObject("ratings")
                .getAsJsonArray("rating").get(0).getAsJsonObject();
        assertEquals("2", toRate.get("service_provider_id").getAsString());
    }

    @Test
    public void historyListsClosedRequestsAndOpensThemReadOnly() throws Exception {
        signIn();
        // One accepted, and so closed, request leaves exactly one row in the history.
        acceptedRequest();
        RequestHistory history = start(RequestHistory.class);
        RecyclerView list = list(history, R.id.recyclerRequestHistory, 1);

        row(list, 0).performClick();
        RequestDescription detail = start(RequestDescription.class, nextStarted());
        waitUntil(() -> "Fix the geyser".equals(text(detail.getWindow().getDecorView(), R.id.edtRequestDes)));
        // Opened from the history, where the request is already closed, the detail hides the close
        // button.
        assertEquals(View.GONE, detail.findViewById(R.id.btnClose).getVisibility());

        row(list, 0).findViewById(R.id.linearLayout).performClick();
        Intent next = nextStarted();
        // The replies screen gets mode old here, against open from the Requests tab.
        assertEquals("old", next.getStringExtra("type"));
        RepliesReceived replies = start(RepliesReceived.class, next);
        RecyclerView replyList = list(replies, R.id.recyclerReplies, 1);
        assertEquals("Aqua Plumbing", text(row(replyList, 0), R.id.txtSPName));
        // In old mode, tapping a reply must not raise the accept dialog; the server would refuse
        // such an accept anyway, because the request is no longer open.
        row(replyList, 0).performClick();
        idle(10);
        assertNull(alert());
    }
}

/*
 * Drives the notification, rating and specials screens against the in-process server. Each test
 * signs in, seeds data through AppTest helpers and starts an activity. It then waits for the
 * activity's RecyclerView to fill, checks the rows and follows a click by reading the intent it
 * started. The rating test also reads the server back through api to see the provider's updated
 * average. The specials test checks what the server recorded for a call-me.
 */
package com.brisalin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.activity.NotificationsActivity;
import com.brisalin.client.activity.RatingActivity;
import com.brisalin.client.activity.RatingDetail;
import com.brisalin.client.activity.RequestDescription;
import com.brisalin.client.activity.SpecialCities;
import com.brisalin.client.activity.SpecialsActivity;
import com.brisalin.client.activity.SpecialsDetails;

import org.junit.Test;

import java.util.Map;

/** Jobs 15 to 17: notifications, ratings and specials. */
public class MoreTest extends AppTest {

    @Test
    public void notificationsShowNewestFirstAndOpenTheRequest() throws Exception {
        signIn();
        String id = repliedRequest();
        NotificationsActivity screen = start(NotificationsActivity.class);
        RecyclerView list = list(screen, R.id.recyclerNotification, 2);
        // The R 450 reply was added after the R 500 one, and the server returns a client's
        // notifications in reverse of the order they were stored, so the later reply is row 0.
        assertTrue(text(row(list, 0), R.id.txtDesc).endsWith("R 450"));
        assertTrue(text(row(list, 1), R.id.txtDesc).endsWith("R 500"));
        assertEquals("Service Provider 1", text(row(list, 0), R.id.txtSPName));
        // The server stamps created_at as date plus time, but the row must show only the label and
        // a four-two-two digit date, with the time dropped.
        assertTrue(text(row(list, 0), R.id.txtDate).matches("Date: \\d{4}-\\d\\d-\\d\\d"));

        row(list, 0).performClick();
        Intent next = nextStarted();
        // The row hands over the request id and the mode open, the same pair the Requests tab
        // passes in RequestTest.
        assertEquals(RequestDescription.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("requestId"));
        assertEquals("open", next.getStringExtra("type"));
    }

    @Test
    public void ratingNeedsBothStarsThenShowsThemReadOnly() throws Exception {
        signIn();
        String id = acceptedRequest();
        RatingActivity ratings = start(RatingActivity.class);
        RecyclerView list = list(ratings, R.id.recyclerRating, 1);
        assertEquals("Aqua Plumbing", text(row(list, 0), R.id.txtSPName));
        assertEquals("Fix the geyser", text(row(list, 0), R.id.txtRequestTitle));

        row(list, 0).performClick();
        RatingDetail detail = start(RatingDetail.class, nextStarted());
        View content = detail.getWindow().getDecorView();
        assertEquals("Quality", text(content, R.id.txtRatingName1));
        assertEquals("Punctuality", text(content, R.id.txtRatingName2));
        ((RatingBar) detail.findViewById(R.id.rating1)).setRating(5);
        click(detail, R.id.btnSubmit);
        waitForSnackbar(detail, detail.getString(R.string.err_empty_rating));
        ((RatingBar) detail.findViewById(R.id.rating2)).setRating(4);
        click(detail, R.id.btnSubmit);
        // With both bars set, the server stores the stars as 5,4, marks the rating done and folds
        // their mean, 4.5, into the provider's stored average and count.
        waitForSnackbar(detail, "Thank you for your rating");
        assertEquals(View.GONE, detail.findViewById(R.id.btnSubmit).getVisibility());
        // The reply list reports the provider's average after that update, rounded by the server
        // to one decimal, so the expected 4.2 also depends on the seeded starting average and
        // count.
        assertEquals("4.2", api("get_replies&request_id=" + id).getAsJsonObject("replies").getAsJsonArray("reply")
                .get(0).getAsJsonObject().get("average_rating").getAsString());

        // A fresh list and detail must show the saved stars again, read back from the server, with
        // the bars as indicators only and the submit button hidden.
        RatingActivity again = start(RatingActivity.class);
        row(list(again, R.id.recyclerRating, 1), 0).performClick();
        RatingDetail rated = start(RatingDetail.class, nextStarted());
        RatingBar second = rated.findViewById(R.id.rating2);
        assertEquals(5f, ((RatingBar) rated.findViewById(R.id.rating1)).getRating(), 0.01);
        assertEquals(4f, second.getRating(), 0.01);
        assertTrue(second.isIndicator());
        assertEquals(View.GONE, rated.findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void specialsByCityOpenTheirDetailsAndRecordCallMe() {
        signIn();
        SpecialCities cities = start(SpecialCities.class);
        // Three cities are expected; the first, Cape Town, carries id 1, which the specials screen
        // receives as cityId.
        RecyclerView cityList = list(cities, R.id.recyclerCities, 3);
        assertEquals("Cape Town", text(row(cityList, 0), R.id.txtCity));
        row(cityList, 0).performClick();
        Intent next = nextStarted();
        assertEquals(SpecialsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("cityId"));

        SpecialsActivity specials = start(SpecialsActivity.class, next);
        RecyclerView list = list(specials, R.id.recyclerSpecial, 2);
        // Row 1 is the second of the city's two specials, the one whose id, 2, the call-me record
        // later names.
        assertEquals("Interior painting", text(row(list, 1), R.id.txtItemSpecialTitle));
        row(list, 1).performClick();
        next = nextStarted();
        assertEquals(SpecialsDetails.class.getName(), next.getComponent().getClassName());

        SpecialsDetails details = start(SpecialsDetails.class, next);
        View content = details.getWindow().getDecorView();
        // The title is polled rather than asserted at once, so the amount and description checks
        // run only after the screen has been filled.
        waitUntil(() -> "Interior painting".equals(text(content, R.id.txtItemSpecialTitle)));
        assertEquals("R 1200", text(content, R.id.txtItemSpecialAmount));
        assertEquals("One room painted, paint included.", text(content, R.id.txtDesc));
        click(details, R.id.btnCallMe);
        waitForSnackbar(details, "The service provider will call you soon");
        // The server takes special_id from the id parameter but client_id from the user_id request
        // header, so the 1 checks that the app sends that header for the signed-in client.
        Map<String, Object> callMe = server.callMeRequests().get(0);
        assertEquals("2", callMe.get("special_id"));
        assertEquals("1", callMe.get("client_id"));
    }
}

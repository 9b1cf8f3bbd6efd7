package com.brisalin.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.api.ApiClient;
import com.brisalin.client.util.PreferenceUtil;
import com.brisalin.server.ApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs each test as a fresh app start against a fresh server stand-in, reached through the proxy
 * settings as the app's fixed host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String USER = "{\"id\":\"1\",\"full_name\":\"Thandi Mokoena\",\"email\":\"thandi@mail.example\","
            + "\"cell_number\":\"0821234567\",\"city_id\":\"1\",\"city_name\":\"Cape Town\"}";
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // ApiClient keeps its Retrofit, bound to the first activity's application, for the app's life.
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        // So does Material's SnackbarManager, which would wait on a snackbar of the last test.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // A device has an ANDROID_ID; Robolectric's has none until it is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e8d1b7046");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected static void signIn() {
        PreferenceUtil.saveData(RuntimeEnvironment.getApplication(), "user_info", USER);
    }

    protected static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return start(type, intent);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper and the network run until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(50);
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits for the snackbar, then until it times out and goes: SnackbarManager holds a snackbar
     * that waits for another to leave only weakly, so a garbage collection may drop it.
     */
    protected static void waitForSnackbar(Activity activity, String text) {
        int id = com.google.android.material.R.id.snackbar_text;
        waitUntil(() -> {
            TextView view = activity.findViewById(id);
            return view != null && text.equals(view.getText().toString());
        });
        waitUntil(() -> activity.findViewById(id) == null);
    }

    protected static RecyclerView list(Activity activity, int id, int size) {
        RecyclerView recycler = activity.findViewById(id);
        waitUntil(() -> recycler.getAdapter().getItemCount() == size && recycler.getChildCount() == size);
        return recycler;
    }

    /** The row's view, or null while it is not laid out. */
    protected static View row(RecyclerView recycler, int position) {
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The last AlertDialog shown, or null. */
    protected static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        return null;
    }

    protected static void answer(String title, int button) {
        waitUntil(() -> alert() != null && alert().isShowing());
        AlertDialog dialog = alert();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        idle(10);
    }

    protected static void confirm(String title) {
        answer(title, DialogInterface.BUTTON_POSITIVE);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Calls the server stand-in's API directly, as the other side of the app would. */
    protected static JsonObject api(String query) throws IOException {
        return call(new Request.Builder().url("http://api.client-portal.example/request.php?api=" + query).build());
    }

    /** A request of the signed-in user in Plumbing / Leaking pipes with the given photos; returns its id. */
    protected static String createRequest(String description, int photos) throws IOException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("client_id", "1").addFormDataPart("category_id", "1")
                .addFormDataPart("sub_category_id", "11").addFormDataPart("description", description)
                .addFormDataPart("call_me", "1").addFormDataPart("cities[]", "1");
        for (int i = 0; i < photos; i++)
            form.addFormDataPart("images[]", "temp" + i, RequestBody.create(new byte[]{1, 2, (byte) i}, MediaType.parse("image/*")));
        call(new Request.Builder().url("http://api.client-portal.example/request.php?api=create_request").post(form.build()).build());
        return api("get_open_requests_client&client_id=1").getAsJsonObject("requests")
                .getAsJsonArray("request").get(0).getAsJsonObject().get("id").getAsString();
    }

    /** A request with replies from provider 1 (R 500), then provider 2 (R 450); returns its id. */
    protected String repliedRequest() throws IOException {
        String id = createRequest("Fix the geyser", 0);
        server.addReply(id, "1", "R 500");
        server.addReply(id, "2", "R 450");
        return id;
    }

    /** A request whose reply from provider 1 (Aqua Plumbing) the user accepted; returns its id. */
    protected String acceptedRequest() throws IOException {
        String id = createRequest("Fix the geyser", 0);
        String reply = server.addReply(id, "1", "R 500");
        api("accept_reply&request_id=" + id + "&reply_id=" + reply + "&service_provider_id=1");
        return id;
    }

    private static JsonObject call(Request request) throws IOException {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}

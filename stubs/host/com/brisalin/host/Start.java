/*
 * The start: plays the host's part, as Android would, in Robolectric. It starts the server
 * stand-in, points the app's fixed host at it through the JVM's proxy settings, launches the
 * launcher activity (Dashboard), idles until the categories arrive and prints what the screen
 * shows. Run with: mvn -B -q test-compile exec:exec@start
 */
package com.brisalin.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.brisalin.client.activity.Dashboard;
import com.brisalin.server.ApiServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

public class Start {

    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void launch() throws InterruptedException {
            Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
            RecyclerView categories = dashboard.findViewById(R.id.recylcerCat);
            for (int i = 0; i < 200 && categories.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            System.out.println("Toolbar title: '" + ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle() + "'");
            TabLayout tabs = dashboard.findViewById(R.id.htab_tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("Tab: " + tabs.getTabAt(i).getText());
            for (int i = 0; i < categories.getChildCount(); i++)
                System.out.println("Category: " + ((TextView) categories.getChildAt(i).findViewById(R.id.txtCatName)).getText());
        }
    }
}

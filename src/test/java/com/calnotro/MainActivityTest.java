package com.calnotro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.chat.ChatActivity;
import com.calnotro.helpers.Application;
import com.calnotro.helpers.ConnectionHelper;
import com.calnotro.helpers.DataStore;
import com.calnotro.helpers.Utils;
import com.calnotro.listener.RegisterListener;
import com.calnotro.main.MainActivity;
import com.calnotro.splash.SplashActivity;
import com.dailymotion.websdk.DMWebVideoView;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context app;
    private Resources res;

    @Before
    public void setUp() {
        app = Host.start();
        res = app.getResources();
    }

    @Test
    public void startSubscribesRegisteredUserAndOpensMainWhenUnlocked() throws Exception {
        final boolean[] ok = {false};
        ConnectionHelper.register(app, new RegisterListener() {
            public void registerSuccess() { ok[0] = true; }
            public void registerError(String message) { }
        });
        Host.waitFor(() -> ok[0]);
        DataStore.set(app, "registered", true);
        String device = Application.getDevice(app);
        assertNull(Backend.users.get(device).get("receiver"));
        assertTrue(res.getInteger(R.integer.lock_time) + res.getInteger(R.integer.unlock_time) < Utils.utcTime());
        assertFalse(Application.isLocked(app));

        long start = System.currentTimeMillis();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.locked).getVisibility());
        assertFalse(splash.isFinishing());
        Host.waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - start >= res.getInteger(R.integer.splash_delay));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Host.waitFor(() -> device.equals(Backend.users.get(device).get("receiver")));
    }

    @Test
    public void appVideoLoadsRetriesAndHidesWhenScreening() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        String url = "https://www.dailymotion.com/embed/video/" + app.getString(R.string.app_video);
        try {
            assertEquals(View.GONE, video(launch(new Intent().putExtra("screening", "1"))).getVisibility());
        } finally {
            Utils.SCREENING = false;
        }
        MainActivity a = main();
        assertTrue(shadowOf(video(a)).getLastLoadedUrl().startsWith(url));
        assertEquals(View.GONE, a.findViewById(R.id.retry).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(null);
        a = main();
        View retry = a.findViewById(R.id.retry);
        assertNull(shadowOf(video(a)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, retry.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, retry.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertTrue(shadowOf(video(a)).getLastLoadedUrl().startsWith(url));
        assertEquals(View.VISIBLE, video(a).getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void sectionsShowTheirContentAndTitles() throws Exception {
        MainActivity a = launch(new Intent());
        String[] titles = res.getStringArray(R.array.titles);
        assertEquals(6, ((ViewPager) a.findViewById(R.id.details_pager)).getAdapter().getCount());
        assertEquals(6, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.details_tabs)).getChildAt(0)).getChildCount());
        for (int i = 5; i >= 0; i--) {
            assertEquals(titles[i], page(a, i).getActionBar().getTitle());
        }
        assertTexts(a, new int[] {R.id.lyrics_title, R.id.lyrics_artist, R.id.lyrics_text}, strings(R.array.lyrics_content));
        String[] m = strings(R.array.movie_content);
        page(a, 1);
        assertTexts(a, new int[] {R.id.movie_title, R.id.movie_year, R.id.movie_rating, R.id.movie_duration, R.id.movie_genre,
                R.id.movie_directors, R.id.movie_writers, R.id.movie_cast, R.id.movie_plot},
                m[0], "(" + m[1] + ")", m[2] + "/10", m[3] + " minutes", m[4], m[5], m[6], m[7], m[8]);
        page(a, 2);
        assertEquals(app.getString(R.string.news_content), shadowOf((WebView) a.findViewById(R.id.news)).getLastLoadedUrl());
        page(a, 3);
        ViewGroup pictures = a.findViewById(R.id.picture_container);
        assertEquals(res.getStringArray(R.array.pictures_content).length, pictures.getChildCount());
        for (int i = 0; i < pictures.getChildCount(); i++) {
            assertTrue(pictures.getChildAt(i) instanceof ImageView);
        }
        page(a, 4);
        String[] facts = res.getStringArray(R.array.trivia_content);
        ListView list = a.findViewById(R.id.trivia_list);
        ListAdapter rows = list.getAdapter();
        assertEquals(facts.length, rows.getCount());
        for (int i = 0; i < facts.length; i++) {
            assertEquals(facts[i], ((TextView) rows.getView(i, null, list)).getText().toString());
        }
        page(a, 5);
        assertTexts(a, new int[] {R.id.curiosities_text}, app.getString(R.string.curiosities_content));
    }

    @Test
    public void mainMenuStoreShareRateChat() throws Exception {
        MainActivity a = launch(new Intent());
        shadowOf(a).clickMenuItem(R.id.action_chat);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.register_confirm_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        DataStore.set(a, "registered", true);
        shadowOf(a).clickMenuItem(R.id.action_chat);
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        shadowOf(a).clickMenuItem(R.id.action_store);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("pub:" + app.getString(R.string.publisher_id)));

        shadowOf(a).clickMenuItem(R.id.action_facebook);
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertEquals(FacebookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        DataStore.set(a, "rated", true);
        shadowOf(a).clickMenuItem(R.id.action_rate);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(confirm, rate);
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.rate_ok), rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void backLeavesFullscreenThenNewsHistoryThenRateThenExits() throws Exception {
        MainActivity a = launch(new Intent());
        video(a).fullscreen = true;
        a.onBackPressed();
        assertFalse(video(a).fullscreen);
        assertFalse(a.isFinishing());

        WebView news = page(a, 2).findViewById(R.id.news);
        shadowOf(news).pushEntryToHistory("https://www.example.com/a");
        shadowOf(news).pushEntryToHistory("https://www.example.com/b");
        a.onBackPressed();
        assertEquals("https://www.example.com/a", news.getUrl());
        assertFalse(a.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        page(a, 0).onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertFalse(a.isFinishing());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        MainActivity b = main();
        DataStore.set(b, "rated", true);
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static MainActivity launch(Intent intent) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Host.waitFor(splash::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    private static DMWebVideoView video(Activity a) {
        return a.findViewById(R.id.dmWebVideoView);
    }

    private static Activity page(Activity a, int i) {
        ((ViewPager) a.findViewById(R.id.details_pager)).setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private String[] strings(int id) {
        TypedArray array = res.obtainTypedArray(id);
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        array.recycle();
        return strings;
    }

    private static void assertTexts(Activity a, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) a.findViewById(ids[i])).getText().toString());
        }
    }
}

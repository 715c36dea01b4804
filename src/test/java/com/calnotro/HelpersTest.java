package com.calnotro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotro.chat.ChatActivity;
import com.calnotro.helpers.DataStore;
import com.calnotro.helpers.Notifications;
import com.calnotro.helpers.Rate;
import com.calnotro.helpers.Utils;
import com.calnotro.main.MainActivity;
import com.calnotro.main.YoutubeFragment;
import com.calnotro.server.API;
import com.calnotro.server.Request;
import com.calnotro.server.Response;
import com.calnotro.server.Server;
import com.calnotro.utils.LockTimeUtils;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final List<String> runs = new ArrayList<>();

    private Activity activity(Intent intent) {
        return Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    private AlertDialog rate(Activity a, boolean force) {
        Rate.show(a, force, () -> runs.add("positive"), () -> runs.add("negative"));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(text));
    }

    @Test
    public void rateAsksOnceUnlessForced() {
        Activity a = activity(null);
        AlertDialog d = rate(a, false);
        assertTrue(d.isShowing());
        TextView text = (TextView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        assertEquals(a.getString(R.string.rate_message), text.getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        assertEquals(a.getString(R.string.rate_success), ShadowToast.getTextOfLatestToast());
        assertTrue(DataStore.is(a, "rated"));
        assertEquals(Arrays.asList("positive"), runs);
        assertSame(d, rate(a, false));
        assertEquals(Arrays.asList("positive", "positive"), runs);
        AlertDialog forced = rate(a, true);
        assertNotSame(d, forced);
        assertTrue(forced.isShowing());
    }

    @Test
    public void rateCancelAndBackRunNegative() {
        Activity a = activity(null);
        rate(a, false).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog again = rate(a, false);
        assertTrue(again.isShowing());
        again.onBackPressed();
        idle();
        assertEquals(Arrays.asList("negative", "negative"), runs);
        assertFalse(DataStore.is(a, "rated"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareAndStore() {
        Activity a = activity(null);
        Utils.share(a);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertTrue(share.getExtras().toString().contains("link=https://play.google.com/store/apps/details?id=" + a.getPackageName() + ","));
        assertEquals(a.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        Utils.showStore(a);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:" + a.getString(R.string.publisher_id), store.getDataString());
        assertEquals(a.getString(R.string.open_store_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifications() {
        Application app = RuntimeEnvironment.getApplication();
        Notifications.notify(app, "chat", R.string.app_name, R.string.chat_hint, 3, new Intent(app, ChatActivity.class));
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.chat_hint), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, n.number);
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), stack[1].getComponent().getClassName());
        Notifications.notify(app, "other", R.string.app_name, R.string.chat_hint, 0, new Intent(app, ChatActivity.class).putExtra("id", 2));
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("id")); // another tag keeps its own intent
        Notifications.init(activity(new Intent().putExtra("onesignal_message", "hi")));
        assertTrue(logged("ANALYTICS", "notification clicked"));
    }

    private static class Call extends Request<Object> {
        final List<String> log = new ArrayList<>();
        final boolean register;

        Call(boolean register) {
            super(RuntimeEnvironment.getApplication());
            this.register = register;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Response<Object> create(Context c) {
            API api = Server.get(c);
            String d = com.calnotro.helpers.Application.getDevice(c), t = com.calnotro.helpers.Application.getTrend(c);
            return (Response) (register ? api.usersRegister(d, t, "", "en", "android", "1") : api.usersProfile(d, t));
        }

        @Override
        public void success(Context c, Object data) {
            log.add("success " + (data != null));
        }

        @Override
        public void error(Context c, String message) {
            log.add("error " + message);
        }

        @Override
        public void complete(Context c, Response<Object> r) {
            log.add("complete");
        }

        @Override
        public void failure(Context c, RetrofitError e) {
            log.add("failure " + e.getKind());
        }

        Call send(boolean repeat) throws Exception {
            send("t3", repeat);
            return this;
        }

        Call await() throws Exception {
            Host.waitFor(() -> !log.isEmpty() && log.get(log.size() - 1).matches("complete|failure.*"));
            return this;
        }
    }

    @Test
    public void requestCallbacksAndNewerCancelsOlder() throws Exception {
        Host.start();
        assertEquals(Arrays.asList("error Device not registered", "complete"), new Call(false).send(false).await().log);
        assertEquals(Arrays.asList("success false", "complete"), new Call(true).send(false).await().log);
        Call older = new Call(false).send(false);
        assertEquals(Arrays.asList("success true", "complete"), new Call(false).send(false).await().log);
        assertTrue(older.log.isEmpty());
    }

    @Test
    public void requestFailureToastsOnlyOffline() throws Exception {
        Host.start();
        Backend.stop();
        try {
            assertEquals(Arrays.asList("failure NETWORK"), new Call(true).send(false).await().log);
            assertEquals(0, ShadowToast.shownToastCount());
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            assertEquals(Arrays.asList("failure NETWORK"), new Call(true).send(false).await().log);
            assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            Host.start();
        }
    }

    @Test
    public void repeatingRequestRetriesUntilServerIsBack() throws Exception {
        Host.start();
        Backend.stop();
        try {
            Call c = new Call(true).send(true);
            Host.waitFor(() -> !c.log.isEmpty());
            Host.start();
            Host.waitFor(() -> c.log.contains("complete"));
            assertEquals(Arrays.asList("failure NETWORK", "success false", "complete"), c.log);
        } finally {
            Host.start();
        }
    }

    @Test
    public void youtubeFragment() throws Exception {
        Activity a = activity(null);
        YoutubeFragment f = new YoutubeFragment();
        a.getFragmentManager().beginTransaction().add(f, "yt").commitNow();
        assertTrue(logged("ANALYTICS", "video started"));
        Field field = YoutubeFragment.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        Player player = (Player) field.get(f);
        player.end();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.dismiss();
        player.end();
        assertSame(d, ShadowDialog.getLatestDialog());
        List<String> loaded = new ArrayList<>();
        field.set(f, new Player() {
            @Override
            public void loadVideo(String id) {
                loaded.add(id);
            }
        });
        Field listener = Player.class.getDeclaredField("mStateListener");
        listener.setAccessible(true);
        ((YouTubePlayer.PlayerStateChangeListener) listener.get(player)).onError(YouTubePlayer.ErrorReason.NETWORK_ERROR);
        assertEquals(Arrays.asList(a.getString(R.string.app_video)), loaded);
    }

    @Test
    public void unlockTimeIsSecondsToDate() {
        long expected = LocalDateTime.of(2030, 1, 2, 3, 4).toEpochSecond(ZoneOffset.UTC) - System.currentTimeMillis() / 1000;
        LockTimeUtils.manageUnlockContentTime(2030, 0, 2, 3, 4);
        String prefix = "New unlock time in second = ";
        long logged = ShadowLog.getLogsForTag(LockTimeUtils.class.getName()).stream().filter(l -> l.msg.startsWith(prefix))
                .mapToLong(l -> Long.parseLong(l.msg.substring(prefix.length()))).findFirst().getAsLong();
        assertEquals(expected, logged, 2);
    }
}

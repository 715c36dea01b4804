package com.calnotro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.calnotro.chat.ChatActivity;
import com.calnotro.chat.ProfileActivity;
import com.calnotro.helpers.ConnectionHelper;
import com.calnotro.listener.RegisterListener;
import com.calnotro.main.MainActivity;
import com.calnotro.ui.LoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Application app;
    private String device;
    private Intent started;

    @Before
    public void setUp() {
        app = Host.start();
        device = com.calnotro.helpers.Application.getDevice(app);
        if (!ImageLoader.getInstance().isInited()) // as SplashActivity does at start
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
    }

    @Test
    public void registersFromTheChatMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        confirmChat(main);
        Host.waitFor(() -> started(ChatActivity.class));
        assertTrue(ConnectionHelper.isRegistered(app));
        assertEquals(device, Backend.users.get(device).get("receiver"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registrationErrors() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ROOT); // no language: the server answers success:false
        try {
            confirmChat(main);
            toast(R.string.register_error);
        } finally {
            Locale.setDefault(locale);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        drain(); // no request of main's (announcement) left to retry while the server is down
        Backend.stop();
        try {
            confirmChat(main);
            toast(R.string.register_error);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Host.start();
        }
        assertFalse(ConnectionHelper.isRegistered(app));
        synchronized (Backend.users) { // the server answers only once the dialog is handled
            confirmChat(main);
        }
        for (int i = 0; i < 1500 && !Backend.users.containsKey(device); i++)
            Thread.sleep(10);
        Backend.users.remove(device); // before the app hears of the registration: subscribe gets success:false
        toast(R.string.subscribe_error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(started(ChatActivity.class));
    }

    @Test
    public void chatReceivesAndSendsMessages() throws Exception {
        register();
        String other = UUID.randomUUID().toString(), form = "device=" + other + "&trend=" + BuildConfig.FLAVOR;
        LocalDate born = LocalDate.now(ZoneOffset.UTC).minusYears(36).minusDays(1);
        post("/users/register", form + "&language=en&platform=android&version=1");
        post("/users/update", form + "&name=Ana&genre=female&birthdate=" + born.atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        Host.waitFor(() -> chat.findViewById(R.id.scroller).getVisibility() == View.VISIBLE);
        post("/messages/send", form + "&message=hi" + other);
        View in = message(chat, "hi" + other);
        assertEquals("Ana (F36)", text(in, R.id.user));
        assertEquals(Gravity.START, ((LinearLayout) in).getGravity() & Gravity.START);
        long created = Backend.messages.stream().filter(m -> other.equals(m.get("device"))).mapToLong(m -> (Long) m.get("created")).max().getAsLong();
        assertEquals(new SimpleDateFormat("HH:mm").format(created * 1000), text(in, R.id.created));

        EditText edit = chat.findViewById(R.id.message);
        View send = chat.findViewById(R.id.send);
        assertFalse(send.isEnabled());
        edit.setText("one " + device);
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("", edit.getText().toString());
        View one = message(chat, "one " + device);
        edit.setText("two " + device);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View two = message(chat, "two " + device);
        for (View mine : new View[] {one, two}) {
            assertEquals("Fan", text(mine, R.id.user));
            assertEquals(Gravity.END, ((LinearLayout) mine).getGravity() & Gravity.END);
        }
    }

    @Test
    public void chatRulesErrorsMenuAndUp() throws Exception {
        register();
        ActivityController<ChatActivity> rotated = Robolectric.buildActivity(ChatActivity.class).setup();
        Host.waitFor(() -> rotated.get().findViewById(R.id.scroller).getVisibility() == View.VISIBLE);
        drain(); // its next poll is posted
        rotated.pause().stop().destroy(); // as on rotation: destroyed, not finishing
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        drain();
        assertTrue(ShadowLog.getLogsForTag(ChatActivity.class.getName()).isEmpty()); // polling stopped
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        EditText edit = chat.findViewById(R.id.message);
        View send = chat.findViewById(R.id.send), sending = chat.findViewById(R.id.sending);
        edit.setText("x");
        edit.setText("");
        assertFalse(send.isEnabled());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(View.GONE, sending.getVisibility());
        assertEquals(View.VISIBLE, send.getVisibility());

        Backend.users.remove(device); // the server no longer knows the device: success:false
        edit.setText("lost");
        send.performClick();
        assertEquals(View.VISIBLE, sending.getVisibility());
        toast(R.string.chat_send_error);
        assertEquals(View.GONE, sending.getVisibility());
        assertEquals(View.VISIBLE, send.getVisibility());
        assertTrue(Backend.messages.stream().noneMatch(m -> device.equals(m.get("device"))));

        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_profile));
        assertTrue(started(ProfileActivity.class));
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void profileLoadsEditsAndSaves() throws Exception {
        register();
        ProfileActivity profile = profile();
        EditText name = profile.findViewById(R.id.name);
        assertEquals("Fan", name.getText().toString());
        name.setText("Zoe");
        View male = profile.findViewById(R.id.male), female = profile.findViewById(R.id.female);
        int genre = app.getColor(R.color.genre);
        female.performClick();
        assertEquals(genre, color(female));
        female.performClick();
        assertEquals(0, color(female));
        male.performClick();
        female.performClick();
        assertEquals(genre, color(female));
        assertEquals(0, color(male));
        Switch notify = profile.findViewById(R.id.notify);
        assertTrue(notify.isChecked());
        notify.setChecked(false);
        pick(profile, 1990, 4, 17, DialogInterface.BUTTON_POSITIVE);
        assertEquals("17/05/1990", text(profile, R.id.birthdate));
        profile.findViewById(R.id.save).performClick();
        toast(R.string.profile_updated);

        profile = profile();
        assertEquals("Zoe", text(profile, R.id.name));
        assertEquals("17/05/1990", text(profile, R.id.birthdate));
        assertEquals(genre, color(profile.findViewById(R.id.female)));
        assertFalse(((Switch) profile.findViewById(R.id.notify)).isChecked());
        pick(profile, 0, 0, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(profile, R.id.birthdate));
        profile.findViewById(R.id.save).performClick();
        toast(R.string.profile_updated);
        assertNull(Backend.users.get(device).get("birthdate"));
    }

    @Test
    public void profileErrors() throws Exception {
        register();
        ActivityController<ProfileActivity> rotated = Robolectric.buildActivity(ProfileActivity.class).setup();
        Host.waitFor(() -> rotated.get().findViewById(R.id.profile).getVisibility() == View.VISIBLE);
        rotated.get().findViewById(R.id.birthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rotated.recreate(); // rotated with the date picker open
        Host.waitFor(() -> rotated.get().findViewById(R.id.profile).getVisibility() == View.VISIBLE);
        ProfileActivity profile = rotated.get(); // the rotated screen saves as before
        Backend.users.remove(device); // the server no longer knows the device: success:false
        profile.findViewById(R.id.save).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.loading).getVisibility());
        toast(R.string.profile_error);
        assertEquals(View.GONE, profile.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile).getVisibility());

        ProfileActivity failed = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        drain();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.profile).getVisibility());
    }

    @Test
    public void announcementsOnMainAndChat() throws Exception {
        register(); // marks the server ready
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = main.findViewById(R.id.announcement);
        Host.waitFor(() -> "Sample announcement".equals(text(view, R.id.announcement_title)));
        assertEquals(View.GONE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, view.getVisibility());
        view.findViewById(R.id.announcement_action).performClick();
        assertTrue(started(null));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), started.getData());
        Host.waitFor(() -> promoted(1));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        View inChat = chat.findViewById(R.id.announcement);
        Host.waitFor(() -> inChat.getVisibility() == View.VISIBLE);
        assertEquals("Sample app", text(inChat, R.id.announcement_title));
        inChat.findViewById(R.id.announcement_action).performClick();
        assertTrue(started(null));
        assertEquals(Uri.parse("market://details?id=com.example.app"), started.getData());
        Host.waitFor(() -> promoted(2));
    }

    private void confirmChat(MainActivity main) {
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertTrue(menu.findItem(R.id.action_chat).isVisible());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_chat));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.register_confirm_message), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingView);
    }

    private void register() throws Exception {
        ConnectionHelper.register(app, new RegisterListener() {
            public void registerSuccess() { }

            public void registerError(String message) {
                fail(message);
            }
        });
        Host.waitFor(() -> ConnectionHelper.isRegistered(app));
    }

    private ProfileActivity profile() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Host.waitFor(() -> profile.findViewById(R.id.profile).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static void pick(Activity activity, int year, int month, int day, int button) {
        activity.findViewById(R.id.birthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (year > 0)
            picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View message(ChatActivity chat, String text) throws Exception {
        ViewGroup list = chat.findViewById(R.id.messages);
        View[] found = new View[1];
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the chat's polling
            for (int i = 0; i < list.getChildCount(); i++)
                if (text.equals(text(list.getChildAt(i), R.id.text)))
                    found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.server) + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        assertTrue(new String(connection.getInputStream().readAllBytes(), "UTF-8").contains("\"success\":true"));
    }

    private static void drain() throws Exception { // requests run one at a time: this runs after those sent
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Host.waitFor(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toast(int message) throws Exception {
        Host.waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private boolean started(Class<?> activity) {
        started = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            started = intent;
        return started != null && (activity == null || started.getComponent() != null
                && activity.getName().equals(started.getComponent().getClassName()));
    }

    private boolean promoted(long id) {
        return Backend.promoted.stream().anyMatch(m -> device.equals(m.get("device")) && Long.valueOf(id).equals(m.get("announcement")));
    }

    private static String text(View view, int id) {
        return String.valueOf(((TextView) (id == 0 ? view : view.findViewById(id))).getText());
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id), 0);
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}

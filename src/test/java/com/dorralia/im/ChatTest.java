/*
 * Tests the customer-service chat reached from the mine tab's question screen under Robolectric,
 * against a local Backend. Before each test the IM client is logged out and a fresh user signs in;
 * after it, App.stopBackend closes the screens and the backend. The tests send messages through
 * the conversation fragment's own box and buttons. They push messages in as the service with
 * RongIM.publish, and read the result back from the fragment's list adapter, the history screen,
 * toasts and notifications. The location test also swaps the callback kept in
 * LocationCallbackHolder, to see what the chat hears when the picker is rebuilt.
 */
package com.dorralia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralia.App;
import com.dorralia.R;
import com.dorralia.ZHBApplication;
import com.dorralia.im.chat.LocationCallbackHolder;
import com.dorralia.server.Backend;
import com.dorralia.ui.MainActivity;
import com.dorralia.ui.QuestionConsultationActivity;
import com.dorralia.util.PrefUtil;


import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Customer service from the mine tab's question screen, the chat it opens, its history, server toasts and pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The signed-in user's id. It is the receiver of the service's published messages and the key
     * for the stored rongyun_token.
     */
    private String user;
    private Context app;

    @Before
    public void signIn() {
        App.startBackend();
        // Logging out first means no IM session from an earlier test stays connected into this
        // one.
        RongIM.getInstance().getRongIMClient().logout();
        user = App.signIn("13800000031").getString("user_id");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    @Test
    public void chatWithCustomerServiceTextLocationAndPicture() {
        QuestionConsultationActivity questions = openQuestions();
        App.click(questions.findViewById(R.id.rl_contact_customer));
        ConversationActivity chat = (ConversationActivity) App.next();
        assertEquals("客服", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // The first look at the history starts it afresh.
        App.click(chat.findViewById(R.id.tv_check_his));
        App.next().finish();

        send(chat, "请问怎么续保？");
        // The picker tries GPS first, so this fix is the place it builds its message from.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.23, 121.47));
        App.click(button(chat, "位置"));
        // The picker is built again (the device turned) before the send: the chat hears of the place alone.
        RongIM.LocationProvider.LocationCallback given = LocationCallbackHolder.getInstance().getLastLocationCallback();
        List<String> failures = new ArrayList<>();
        LocationCallbackHolder.getInstance().setLastLocationCallback(new RongIM.LocationProvider.LocationCallback() {
            public void onSuccess(LocationMessage message) {
                given.onSuccess(message);
            }

            public void onFailure(String message) {
                failures.add(message);
            }
        });
        // The picker is rebuilt through its controller. The old instance is not finishing, so it
        // reports no failure, and the new one reads the wrapper back from the holder.
        Activity picker = App.controller(App.next()).recreate().get();
        App.click(picker.findViewById(R.id.location_btn_send));
        assertEquals(List.of(), failures);
        App.click(button(chat, "图片"));
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The gallery's result is given as a content URI. The same URI is checked later as the
        // photo shown from history.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        App.settle();
        List<String> lines = lines(chat);
        // Only the last three rows are compared, with their "sender: " part removed. The place row
        // shows the picker's "lat,lng" poi.
        assertEquals(List.of("请问怎么续保？", "[位置] 31.23,121.47", "[图片]"), sent(lines, 3));

        // A picture opens large; a place opens on its own screen.
        click(chat, lines.size() - 1);
        Activity large = App.next();
        assertTrue(large instanceof ImageScaleAtivity);
        click(chat, lines.size() - 2);
        // The place screen's second visible text begins with the sent coordinates.
        assertTrue(App.texts(App.next()).get(1).startsWith("31.23,121.47"));

        // The history keeps what this user sent.
        App.click(chat.findViewById(R.id.tv_check_his));
        Activity history = App.next();
        ListView rows = history.findViewById(R.id.lv_msg_his);
        assertEquals(3, rows.getAdapter().getCount());
        // rowOnScreen lays the list out so the real row views exist, with their click listeners,
        // before they are read or tapped.
        assertEquals("请问怎么续保？", ((TextView) App.rowOnScreen(rows, 0).findViewById(R.id.tv_message_content_sent)).getText().toString());
        App.click(App.rowOnScreen(rows, 1).findViewById(R.id.iv_location_message_sent));
        assertTrue(App.texts(App.next()).get(1).startsWith("31.23,121.47"));
        App.click(App.rowOnScreen(rows, 2).findViewById(R.id.iv_imgmessage_image_sent));
        assertEquals("content://media/external/images/1",
                App.next().getIntent().getParcelableExtra("photo").toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        App.click(openQuestions().findViewById(R.id.rl_contact_customer));
        ConversationActivity chat = (ConversationActivity) App.next();
        int before = lines(chat).size();
        // An empty text leaves the number of rows unchanged.
        send(chat, "");
        assertEquals(before, lines(chat).size());
    }

    @Test
    public void anOverdueTokenIsRenewedForTheNextTry() {
        // Stores a token the backend treats as overdue. The first tap then shows the overdue toast
        // and opens no chat, but replaces the stored token with the user's rongyun_token. The
        // second tap opens the chat.
        PrefUtil.putString(app, "token", "overdue");
        QuestionConsultationActivity questions = openQuestions();
        App.click(questions.findViewById(R.id.rl_contact_customer));
        assertEquals(app.getString(R.string.error_token_overdue), ShadowToast.getTextOfLatestToast());
        assertNull(App.next());
        assertEquals(Backend.store.find("users", "user_id", user).getString("rongyun_token"), PrefUtil.getString(app, "token"));
        App.click(questions.findViewById(R.id.rl_contact_customer));
        assertTrue(App.next() instanceof ConversationActivity);
    }

    @Test
    public void theServiceAnswersAndSendsToasts() {
        QuestionConsultationActivity questions = openQuestions();
        App.click(questions.findViewById(R.id.rl_contact_customer));
        ConversationActivity chat = (ConversationActivity) App.next();
        String service = ((ZHBApplication) app).serviceId;
        // Published as the service to this user, as an answer would arrive.
        RongIM.getInstance().publish(ConversationType.APP_PUBLIC_SERVICE, service, user, TextMessage.obtain("您好，请讲"));
        // The question screen's dot counts the service's unread answers.
        assertTrue(questions.findViewById(R.id.iv_have_unread_message).isShown());
        App.click(chat.findViewById(R.id.tv_check_his));
        App.next().finish();
        // Calls the conversation fragment's onResume directly so that it reloads its rows after
        // the history screen.
        chat.getSupportFragmentManager().findFragmentById(R.id.conversation).onResume();
        assertTrue(lines(chat).contains("客服: 您好，请讲"));

        // Both the toast and bottom_toast commands show the "message" field of their JSON data as
        // a toast.
        RongIM.getInstance().publish(ConversationType.APP_PUBLIC_SERVICE, service, user,
                new CommandNotificationMessage("toast", "{\"message\":\"您的保单已生效\"}"));
        App.settle();
        assertEquals("您的保单已生效", toastText());
        RongIM.getInstance().publish(ConversationType.APP_PUBLIC_SERVICE, service, user,
                new CommandNotificationMessage("bottom_toast", "{\"message\":\"报价已更新\"}"));
        App.settle();
        assertEquals("报价已更新", toastText());
        // Data that is not {"message": ...} shows nothing.
        RongIM.getInstance().publish(ConversationType.APP_PUBLIC_SERVICE, service, user,
                new CommandNotificationMessage("toast", "报价已更新"));
        App.settle();
        // Data that is not JSON adds no toast, so the count stays at the two already shown.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aPushOpensTheServiceChat() {
        App.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The user has left the app: the chat is not connected.
        RongIM.getInstance().getRongIMClient().logout();
        String service = ((ZHBApplication) app).serviceId;
        RongIM.getInstance().publish(ConversationType.APP_PUBLIC_SERVICE, service, user, TextMessage.obtain("您的问题已处理"));
        Notification push = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification's content intent is the screen a tap on the push would start.
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        // The push's screen hands over to customer service, which connects and opens the chat.
        Activity handOver = App.launch(ConversationActivity.class, open);
        // The screen the push starts finishes at once and starts the chat, which then lists the
        // pushed message.
        assertTrue(handOver.isFinishing());
        ConversationActivity chat = (ConversationActivity) App.next();
        assertTrue(lines(chat).contains("客服: 您的问题已处理"));
    }

    private QuestionConsultationActivity openQuestions() {
        return (QuestionConsultationActivity) App.openFromMineTab(R.id.mine_question_item);
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** Types a text in the chat's box and presses 发送. */
    private static void send(ConversationActivity chat, String text) {
        // The first EditText in the conversation fragment's view is its input box.
        View box = chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        ((EditText) find(box, EditText.class, null)).setText(text);
        App.click(button(chat, "发送"));
    }

    private static Button button(ConversationActivity chat, String title) {
        return (Button) find(chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView(), Button.class, title);
    }

    /**
     * Depth-first search that returns the first view of the type, and, when text is given, with
     * exactly that text. The cast to TextView means a text is only passed together with a TextView
     * type, such as Button.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView messages(ConversationActivity chat) {
        return (ListView) find(chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView(), ListView.class, null);
    }

    /** The chat's rows, each "sender: what was sent". */
    private static List<String> lines(ConversationActivity chat) {
        List<String> lines = new ArrayList<>();
        ListView list = messages(chat);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item's toString gives the "sender: content" line that lines and sent
            // compare.
            lines.add(list.getAdapter().getItem(i).toString());
        }
        return lines;
    }

    /** What the last rows sent, without their senders. */
    private static List<String> sent(List<String> lines, int count) {
        List<String> sent = new ArrayList<>();
        // Takes the last count lines, so count must not exceed the number of rows.
        for (String line : lines.subList(lines.size() - count, lines.size())) {
            // Cuts after the first ": ". For example, "客服: 您好，请讲" becomes "您好，请讲".
            sent.add(line.substring(line.indexOf(": ") + 2));
        }
        return sent;
    }

    private static void click(ConversationActivity chat, int position) {
        ListView list = messages(chat);
        // The row is laid out first so that the list's item click listener receives a real view,
        // as a tap would give it.
        list.performItemClick(App.rowOnScreen(list, position), position, position);
        App.settle();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        // A toast's view is either a TextView itself or holds its text in chapterName, depending
        // on the layout the toast was built with.
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.chapterName);
        return text.getText().toString();
    }
}

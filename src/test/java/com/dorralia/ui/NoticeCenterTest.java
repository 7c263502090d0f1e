/*
 * Drives the notice centre under Robolectric against a backend that is started and signed into
 * before each test and stopped after it, so rows added to Backend.store never outlive one test.
 * Each test seeds notices or messages into the store, opens the centre from the mine tab or opens
 * NoticeDetailActivity directly, clicks rows, and checks the screens and the read marks that
 * NoticeDataManager keeps. The helpers build notice rows in the shape the store holds, resume the
 * screen under a closed one, and read back which drawable a row's read icon was made from.
 */
package com.dorralia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.App;
import com.dorralia.R;
import com.dorralia.model2.MessageType;
import com.dorralia.server.Backend;
import com.dorralia.server.Notices;
import com.dorralia.util.NoticeDataManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notice centre from the mine tab: the operator's notices, the user's messages, read marks, one opened. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCenterTest {
    /**
     * The signed-in user's id from the sign-in reply, used as the recipient of the seeded
     * messages.
     */
    private String user;

    @Before
    public void signIn() {
        App.startBackend();
        // Signing in comes after the backend starts, and its reply supplies the user_id read here.
        user = App.signIn("13800000021").getString("user_id");
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    @Test
    public void readANoticeAndAMessage() {
        // Ten notices, n10 to n19, dated 2024-03-10 to 2024-03-19, so 公告19 is the newest of them.
        for (int i = 10; i < 20; i++) {
            notice("n" + i, "公告" + i, "2024-03-" + i + " 20:00:00", "");
        }
        Notices.message(user, "提现到账", "您的提现已到账。", "");
        Notices.message(user, "认证通过", "您的实名认证已通过。", "");
        // Overwrites one stored message's send_time so that the two messages carry different
        // times, which fixes the row order asserted on the message tab.
        Backend.store.table("messages").get(0).put("send_time", "2024-06-01 10:00:00");
        NoticeCenterActivity center = openCenter();
        // Adapter counts include one footer row, hence every "- 1". The first page's 10 rows are
        // the pinned notice plus 公告19 down to 公告11.
        ListView notices = center.findViewById(R.id.notice_listview);
        // A page of 10: the pinned notice first, then the newest; all unread, so the tab shows its dot.
        assertEquals(10, notices.getAdapter().getCount() - 1);
        // The pinned row's first three texts are its tag, title and time. That notice comes with
        // the backend, not from this test.
        assertEquals(List.of("置顶", "欢迎使用", "2024-01-01 09:00:00"), App.texts(App.rowOnScreen(notices, 0)).subList(0, 3));
        assertEquals("公告19", App.texts(App.rowOnScreen(notices, 1)).get(0));
        assertTrue(center.findViewById(R.id.iv_notice_remind).isShown());
        // The list comes to rest on its footer: the next page, the last two notices.
        notices.setSelection(notices.getCount() - 1);
        // The scroll listener is called by hand with the idle state, as a finished scroll would
        // call it. App.settle then lets the next page's load complete.
        shadowOf(notices).getOnScrollListener().onScrollStateChanged(notices, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        App.settle();
        // 12 = the first page's 10 plus the two notices left over: 公告10 and the other notice the
        // backend starts with.
        assertEquals(12, notices.getAdapter().getCount() - 1);

        // Row 1 is 公告19. Opening it should mark it read.
        App.click(App.rowOnScreen(notices, 1));
        Activity detail = App.next();
        assertTrue(detail instanceof NoticeDetailActivity);
        assertTrue(App.texts(detail).containsAll(List.of("通知", "公告19", "2024-03-19 20:00:00", "内容公告19")));
        // The centre is resumed on the way back, so it redraws the read icons before they are
        // checked.
        back(detail, center);
        assertEquals(R.drawable.notice_center_icon_read, icon(App.rowOnScreen(notices, 1)));
        // The pinned notice was never opened and keeps its unread icon.
        assertEquals(R.drawable.notice_center_icon_unread, icon(App.rowOnScreen(notices, 0)));

        App.click(center.findViewById(R.id.rb_message));
        ListView messages = center.findViewById(R.id.message_listview);
        // Two message rows plus the footer. The tab's dot is shown because neither message is read
        // yet.
        assertEquals(2, messages.getAdapter().getCount() - 1);
        assertTrue(center.findViewById(R.id.iv_message_remind).isShown());
        App.click(App.rowOnScreen(messages, 0));
        detail = App.next();
        assertEquals("消息", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("认证通过", ((TextView) detail.findViewById(R.id.tv_msg_title)).getText().toString());
        // Opening the second message leaves none unread, so the message tab's dot goes away.
        App.click(App.rowOnScreen(messages, 1));
        assertFalse(center.findViewById(R.id.iv_message_remind).isShown());
    }

    @Test
    public void aLinkInANoticeOpensInTheDetailScreen() {
        // An empty url means the notice's content is shown as text in the detail screen.
        notice("n1", "新版说明", "2024-05-01 09:00:00", "");
        // The content is overwritten with a bare web address, which the detail screen must turn
        // into a URLSpan for the lookup below to find one.
        Backend.store.find("notices", "id", "n1").put("content", "详见 www.insurance.example/help");
        NoticeCenterActivity center = openCenter();
        App.click(App.rowOnScreen(center.findViewById(R.id.notice_listview), 1));
        Activity detail = App.next();
        // getSpans takes a range, and 0 to 100 covers the whole of this short text.
        URLSpan[] links = ((android.text.Spanned) ((TextView) detail.findViewById(R.id.tv_content)).getText())
                .getSpans(0, 100, URLSpan.class);
        links[0].onClick(detail.findViewById(R.id.tv_content));
        // Clicking the span starts an activity, and its intent is taken from the application's
        // record of started activities.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link is handled by the detail screen, which shows the page in its web view.
        assertEquals(NoticeDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The intent is launched as a real screen to see where it lands: the web view shown, with
        // the page loaded.
        Activity page = App.launch(NoticeDetailActivity.class, view);
        assertTrue(page.findViewById(R.id.wv_notice_detail).isShown());
        assertEquals("http://www.insurance.example", shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_notice_detail)).getLastLoadedUrl());
    }

    @Test
    public void aNoticeOpenedByIdIsFetchedAndAnUnknownOneShowsNothing() {
        // No notice is seeded here. Id "2" is one the backend already holds, so the detail screen
        // fetches it by id.
        Activity detail = App.launch(NoticeDetailActivity.class,
                new Intent().putExtra("EXTRA_KEY_USER_MESSAGE_ID", "2"));
        assertTrue(App.texts(detail).containsAll(List.of("春节服务安排", "春节期间客服照常在线。")));
        // Opening a notice by id alone also stores its read mark.
        assertTrue(NoticeDataManager.getInstance().isMessageRead("2", MessageType.Notice));

        detail = App.launch(NoticeDetailActivity.class, new Intent().putExtra("EXTRA_KEY_USER_MESSAGE_ID", "404"));
        // For an id the backend lacks, the screen shows neither the mask nor any notice text.
        assertFalse(detail.findViewById(R.id.notice_detail_mask).isShown());
        assertFalse(App.texts(detail).contains("春节服务安排"));
    }

    @Test
    public void readMarksOfWithdrawnNoticesAreDropped() {
        NoticeCenterActivity center = openCenter();
        ListView notices = center.findViewById(R.id.notice_listview);
        // Rows 0 and 1 are notices 1 and 2, both of which the backend starts with. Both are opened
        // so that both carry read marks.
        App.click(App.rowOnScreen(notices, 0));
        App.click(App.rowOnScreen(notices, 1));
        assertTrue(NoticeDataManager.getInstance().isMessageRead("2", MessageType.Notice));
        // Withdraws notice 2 by removing its row from the store, while notice 1 stays published.
        Backend.store.table("notices").remove(Backend.store.find("notices", "id", "2"));
        // The main screen asks for the unread numbers with the notices still published.
        App.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Notice 1's mark is kept because it is still published. Notice 2's mark is dropped
        // because the backend no longer lists it.
        assertTrue(NoticeDataManager.getInstance().isMessageRead("1", MessageType.Notice));
        assertFalse(NoticeDataManager.getInstance().isMessageRead("2", MessageType.Notice));
    }

    /** Back from a screen to the one under it, which resumes. */
    private static void back(Activity top, Activity under) {
        App.click(top.findViewById(R.id.btn_back));
        // The screen underneath is resumed by hand through the instrumentation, so its onResume
        // work runs before App.settle lets pending tasks finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
        App.settle();
    }

    private NoticeCenterActivity openCenter() {
        // The mine tab's message item opens the centre, and the cast holds only because that item
        // leads there.
        return (NoticeCenterActivity) App.openFromMineTab(R.id.mine_message_item);
    }

    /**
     * Adds an unpinned notice (is_top 0) with no logo. Its content is "内容" plus the title, which
     * is the text the detail screen shows.
     */
    private static void notice(String id, String title, String time, String url) {
        JSONObject notice = new JSONObject();
        notice.put("id", id);
        notice.put("title", title);
        notice.put("content", "内容" + title);
        notice.put("create_time", time);
        notice.put("url", url);
        notice.put("logo", "");
        notice.put("is_top", 0);
        Backend.store.table("notices").add(notice);
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the result
        // compares directly with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_read_status)).getDrawable()).getCreatedFromResId();
    }
}

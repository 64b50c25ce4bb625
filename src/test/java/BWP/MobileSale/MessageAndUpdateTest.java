/*
 * Tests user messages and the client update flow. After login the app starts UpdateService;
 * noticesAfterLogin runs that service by hand and polls for a notification, which the tests expect
 * only when the server offers a higher client version. The notice's content intent opens
 * ClientUpdateActivity, whose download must finish before the install button shows, and install
 * hands the saved file to the package installer.
 */
package BWP.MobileSale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.dalvivel.jsonrpc.RpcFacade;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MessageAndUpdateTest extends AppTestCase {

    @Test
    public void messagesAreListedAndOneOpenedIsMarkedRead() {
        UserMessageActivity messages = openFromMain("用户消息", UserMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.userMessageListView);
        // Two messages are listed; the text view lookups read the first row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026-12-01", text(messages, R.id.TextView_SentTime));
        assertEquals("系统管理员", text(messages, R.id.TextView_Sender));
        assertEquals("通知", text(messages, R.id.TextView_Category));

        clickItem(messages, R.id.userMessageListView, 1);
        UserMessageDetailActivity detail = next(messages, UserMessageDetailActivity.class);
        assertEquals("销售部", text(detail, R.id.TextView_Sender));
        assertEquals("新品鸭脖已上架，请向客户推荐。", text(detail, R.id.TextView_Content));
        // Called straight through RpcFacade with true after the detail was opened, the list has
        // one entry, the test's check that opening marked a message read.
        List<?> unread = RpcFacade.rpcCall("/MainSystem/MainSystem/Rpcs/MessageRpc/GetList", true);
        assertEquals(1, unread.size());
    }

    private static List<Notification> noticesAfterLogin() {
        login();
        // Robolectric records the service start without running it, so the test builds the service
        // from the recorded intent and delivers one start command.
        Robolectric.buildService(UpdateService.class, startedService(UpdateService.class)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for at most three seconds and then returns whatever was posted, so an empty list
        // is a result rather than a failure.
        long end = System.currentTimeMillis() + 3000;
        while (shadowOf(manager).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            settle();
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void newerClientIsNoticedDownloadedAndHandedToTheInstaller() throws Exception {
        // Raising the server's client version makes the service post exactly one notice.
        server.data.put("clientVersion", 2017090100L);
        List<Notification> notices = noticesAfterLogin();
        assertEquals(1, notices.size());
        // The notice's pending intent is read back as the intent it would start.
        Intent open = shadowOf(notices.get(0).contentIntent).getSavedIntent();
        // The command queue's loop runs beside the download, as it does after a star.
        Robolectric.buildService(CommandService.class).create();
        ClientUpdateActivity update = Robolectric.buildActivity(ClientUpdateActivity.class, open).setup().get();
        View install = update.findViewById(R.id.Button_OK);
        // The install button appears once the download completes, with progress at 100%.
        waitFor(() -> install.getVisibility() == View.VISIBLE);
        assertEquals("100%", text(update, R.id.TextView_Progress));

        install.performClick();
        // Install starts a view intent typed as an Android package, pointing at the saved file's
        // path.
        Intent installer = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        byte[] saved = Files.readAllBytes(new File(installer.getData().getPath()).toPath());
        // The saved bytes, read as UTF-8, must equal the server's client file text.
        assertEquals(server.data.getString("clientFile"), new String(saved, StandardCharsets.UTF_8));
    }

    @Test
    public void failedDownloadTellsTheUserAndOffersNoInstall() throws Exception {
        // With the served client file emptied, the download must end in the error toast and the
        // install button must stay hidden.
        server.data.put("clientFile", "");
        login();
        // Opened directly, without a notice's intent.
        ClientUpdateActivity update = Robolectric.buildActivity(ClientUpdateActivity.class).setup().get();
        waitFor(() -> "文件下载错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, update.findViewById(R.id.Button_OK).getVisibility());
    }

    @Test
    public void sameClientVersionPostsNoNotice() {
        // With the version left as it was, the service posts nothing within the three-second poll.
        assertTrue(noticesAfterLogin().isEmpty());
    }
}

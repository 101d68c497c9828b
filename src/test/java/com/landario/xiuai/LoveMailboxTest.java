/*
 * Exercises the letters tab of MainActivity and the conversation screen, with user ids such as 1,
 * 2 and 3 as seeded in the stub store. rows flattens a list's visible children into strings of the
 * form "text|-|*|", so whole screens are compared as lists of strings, in order. mailboxTab
 * rebuilds MainActivity and switches to the tab, so it is called again after every login change.
 * Letters added with letter() join the seeded conversations, and the tests follow them through
 * listing, refresh, paging, reading, sending and deletion.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.entitys.LoveMailboxItemBean;
import com.landario.xiuai.fragment.LoveMailboxFragment;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.LoveMailBoxDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The letters list, a conversation with sending, deleting a conversation. */
public class LoveMailboxTest extends AppTestCase {

	/**
	 * Assumes the view is a TextView; other views throw ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The shown rows of a list, one string each from the given views ("-" for a hidden one). */
	private static List<String> rows(View list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			View row = ((ViewGroup) list).getChildAt(i);
			// Children without the first id, such as header and footer rows, are skipped, so only
			// conversation or message rows are counted.
			if (row.findViewById(ids[0]) == null) {
				continue;
			}
			StringBuilder s = new StringBuilder();
			for (int id : ids) {
				View v = row.findViewById(id);
				// A hidden view gives "-", a visible TextView its text and any other visible view
				// "*", each followed by "|"; with four ids, an unread row looks like
				// "阿杰|在吗|<time>|*|".
				s.append(!v.isShown() ? "-" : v instanceof TextView ? ((TextView) v).getText() : "*").append("|");
			}
			rows.add(s.toString());
		}
		return rows;
	}

	private static LoveMailboxFragment tab(MainActivity main) {
		// The letters fragment is looked up by the tag "1" that MainActivity gives it.
		return (LoveMailboxFragment) main.getSupportFragmentManager().findFragmentByTag("1");
	}

	private static View find(MainActivity main, int id) {
		// getView is null until the fragment has been created, so this is used only after
		// mailboxTab.
		return tab(main).getView().findViewById(id);
	}

	private static List<String> mailbox(MainActivity main) {
		return rows(find(main, R.id.user), R.id.user_name, R.id.user_message, R.id.user_time, R.id.new_news);
	}

	/**
	 * Waits for the exact rows in the exact order, so both the sorting and the unread markers must
	 * match.
	 */
	private static void waitForRows(final MainActivity main, final String... expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mailbox(main).equals(Arrays.asList(expected));
			}
		});
	}

	private MainActivity mailboxTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the first tab's loads finish before switching, then idles the main looper so the
		// fragment switch has run.
		settle();
		click(main, R.id.tab_love_mailbox);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static JSONObject letter(String from, String to, String content) {
		JSONObject letter = new JSONObject();
		// The id joins sender, receiver and content length: letter("2", "1", "在吗") gives "212".
		// Two letters with the same ends and equally long content therefore share an id.
		letter.put("message_id", from + to + content.length());
		letter.put("from_id", from);
		letter.put("to_id", to);
		letter.put("content", content);
		letter.put("add_time", "2026-12-03 10:00:00");
		// is_read 0 makes the conversation show its new-message marker.
		letter.put("is_read", 0);
		return letter;
	}

	@Test
	public void listShowsConversationsAndRefreshes() throws Exception {
		mailboxTab();
		// Without a login the tab loads nothing and asks the user to log in.
		assertEquals("请先登陆", lastToast());

		loginAs("1");
		MainActivity main = mailboxTab();
		waitForRows(main, "小美|周末一起去看展吗？|2026-12-02 09:30:00|*|", "阿杰|你好呀|2026-12-01 20:15:00|-|");

		store.table("letters").add(letter("2", "1", "在吗"));
		// After refresh, the new unread letter from user 2 moves 阿杰 to the top, now with the
		// marker.
		tab(main).onRefresh();
		waitForRows(main, "阿杰|在吗|2026-12-03 10:00:00|*|", "小美|周末一起去看展吗？|2026-12-02 09:30:00|*|");
	}

	@Test
	public void moreThanAPageLoadsMore() throws Exception {
		// Ten more senders, 11 to 20, plus the two seeded conversations give twelve, more than one
		// page of ten.
		for (int i = 11; i <= 20; i++) {
			JSONObject user = new JSONObject();
			user.put("user_id", "" + i);
			user.put("user_nick", "用户" + i);
			store.table("users").add(user);
			store.table("letters").add(letter("" + i, "1", "信" + i));
		}
		loginAs("1");
		final MainActivity main = mailboxTab();
		final ListView list = (ListView) find(main, R.id.user);
		// header and footer rows around the letters
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Ten conversations plus one header and one footer view.
				return list.getCount() == 10 + 2;
			}
		});
		// more than 8 rows switch load-more on: a tap on the footer loads page 2, asked for again
		// after it failed, into the rows shown
		ListAdapter shown = list.getAdapter();
		failEndpoint(Urls.MESSAGE_LIST);
		// Position 11 is the footer: the header is 0 and the ten conversations are 1 to 10.
		list.getAdapter().getView(11, null, list).performClick();
		// Lets the failed request finish before the endpoint is restored.
		settle();
		StubServer.shared().failing.clear();
		list.getAdapter().getView(11, null, list).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All twelve conversations are now listed, so the retry fetched page 2 rather than
				// a later page.
				return list.getCount() == 12 + 2;
			}
		});
		// Position 12, the last conversation, is 阿杰, the oldest conversation.
		assertEquals("阿杰", ((LoveMailboxItemBean) list.getItemAtPosition(12)).getUser_nick());
		// The same adapter instance shows page 2, so more rows are appended rather than the list
		// being rebuilt.
		assertSame(shown, list.getAdapter());
	}

	@Test
	public void conversationShowsBothSidesAndSends() throws Exception {
		// A newer letter from user 1 to user 3 puts 小美 first.
		store.table("letters").add(letter("1", "3", "好呀"));
		loginAs("1");
		MainActivity main = mailboxTab();
		waitForRows(main, "小美|好呀|2026-12-03 10:00:00|*|", "阿杰|你好呀|2026-12-01 20:15:00|-|");
		((ViewGroup) find(main, R.id.user)).getChildAt(1).performClick();
		Intent toDetails = nextStarted(main);
		// The first conversation row (child 1, after the header) belongs to user 3.
		assertEquals("3", toDetails.getStringExtra("user_id"));
		ActivityController<LoveMailBoxDetailsActivity> controller = Robolectric.buildActivity(LoveMailBoxDetailsActivity.class, toDetails).setup();
		final LoveMailBoxDetailsActivity details = controller.get();
		final View msgList = details.findViewById(R.id.msg_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(msgList, R.id.leftMsg, R.id.rightMsg).size() == 2;
			}
		});
		// the other side on the right, the user's own on the left (is_myself 1)
		assertEquals("[-|周末一起去看展吗？|, 好呀|-|]", rows(msgList, R.id.leftMsg, R.id.rightMsg).toString());
		// Opening the conversation marks the seeded letter "3" as read on the server.
		assertEquals(1, store.find("letters", "message_id", "3").getIntValue("is_read"));

		// Waits past the click limit, so the tap on send is handled.
		Thread.sleep(1100);
		click(details, R.id.send_letter);
		assertEquals("消息不能为空", lastToast());
		Thread.sleep(1100);
		type(details, R.id.letter, "周六见");
		click(details, R.id.send_letter);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(msgList, R.id.leftMsg, R.id.rightMsg).size() == 3;
			}
		});
		assertEquals("周六见|-|", rows(msgList, R.id.leftMsg, R.id.rightMsg).get(2));
		// A successful send empties the input box.
		assertEquals("", text(details.findViewById(R.id.letter)));
		// The screen is torn down before the user changes, so it does not keep acting as user 1.
		controller.pause().stop().destroy();

		loginAs("3");
		final MainActivity other = mailboxTab();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mailbox(other).size() == 1 && mailbox(other).get(0).startsWith("小雨|周六见|");
			}
		});
		// For user 3 the new letter from user 1 shows as unread: the row ends with the marker
		// "*|".
		assertEquals("*|", mailbox(other).get(0).substring(mailbox(other).get(0).length() - 2));
	}

	@Test
	public void editModeDeletesConversation() throws Exception {
		loginAs("1");
		MainActivity main = mailboxTab();
		waitForRows(main, "小美|周末一起去看展吗？|2026-12-02 09:30:00|*|", "阿杰|你好呀|2026-12-01 20:15:00|-|");
		// layout_right enters edit mode: tv_right hides and every row shows its delete button.
		find(main, R.id.layout_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, find(main, R.id.tv_right).getVisibility());
		// Child 2 is 阿杰's row, the second conversation after the header.
		View row = ((ViewGroup) find(main, R.id.user)).getChildAt(2);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.cancel).performClick();
		// a delete started on the other row before the reply does not change which row goes
		((ViewGroup) find(main, R.id.user)).getChildAt(1).findViewById(R.id.delete).performClick();
		waitForToast("删除成功");
		waitForRows(main, "小美|周末一起去看展吗？|2026-12-02 09:30:00|*|");
		// Deleting a conversation removes letters in both directions between user 1 and user 2.
		assertNull(store.find("letters", "to_id", "2"));
		assertNull(store.find("letters", "from_id", "2"));

		// layout_left leaves edit mode: the label returns and delete buttons become INVISIBLE,
		// keeping their space.
		find(main, R.id.layout_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, find(main, R.id.tv_right).getVisibility());
		assertEquals("编辑", text(find(main, R.id.tv_right)));
		assertEquals(View.INVISIBLE, ((ViewGroup) find(main, R.id.user)).getChildAt(1).findViewById(R.id.delete).getVisibility());
	}
}

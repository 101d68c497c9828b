/*
 * Drives the app's detail screens under Robolectric against a stub server whose store tables are
 * seeded before and inspected after each action. The screens are a post reached from the nearby
 * list, a party reached from the meet tab, and the poster's profile. The helpers turn view state
 * into Callable conditions for waitFor. tap turns a list row into the activity that the row's
 * click starts, by building that activity from the started Intent. Each test logs in (or
 * deliberately does not), seeds rows, opens a screen, then checks what is shown and what the store
 * recorded.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.entitys.CityFriendPartyComments;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.CityFriendPartyDetails;
import com.landario.xiuai.ui.CityFriendPostDetails;
import com.landario.xiuai.ui.CityFriendUserInfo;
import com.landario.xiuai.ui.LoveMailBoxDetailsActivity;
import com.landario.xiuai.ui.MyFragmentLogin;
import com.landario.xiuai.ui.UserInfoHeadImg;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Post details, party details (comments, replies, praise, views), a user's profile. */
public class DetailsTest extends AppTestCase {
	/**
	 * Casts the found view to TextView, so an id that is not a TextView throws ClassCastException
	 * rather than failing an assertion.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The text is read anew on every call rather than captured once, so waitFor can keep asking
	 * until a value loaded over the network appears.
	 */
	static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		};
	}

	/**
	 * Counts only the wrapped adapter's rows, leaving out header and footer views. It returns
	 * false while no adapter is set yet, so waiting before the first load is harmless.
	 */
	private static Callable<Boolean> rows(final AdapterView<?> list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = (ListAdapter) list.getAdapter();
				return adapter != null && ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() == n;
			}
		};
	}

	/** Taps a row of one of the city friend tab's lists once it shows n rows; opens the screen it starts. */
	private static <T extends Activity> T tap(MainActivity main, int listId, int n, int row, Class<T> screen)
			throws Exception {
		AdapterView<?> list = (AdapterView<?>) main.findViewById(listId);
		// Waiting for exactly n rows guarantees that the requested row exists before getView binds
		// it.
		waitFor(rows(list, n));
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list).performClick();
		Intent intent = nextStarted(main);
		// Checking the started component first makes a wrong target fail here instead of building
		// the wrong screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs the create, start and resume steps, so the built screen starts its own loads
		// as it would on a device.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The nearby list at a saved position by the Pearl River shows 阿杰's seeded post; tapping it opens it. */
	private static CityFriendPostDetails openPost() throws Exception {
		// Written before MainActivity is built, so the nearby request made during setup already
		// uses this position.
		SPUtils.setPrefString(RuntimeEnvironment.getApplication(), Pkey.Latitude, "23.126");
		SPUtils.setPrefString(RuntimeEnvironment.getApplication(), Pkey.Longitude, "113.36");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return tap(main, R.id.city_friend_cf, 1, 0, CityFriendPostDetails.class);
	}

	/**
	 * Tallies comments rows whose field key equals value; value.equals also tolerates rows where
	 * key is absent.
	 */
	private int count(String key, String value) {
		int n = 0;
		for (JSONObject c : store.table("comments")) {
			n += value.equals(c.getString(key)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void postDetailsShowAndTakeComments() throws Exception {
		loginAs("1");
		// The seeded top-level comment (pid 0) by user 2 is the single row that the list is waited
		// for below.
		store.table("comments").add(JSON.parseObject("{message_id:'601',msg_id:'104',user_id:'2',pid:'0',comment_text:'欢迎一起',"
				+ "comment_time:'2026-12-15 11:00:00'}"));
		final CityFriendPostDetails post = openPost();
		final AdapterView<?> comments = (AdapterView<?>) post.findViewById(R.id.comment_list);
		waitFor(shows(post, R.id.title, "阿杰"));
		assertEquals("珠江夜游约吗", text(post, R.id.sign));
		assertEquals("27岁/178cm", text(post, R.id.BWH));
		assertEquals(1, ((AdapterView<?>) post.findViewById(R.id.post_img)).getAdapter().getCount());
		waitFor(rows(comments, 1));
		settle();
		// After settle, the view count stored for post 104 must read 9, so opening the details
		// records a view on the server.
		assertEquals(9, store.find("posts", "msg_id", "104").getIntValue("browsernum"));

		click(post, R.id.btn_send);
		// An empty box is refused with a toast before any comment row is added.
		assertEquals("请输入内容", lastToast());
		type(post, R.id.et_com, "我也去");
		click(post, R.id.btn_send);
		waitFor(rows(comments, 2));
		// tapping 阿杰's comment answers him
		comments.performItemClick(null, 1, 1);
		// The item click put the box into reply mode: the stored row gets pid "2", which is the
		// commenter's user id, and recipient 阿杰.
		type(post, R.id.et_com, "几点出发");
		click(post, R.id.btn_send);
		waitFor(rows(comments, 3));
		JSONObject reply = store.find("comments", "comment_text", "几点出发");
		assertEquals("1", reply.getString("user_id"));
		assertEquals("2", reply.getString("pid"));
		assertEquals("阿杰", reply.getString("recipient"));
		// The earlier comment keeps pid "0", so choosing a reply target does not rewrite rows
		// already sent.
		assertEquals("0", store.find("comments", "comment_text", "我也去").getString("pid"));
	}

	@Test
	public void postCommentsLoadMoreAfterFailure() throws Exception {
		loginAs("1");
		// Eleven comments are one more than the first page of ten, so page 2 holds exactly one
		// row.
		for (int i = 0; i < 11; i++) {
			store.table("comments").add(JSON.parseObject("{msg_id:'104',user_id:'2',pid:'0',comment_text:'第" + i + "条',"
					+ "comment_time:'2026-12-15 11:00:00'}"));
		}
		CityFriendPostDetails post = openPost();
		AdapterView<?> comments = (AdapterView<?>) post.findViewById(R.id.comment_list);
		waitFor(rows(comments, 10));
		// a failed pull asks for the same page again
		failEndpoint(Urls.COMMENTS);
		post.onLoadMore();
		waitForToast("网络连接失败");
		// Emptying the shared failing set restores every failed endpoint for the next request.
		StubServer.shared().failing.clear();
		post.onLoadMore();
		// Reaching 11 rows, not 10 or 20, shows that the retry asked for page 2 again after the
		// failed attempt, rather than skipping it or repeating page 1.
		waitFor(rows(comments, 11));
	}

	@Test
	public void partyDetailsCommentsRepliesPraiseAndViews() throws Exception {
		loginAs("1");
		// Comment 801 on party 202 starts as the only group; its message_id is what a reply must
		// carry in replied_id.
		store.table("comments").add(JSON.parseObject("{message_id:'801',meet_id:'202',user_id:'2',replied_id:'0',comment_text:'欢迎报名',"
				+ "comment_time:'2026-12-15 11:00:00'}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_meet);
		// The meet list must show three parties; row 1 is party 202.
		final CityFriendPartyDetails party = tap(main, R.id.city_friend_party, 3, 1, CityFriendPartyDetails.class);
		final ExpandableListView list = (ExpandableListView) party.findViewById(R.id.meet_listview);
		waitFor(shows(party, R.id.party_title, "一起看新片"));
		assertEquals("电影", text(party, R.id.party_type));
		assertEquals("AA制", text(party, R.id.party_pay));
		assertEquals("男女不限", text(party, R.id.party_sex));
		assertEquals("点赞1", text(party, R.id.tv_party_praise));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		settle();
		assertEquals(1, ((android.support.v4.view.ViewPager) party.findViewById(R.id.vp_activity)).getAdapter().getCount());
		// Opening the party must raise its stored browsernum to 10.
		assertEquals(10, store.find("parties", "meet_id", "202").getIntValue("browsernum"));

		type(party, R.id.comment_text, "我报名");
		click(party, R.id.send_comment);
		waitForToast("发表成功");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		// "more" on 阿杰's comment, then a reply to it
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.comment_more).performClick();
		// The preceding "more" tap picked group 0 as the target, so this send becomes a reply with
		// replied_id 801 and shows under that group.
		type(party, R.id.comment_text, "我也想去");
		click(party, R.id.send_comment);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((CityFriendPartyComments) list.getExpandableListAdapter().getGroup(0)).getComment_replies().size() == 1;
			}
		});
		JSONObject reply = store.find("comments", "comment_text", "我也想去");
		assertEquals("801", reply.getString("replied_id"));
		assertEquals("阿杰", reply.getString("recipient"));
		// Three rows for party 202: the seeded comment, "我报名" and the reply.
		assertEquals(3, count("meet_id", "202"));
		// tapping the comment again ends the reply: the next one is a comment on the party
		list.performItemClick(list.getChildAt(0), 0, 0);
		type(party, R.id.comment_text, "几点开始");
		click(party, R.id.send_comment);
		waitFor(() -> store.find("comments", "comment_text", "几点开始") != null);
		assertEquals("0", store.find("comments", "comment_text", "几点开始").getString("replied_id"));

		// "more" on 阿杰's comment again: praise him, then report him as a shill
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.comment_more).performClick();
		// This content view is kept and clicked again after later "more" taps, so the popup's
		// views are reused between taps.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.like).performClick();
		waitForToast("点赞成功");
		// The praise row of type 0 stores the commenter's user id (2) as praise_id.
		assertEquals("2", store.find("praises", "type", "0").getString("praise_id"));
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.comment_more).performClick();
		pop.findViewById(R.id.report).performClick();
		// a type picked and cancelled is not kept
		ShadowDialog.getLatestDialog().findViewById(R.id.ad).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.comment_more).performClick();
		pop.findViewById(R.id.report).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok).performClick();
		// The type picked before cancel was dropped, so confirming with nothing checked gives this
		// toast.
		assertEquals("请先选择类型", lastToast());
		dialog.findViewById(R.id.Shill).performClick();
		dialog.findViewById(R.id.ok).performClick();
		// The dialog holding tv_sure appears only after the report has been answered, so waiting
		// for it orders the store check after the request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null;
			}
		});
		JSONObject report = store.find("reports", "report_id", "2");
		assertEquals("1", report.getString("user_id"));
		// The report row names the commenter as report_id and the reporter as user_id; inform_type
		// 1 is the Shill choice.
		assertEquals("1", report.getString("inform_type"));

		click(party, R.id.party_praise);
		// The party's praise count goes from the seeded 1 to 2, and the store's praise_num agrees.
		waitFor(shows(party, R.id.tv_party_praise, "点赞2"));
		// the like button takes no second like
		assertFalse(party.findViewById(R.id.btn_like).isClickable());
		assertEquals(2, store.find("parties", "meet_id", "202").getIntValue("praise_num"));
	}

	@Test
	public void partyCommentReportedBeforeLogin() throws Exception {
		// auto login ticked on the login screen, no account entered
		click(Robolectric.buildActivity(MyFragmentLogin.class).setup().get(), R.id.auto_login);
		store.table("comments").add(JSON.parseObject("{message_id:'801',meet_id:'202',user_id:'2',replied_id:'0',comment_text:'欢迎报名',"
				+ "comment_time:'2026-12-15 11:00:00'}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_meet);
		CityFriendPartyDetails party = tap(main, R.id.city_friend_party, 3, 1, CityFriendPartyDetails.class);
		ExpandableListView list = (ExpandableListView) party.findViewById(R.id.meet_listview);
		// The adapter is null until the first load returns, so it is checked before its groups are
		// counted.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.comment_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.report).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Shill).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Reporting with no account entered ends in this toast.
		waitForToast("账号在其他终端登陆过,重新登录");
	}

	@Test
	public void userProfileFollowHeadAndLetter() throws Exception {
		loginAs("1");
		CityFriendPostDetails post = openPost();
		waitFor(shows(post, R.id.title, "阿杰"));
		// The poster's head image in the post opens the profile; the same Intent is reused later
		// to build a second instance.
		click(post, R.id.title_img);
		Intent toUser = nextStarted(post);
		CityFriendUserInfo info = Robolectric.buildActivity(CityFriendUserInfo.class, toUser).setup().get();
		waitFor(shows(info, R.id.user_nick, "阿杰"));
		assertEquals("178cm", text(info, R.id.user_stature));
		assertEquals("加关注", text(info, R.id.btn_addattention));
		// The profile's info list binds eight rows for user 2.
		assertEquals(8, ((AdapterView<?>) info.findViewById(R.id.user_info)).getAdapter().getCount());

		click(info, R.id.btn_addattention);
		waitForToast("关注成功");
		assertEquals("已关注", text(info, R.id.btn_addattention));
		assertEquals("2", store.find("follows", "user_id", "1").getString("attention_id"));
		click(info, R.id.btn_addattention);
		waitForToast("已经关注过了");
		// A second follow is refused with a toast and adds no second row to follows.
		assertEquals(1, store.table("follows").size());
		CityFriendUserInfo again = Robolectric.buildActivity(CityFriendUserInfo.class, toUser).setup().get();
		// A freshly built profile shows "已关注", so the follow state comes from the server and is
		// not only held by the first instance.
		waitFor(shows(again, R.id.btn_addattention, "已关注"));

		click(info, R.id.user_head);
		Intent head = nextStarted(info);
		// The head screen receives the stored user_pic through the "img" extra.
		assertEquals(store.userById("2").getString("user_pic"), head.getStringExtra("img"));
		UserInfoHeadImg img = Robolectric.buildActivity(UserInfoHeadImg.class, head).setup().get();
		click(img, R.id.img_layout);
		// Tapping anywhere on the image layout closes the screen.
		assertTrue(img.isFinishing());

		click(info, R.id.btn_send);
		Intent letter = nextStarted(info);
		assertEquals(LoveMailBoxDetailsActivity.class.getName(), letter.getComponent().getClassName());
		// The letter screen is opened for the profile's user id, "2".
		assertEquals("2", letter.getStringExtra("user_id"));
	}
}

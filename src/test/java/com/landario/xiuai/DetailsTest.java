package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.entitys.CityFriendPartyComments;
import com.landario.xiuai.ui.CityFriendPartyDetails;
import com.landario.xiuai.ui.CityFriendPostDetails;
import com.landario.xiuai.ui.CityFriendUserInfo;
import com.landario.xiuai.ui.LoveMailBoxDetailsActivity;
import com.landario.xiuai.ui.UserInfoHeadImg;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubserver.Store;

/** Jobs: post details, party details (comments, replies, praise, views), a user's profile. */
public class DetailsTest extends AppTestCase {
	private static final String PIC = Store.root() + "files/user2.jpg";

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		};
	}

	private JSONObject row(String json) {
		return JSON.parseObject(json.replace("PIC", PIC));
	}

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
		store.table("posts").add(row("{msg_id:'501',user_id:'2',content:'周末去爬山',pics:['PIC',''],district:'朝阳区',"
				+ "add_time:'2026-12-15 10:00:00',browsernum:3}"));
		store.table("comments").add(row("{message_id:'601',msg_id:'501',user_id:'2',pid:'0',comment_text:'欢迎一起',"
				+ "comment_time:'2026-12-15 11:00:00'}"));
		final CityFriendPostDetails post = Robolectric.buildActivity(CityFriendPostDetails.class,
				new Intent().putExtra("msg_id", "501")).setup().get();
		final AdapterView<?> comments = (AdapterView<?>) post.findViewById(R.id.comment_list);
		waitFor(shows(post, R.id.title, "阿杰"));
		assertEquals("周末去爬山", text(post, R.id.sign));
		assertEquals("27岁/178cm", text(post, R.id.BWH));
		assertEquals(1, ((AdapterView<?>) post.findViewById(R.id.post_img)).getAdapter().getCount());
		waitFor(rows(comments, 1));
		settle();
		assertEquals(4, store.find("posts", "msg_id", "501").getIntValue("browsernum"));

		click(post, R.id.btn_send);
		assertEquals("请输入内容", lastToast());
		type(post, R.id.et_com, "我也去");
		click(post, R.id.btn_send);
		waitFor(rows(comments, 2));
		// tapping 阿杰's comment answers him
		comments.performItemClick(null, 1, 1);
		type(post, R.id.et_com, "几点出发");
		click(post, R.id.btn_send);
		waitFor(rows(comments, 3));
		JSONObject reply = store.find("comments", "comment_text", "几点出发");
		assertEquals("1", reply.getString("user_id"));
		assertEquals("2", reply.getString("pid"));
		assertEquals("阿杰", reply.getString("recipient"));
		assertEquals("0", store.find("comments", "comment_text", "我也去").getString("pid"));

		click(post, R.id.title_img);
		assertEquals("2", nextStarted(post).getStringExtra("user_id"));
	}

	private static Callable<Boolean> rows(final AdapterView<?> list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = (ListAdapter) list.getAdapter();
				return adapter != null && ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() == n;
			}
		};
	}

	@Test
	public void partyDetailsCommentsRepliesPraiseAndViews() throws Exception {
		loginAs("1");
		store.table("parties").add(row("{meet_id:'701',user_id:'2',title:'周末聚餐',meet_type:'3',pay_type:'1',link_man:'阿杰',"
				+ "telphone:'13900000002',person_num:'6',meet_sex:'0',address:'朝阳区',meet_time:'2026-12-20 18:00',"
				+ "end_time:'2026-12-20 21:00',meet_detail:'一起吃火锅',pics:['PIC'],browsernum:0,praise_num:2}"));
		store.table("comments").add(row("{message_id:'801',meet_id:'701',user_id:'2',replied_id:'0',comment_text:'欢迎报名',"
				+ "comment_time:'2026-12-15 11:00:00'}"));
		final CityFriendPartyDetails party = Robolectric.buildActivity(CityFriendPartyDetails.class,
				new Intent().putExtra("meet_id", "701")).setup().get();
		final ExpandableListView list = (ExpandableListView) party.findViewById(R.id.meet_listview);
		waitFor(shows(party, R.id.party_title, "周末聚餐"));
		assertEquals("吃饭", text(party, R.id.party_type));
		assertEquals("AA制", text(party, R.id.party_pay));
		assertEquals("点赞2", text(party, R.id.tv_party_praise));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		settle();
		assertEquals(1, ((android.support.v4.view.ViewPager) party.findViewById(R.id.vp_activity)).getAdapter().getCount());
		assertEquals(1, store.find("parties", "meet_id", "701").getIntValue("browsernum"));

		type(party, R.id.comment_text, "我报名");
		click(party, R.id.send_comment);
		waitForToast("发表成功");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		// "more" on 阿杰's comment, then a reply to it
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		adapter.getGroupView(0, false, null, list).findViewById(R.id.comment_more).performClick();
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
		assertEquals(3, count("meet_id", "701"));

		click(party, R.id.btn_like);
		waitForToast("点赞成功");
		assertEquals("点赞3", text(party, R.id.tv_party_praise));
		click(party, R.id.btn_like);
		waitForToast("您已经赞过了");
		assertEquals(3, store.find("parties", "meet_id", "701").getIntValue("praise_num"));
	}

	@Test
	public void userProfileFollowHeadAndLetter() throws Exception {
		loginAs("1");
		CityFriendUserInfo info = Robolectric.buildActivity(CityFriendUserInfo.class,
				new Intent().putExtra("user_id", "2")).setup().get();
		waitFor(shows(info, R.id.user_nick, "阿杰"));
		assertEquals("178cm", text(info, R.id.user_stature));
		assertEquals("加关注", text(info, R.id.btn_addattention));
		assertEquals(8, ((AdapterView<?>) info.findViewById(R.id.user_info)).getAdapter().getCount());

		click(info, R.id.btn_addattention);
		waitForToast("关注成功");
		assertEquals("已关注", text(info, R.id.btn_addattention));
		assertEquals("2", store.find("follows", "user_id", "1").getString("attention_id"));
		click(info, R.id.btn_addattention);
		waitForToast("已经关注过了");
		assertEquals(1, store.table("follows").size());
		CityFriendUserInfo again = Robolectric.buildActivity(CityFriendUserInfo.class,
				new Intent().putExtra("user_id", "2")).setup().get();
		waitFor(shows(again, R.id.btn_addattention, "已关注"));

		click(info, R.id.user_head);
		Intent head = nextStarted(info);
		assertEquals(store.userById("2").getString("user_pic"), head.getStringExtra("img"));
		UserInfoHeadImg img = Robolectric.buildActivity(UserInfoHeadImg.class, head).setup().get();
		click(img, R.id.img_layout);
		assertTrue(img.isFinishing());

		click(info, R.id.btn_send);
		Intent letter = nextStarted(info);
		assertEquals(LoveMailBoxDetailsActivity.class.getName(), letter.getComponent().getClassName());
		assertEquals("2", letter.getStringExtra("user_id"));
	}
}

/*
 * Static helpers that each start one screen from the given activity. Each builds an explicit
 * Intent for its target class, adds the extras that target reads under fixed keys, and starts it.
 * Only toRegister starts with a request code (2), so the caller's onActivityResult receives that
 * screen's result under code 2. The extra keys here have to match the keys the target screens
 * read, or the target gets null.
 */
package com.landario.xiuai.utils;

import android.app.Activity;
import android.content.Intent;

import com.landario.xiuai.ui.CityFriendPartyDetails;
import com.landario.xiuai.ui.CityFriendPostDetails;
import com.landario.xiuai.ui.CityFriendProvince;
import com.landario.xiuai.ui.CityFriendUserInfo;
import com.landario.xiuai.ui.LoveMailBoxDetailsActivity;
import com.landario.xiuai.ui.MallAddAddress;
import com.landario.xiuai.ui.MallAddress;
import com.landario.xiuai.ui.MallCreateOrder;
import com.landario.xiuai.ui.MallGoodListDetails;
import com.landario.xiuai.ui.MallGoodsListActivity;
import com.landario.xiuai.ui.MallSettleActivity;
import com.landario.xiuai.ui.MallShoppingCar;
import com.landario.xiuai.ui.MyCollectActivity;
import com.landario.xiuai.ui.MyFragmentAttention;
import com.landario.xiuai.ui.MyFragmentBrowseRecord;
import com.landario.xiuai.ui.MyFragmentDataActivity;
import com.landario.xiuai.ui.MyFragmentDataEditActivity;
import com.landario.xiuai.ui.MyFragmentDataSetting;
import com.landario.xiuai.ui.MyFragmentFindPw;
import com.landario.xiuai.ui.MyFragmentIssue;
import com.landario.xiuai.ui.MyFragmentLogin;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.ui.MyIssueCityFriend;
import com.landario.xiuai.ui.MyIssueParty;
import com.landario.xiuai.ui.MyOrderActivity;
import com.landario.xiuai.ui.MyOrderDetails;
import com.landario.xiuai.ui.PaySuccess;
import com.landario.xiuai.ui.SearchActivity;
import com.landario.xiuai.ui.SearchResultActivity;
import com.landario.xiuai.ui.SearchShake;
import com.landario.xiuai.ui.SearchShakeResult;

public class ActivityJump {
	// login
	public static void toLogin(Activity activity) {
		Intent loginIntent = new Intent(activity, MyFragmentLogin.class);
		activity.startActivity(loginIntent);
	}

	public static void toSearch(Activity activity) {
		Intent search = new Intent(activity, SearchActivity.class);
		activity.startActivity(search);
	}

	/**
	 * Opens PaySuccess with no order_no extra, unlike toPaySuccess.
	 */
	public static void toPay(Activity activity) {
		Intent pay = new Intent(activity, PaySuccess.class);
		activity.startActivity(pay);  
	}

	/**
	 * Adds no extras. Every filter that SearchResultActivity reads from its intent will be null.
	 */
	public static void toSearchResult(Activity activity) {
		Intent search = new Intent(activity, SearchResultActivity.class);
		activity.startActivity(search);
	}
	public static void toShopCar(Activity activity) {
		Intent shopcar = new Intent(activity, MallShoppingCar.class);
		activity.startActivity(shopcar);
	}
	public static void toAddAddress(Activity activity) {
		Intent add = new Intent(activity, MallAddAddress.class);
		activity.startActivity(add);
	}
	/**
	 * The order number is passed under order_no.
	 */
	public static void toPaySuccess(Activity activity,String order_no) {
		Intent pay = new Intent(activity, PaySuccess.class);
		pay.putExtra("order_no",order_no);
		activity.startActivity(pay);
	}

	public static void toSelectAddress(Activity activity) {
		Intent moreAddress = new Intent(activity, MallAddress.class);
		activity.startActivity(moreAddress);
	}
	/**
	 * good_id is copied from the calling activity's own intent, so the caller must have been
	 * started with a good_id extra, as toGoodListDetail does. The price total is passed as given.
	 */
	public static void toCreateOrder(Activity activity,String price_sum) {
		Intent order_settle = new Intent(activity, MallCreateOrder.class);
		order_settle.putExtra("good_id", activity.getIntent().getStringExtra("good_id"));
		order_settle.putExtra("price_sum", price_sum);
		activity.startActivity(order_settle);
	}

	
	/**
	 * The flag extra is fixed to "buy". The count and total are passed as strings under goodnum
	 * and pricesum.
	 */
	public static void toSettle(Activity activity,String goodnum,String pricesum) {
		Intent settle = new Intent(activity, MallSettleActivity.class);
		settle.putExtra("flag", "buy");
		settle.putExtra("goodnum", goodnum);
		settle.putExtra("pricesum", pricesum);
		activity.startActivity(settle);
	}
	
	// my fragment
	public static void toMyData(Activity activity) {
		Intent my_data = new Intent(activity, MyFragmentDataActivity.class);
		activity.startActivity(my_data);
	}
	
	// city friend
	public static void toUserInfo(Activity activity, String id) {
		Intent intent = new Intent(activity,CityFriendUserInfo.class);
		intent.putExtra("user_id", id);
		activity.startActivity(intent);
	}
	public static void toMyDataEdit(Activity activity) {
		Intent intent = new Intent(activity, MyFragmentDataEditActivity.class);
		activity.startActivity(intent);
	}

	public static void toMySetting(Activity activity) {
		Intent setting = new Intent(activity, MyFragmentDataSetting.class);
		activity.startActivity(setting);
		
	}
	
	public static void toMyOrder(Activity activity) {
		Intent my_order = new Intent(activity, MyOrderActivity.class);
		activity.startActivity(my_order);

	}
	
	public static void toMyCollect(Activity activity) {
		Intent my_collect = new Intent(activity, MyCollectActivity.class);
		activity.startActivity(my_collect);

	}
	
	public static void toMyIssueParty(Activity activity) {
		Intent my_issue_party = new Intent(activity, MyIssueParty.class);
		activity.startActivity(my_issue_party);

	}
	
	public static void toMyIssueCityFriend(Activity activity) {
		Intent city_friend = new Intent(activity, MyIssueCityFriend.class);
		activity.startActivity(city_friend);

	}
	
	public static void toMyAttention(Activity activity) {
		Intent attention = new Intent(activity, MyFragmentAttention.class);
		activity.startActivity(attention);

	}
	
	public static void toMyGlance(Activity activity) {
		Intent glance = new Intent(activity, MyFragmentBrowseRecord.class);
		activity.startActivity(glance);

	}
	
	public static void toMyIssue(Activity activity) {
		Intent myIssue = new Intent(activity, MyFragmentIssue.class);
		activity.startActivity(myIssue);

	}
	
	public static void toFindPw(Activity activity) {
		Intent findPw = new Intent(activity, MyFragmentFindPw.class);
		activity.startActivity(findPw);

	}
	
	/**
	 * Request code 2 identifies the register screen's result in the caller's onActivityResult.
	 */
	public static void toRegister(Activity activity) {
		Intent register = new Intent(activity, MyFragmentRegister.class);
		activity.startActivityForResult(register, 2);
	}
	/**
	 * Opens the shake-detection screen.
	 */
	public static void toShake(Activity activity) {
		Intent shake = new Intent(activity, SearchShake.class);
		activity.startActivity(shake);
	}
	
	/**
	 * Builds exactly the same intent as toUserInfo.
	 */
	public static void toShakeUserInfo(Activity activity, String id) {
		Intent user_info = new Intent(activity,CityFriendUserInfo.class);
		user_info.putExtra("user_id", id);
		activity.startActivity(user_info);
	}
	
	/**
	 * Adds no extras. SearchShakeResult fetches its user itself.
	 */
	public static void toShakeResult(Activity activity) {
		Intent shake_result = new Intent(activity, SearchShakeResult.class);
		activity.startActivity(shake_result);
	}
	
	public static void toCity(Activity activity) {
		Intent province = new Intent(activity, CityFriendProvince.class);
		activity.startActivity(province);
	}
	
	/**
	 * The id is passed under meet_id.
	 */
	public static void toPartyDetails(Activity activity, String id) {
		Intent partyDetails = new Intent(activity, CityFriendPartyDetails.class);
		partyDetails.putExtra("meet_id", id);
		activity.startActivity(partyDetails);
	}
	
	/**
	 * type is put as an int, so the target must read it with getIntExtra. message_id and user_id
	 * are strings.
	 */
	public static void toLoveMailboxDetails(Activity activity, String id, int type, String userId) {
		Intent details = new Intent(activity, LoveMailBoxDetailsActivity.class);
		details.putExtra("message_id", id);
		details.putExtra("type", type);
		details.putExtra("user_id", userId);
		activity.startActivity(details);
	}
	
	/**
	 * The id is passed under category_id.
	 */
	public static void toGoodsList(Activity activity, String id) {
		Intent goodList = new Intent(activity, MallGoodsListActivity.class);
		goodList.putExtra("category_id", id);
		activity.startActivity(goodList);
	}
	
	/**
	 * The id is passed under order_id.
	 */
	public static void toMyOrderDetails(Activity activity, String id) {
		Intent intent = new Intent(activity, MyOrderDetails.class);
		intent.putExtra("order_id", id);
		activity.startActivity(intent);
	}
	
	/**
	 * good_id here is the key that toCreateOrder later forwards from the details screen's intent.
	 */
	public static void toGoodListDetail(Activity activity, String id) {
		Intent listDetails = new Intent(activity, MallGoodListDetails.class);
		listDetails.putExtra("good_id", id);
		activity.startActivity(listDetails);
	}
	
	/**
	 * The id is passed under msg_id.
	 */
	public static void toPostDetail(Activity activity, String id) {
		Intent post = new Intent(activity, CityFriendPostDetails.class);
		post.putExtra("msg_id", id);
		activity.startActivity(post);
	}
}

/*
 * Collects the server addresses the app sends requests to, such as MYORDER, which PaidOrder posts
 * to for its order list. Every field after ImageROOT is ROOT followed by a relative path, joined
 * by plain concatenation with nothing added between, so ROOT decides the host and base path for
 * all of them. Paths keep the server's own casing, such as Friends/ and order/Myorderlist, and are
 * used unchanged. The values are computed once, when the class is first initialized.
 */
package com.landario.xiuai.network;

import com.landario.xiuai.Constant;

/**
 * ROOT is declared before the other fields because static initializers run in source order. Its
 * value comes from a method call, so it is not a compile-time constant, and other classes read it
 * at run time instead of copying it in. The remaining fields are public and not final, so any
 * class can replace an address. Every later request that reads that field then uses the new value,
 * while fields already built from ROOT keep their old text.
 */
public class Urls {
	// 服务器根地址
	public static final String ROOT = Constant.GetWebRoot();
	/**
	 * ImageROOT takes its value from a separate method rather than from ROOT, and none of the
	 * addresses below is built on it, so changing it moves none of them.
	 */
	public static String ImageROOT = Constant.GetWebImageRoot();
	// 注册
	public static String REGISTER = ROOT + "user/reguser";
	// 获取验证码
	public static String GETCAPTCHA = ROOT + "user/getUserCode";
	// 登录
	public static String LOGIN = ROOT + "user/userlogin";
	// 查询所有省信息
	public static String PROVINCEINFO = ROOT + "util/getProvinceInfo";
	// 根据省查询所有市信息
	public static String CITY = ROOT + "util/getCityInfo";
	// 根据市查询所有县信息
	public static String DISTRICT = ROOT + "util/getAreaInfo";
	// 获取我发的信息
	public static String MYISSUE = ROOT + "user/myPublish";
	// 获取好友与宝宝评论
	public static String FRIENDSMSG = ROOT + "Friends/msglist";
	// 查询同城交友宝宝消息
	public static String ISSURECITYFRIEND = ROOT + "user/information";
	// 上传图片
	public static String UPLOADPIC = ROOT + "fileUpload/upload";
	// 获取交友信息，朋友评论
	public static String MSGDETAIL = ROOT + "Friends/msgdetail";
	// 删除交友信息
	public static String DELMSG = ROOT + "user/messageDel";
	// 请求评论
	public static String COMMENTS = ROOT + "Friends/getComments";
	// 发表评论
	public static String SENDCOMMENT = ROOT + "Friends/addComment";
	// 获取约会
	public static String MEETLIST = ROOT + "meet/meetlist";
	// 获取约会详情
	public static String MEETDETAIL = ROOT + "meet/meetDetail";
	// 发表沙龙
	public static String PUBLISHPARTY = ROOT + "user/party";
	// 沙龙回复
	public static String REPCOMMNET = ROOT + "user/repcomment";
	// 点赞
	public static String PRAISE = ROOT + "user/praiseAdd";
	// 删除沙龙
	public static String DELPARTY = ROOT + "user/partyDel";
	// 接受邀请
	public static String ADDMEETVIEW = ROOT + "user/viewAdd";
	// 获取一级类别
	public static String CATEGORY_ONE = ROOT + "category/category_one";
	// 根据一级类别id获取二级类别
	public static String CATEGORY_TWO = ROOT + "category/sub_category";
	// 查询商品列表
	public static String GOODLIST = ROOT + "good/good_list";
	// 查询商品详情
	public static String GOODDETAIL = ROOT + "good/good_detail";
	// 生成订单
	public static String CREATEORDER = ROOT + "order/confirmedOrder";
	// 确认下单
	public static String AFFIRMORDER = ROOT + "order/confirmOrder";
	// 订单支付完成状态
	public static String AFFIRPAY = ROOT + "order/paystatus";
	// 收藏商品
	public static String COLLECTGOOD = ROOT + "collect/collect_good";
	/**
	 * 用户接口列表
	 */
	// 忘记登录密码，重置登录密码
	public static String FINDPASS = ROOT + "user/findUserPass";
	// 修改登录密码
	public static String CHANGEPASS = ROOT + "user/updatePass";
	// 查询用户信息
	public static String USERINFO = ROOT + "user/userinfo";
	// 我的资料
	public static String MYDATA = ROOT + "user/getMyinfo";
	// 修改我的资料
	public static String UPDATA = ROOT + "user/updateMyInfo";
	// 我的订单
	public static String MYORDER = ROOT + "order/Myorderlist";
	// 订单详情
	public static String ORDERDETAIL = ROOT + "order/orderinfo";
	// 删除订单
	public static String DELORDER = ROOT + "order/deleteOrder";
	// 查询购物车列表
	public static String SHOPCARLIST = ROOT + "order/carList";
	// 加入购物车
	public static String ADDSHORCAR = ROOT + "order/addCar";
	// 删除购物车
	public static String delSHOPCAR = ROOT + "order/deletecart";
	// 消息列表
	public static String MESSAGE_LIST = ROOT + "message/message_list";
	// 消息详情
	public static String MESSAGE_DETAIL = ROOT + "message/message_detail";
	// 发消息
	public static String SENDLETTER = ROOT + "message/send_message";
	// 删除消息
	public static String DELMESSAGE = ROOT + "message/del_message";
	// 首页轮播
	public static String BANNER = ROOT + "util/getbanner";
	// 获取轮播图
	public static String PARTYBANNER = ROOT + "util/getPartBanner";
	// 查询我的收藏
	public static String MYCOLLECT = ROOT + "user/myCollect";
	// 取消收藏
	public static String DELETECOLLECT = ROOT + "user/deleteCollect";
	// 获取关注列表
	public static String ATTENTIONLIST = ROOT + "user/attentionList";
	// 查询用户地址列表
	public static String ADDRESSLIST = ROOT + "user/getAddresslist";
	// 增加新地址
	public static String ADD_ADDRESS = ROOT + "user/add_address";
	// 设置默认地址
	public static String SET_DEFAULT = ROOT + "user/set_address_default";
	// 设置隐私
	public static String SETPRIVACY = ROOT + "user/setPrivacy";
	// 获取隐私设置信息
	public static String CHECKPRIVACY = ROOT + "user/checkPrivacy";
	// 查找用户
	public static String SEARCHUSER = ROOT + "user/finduser";
	// 摇一摇
	public static String SHAKE = ROOT + "Friends/shake";
	// 关注用户
	public static String ATTENTIONUSER = ROOT + "user/attentionUser";
	// 取消关注
	public static String UNATTENTION = ROOT + "user/unattention";
	// 举报用户
	public static String REPORTUSER = ROOT + "user/informUser";
	//检查版本更新
	public static String UPDATE=ROOT+"util/checkVersion";
	//关于我们
	public static String ABOUTUS=ROOT+"user/about";
}

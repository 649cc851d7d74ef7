/*
 * Holds the server base address and the names of the server's request endpoints as public static
 * strings. Most constants are bare endpoint names that carry no base address, while a few already
 * begin with server and are full addresses. Every value is computed once, in declaration order,
 * when the class is initialized, so server has to be declared before anything that concatenates
 * it.
 */
package com.velneria.box;

public class API {
	// The address comes from the system property box.server when it is set (a run on this machine).
	public static String server = System.getProperty("box.server", "http://203.0.113.1:8080/cps/");
	/**
	 * Concatenation adds no separator, so server has to end with a slash, as the default does. The
	 * value is fixed at class initialization, so reassigning server later leaves imagePath and
	 * every server-prefixed constant below holding the old base.
	 */
	public static String imagePath = server + "image/";

	/**
	 * Bare names like this one are not addresses on their own; whoever sends the request has to
	 * join them with server.
	 */
	public static String LOGIN = "login"; // 登录
	public static String REGISTER = "memberRegisterForPhone";
	public static String GET_ADLIST = "findHTMLAdvertisementListForPhone"; //首页广告请求
	public static String UPDATEPASSWORDFORPHONE = "updatePasswordForPhone";//动态认证及重置密码功能
	public static String UPDATEMEMBERFORPHONE = "updateMemberInfoForPhone";
	public static String UPDATEMEMBERIMAGEFORPHONE ="updateMemberImageForPhone"; //更改用户头像

	// 商品
	public static String FINDHTMLHOTYESGOODSLIST = "findJSONHotYESGoodsListForPhone";//首页及推荐商品列表请求方法
	
	// 订单
	public static String MY_ORDER_FOR_PHONE = "findJSONMyIndentForPhone";//我的订单
	public static String INTENTDETAIL = "findIndentDetail";//订单详情
	public static String SAVEINDENT = "saveIndent";// 生成订单
	public static String PAYINTENT = "payIndent";// 付款
	public static String FINDGOODSDETAILFORPHONE = "findGoodsDetailForPhone"; //商品详情；活动详情信息数据请求
	public static String FINDHTMLTRADELIST = "findJSONTradeParentListForPhone";//超值换购商品列表数据请求
	public static String FINDTRADEPRENTDETAIL = "findTradeParentDetail";//获得周边活动详情；超值换购详情；拍拍兑详情
	
	//商家
	public static String GET_STORE_LIST = "findHTMLBusinesserList"; // 首页請求商家
	public static String FINDACTIVITY = "findAcxtivityForPhone"; //用户手机请求获取活动信息接口
	/**
	 * Holds the same string as FOLLOW_STORE_LIST below; the two fields are independent, so
	 * changing one does not change the other.
	 */
	public static String GET_FOLLOWED_STORE = "findHTMLMyBusinessers";// 首页请求我的商家
	/**
	 * Unlike most constants here, this one already includes server, so prepending server again
	 * would repeat the base.
	 */
	public static String STORE_ALL_GOODS = server+"findHTMLAllGoodsList";// 商家所有产品 地址
	public static String GET_STORE_DETAIL = "findBusinesserDetailForPhone"; // 商家详情Detail
	public static String STORE_EVALUATION = "findJSONEvaluationListForPhone";// 获取该商家点评评论列表数据的请求
	public static String ADD_STORE_EVALUATION = "addEvaluationForPhone";// 添加评论
	public static String FOLLOW_STORE_LIST = "findHTMLMyBusinessers";// 返回会员关注商家信息列表
	public static String FOLLOW_STORE = "businesserMemberAttention"; // 关注商家
	public static String CANCEL_FOLLOW = "cancleBusinesserMemberAttention";// 取消关注

	// 商品
	public static String GET_PRODUCT_LIST = "findHTMLHotNOGoodsList";// 首页请求商品
	public static String GOODSMEMBERATTENTION = "goodsMemberAttention";// 商品关注
	public static String CANCELGOODSMEMBERATTENTION = "cancleGoodsMemberAttention";// 取消关注

	// 好友
	public static String MY_FRIENDS_LIST = "findEMMyFriendsForPhone";// 我的好友列表接口
	public static String SELECT_FRIEND_FOR_LIST = "findJSONMyFriendsForPhone";// 查询我的好友返回json
	public static String SELECT_FRIEND_FOR_PHONE = "searchFriendsForPhone";// 查询好友
	public static String APPLY_FRIENDS = "applyFriends";// 申请通过好友认证
	public static String FRIENDS_THROUGH_VALIDATION_YES = "friendsThroughValidationYes";// 好友通过验证
	public static String FRIENDS_THROUGH_VALIDATION_NO = "friendsThroughValidationNo";// 好友未通过验证
	public static String DELETEFRIENDS = "deleteFriends";// 会员删除通讯录上的Friend

	// 礼物
	public static String CHOOSE_GIFT = "findGiftInTypeListForPhone";// 选择依赖请求礼物
	public static String SEND_GIFT_FOR_PHONE = "sendGiftForPhone";// 送礼物
	public static String MY_GIFTS_LIST = "findMyGiftForPhone";// 我的礼物

	// 代金券
	public static String MY_COUPON_LIST = "findHTMLMyCoupons";// 我的代金券
	public static String COUPON_DETAIL = "findCouponsDetail";// 查询代金/二维码券详情
	public static String SENDCOUPONS = "sendCouponsForPhone";//赠送代金券现在为二维码券
	public static String SAVECOUPONSACCEMAIL = "saveCouponsAccEmail";//用户手机上传用户邮箱接口
	/**
	 * This constant and the others through SEARCHGAMESET are full addresses built from server at
	 * class initialization.
	 */
	public static String FINDNEARBYCOUPONS = server+"findNearbyCoupons";//根据用户位置请求周边优惠券
	public static String CATCHCHCOUPONS = server+"catchCoupons";//捡优惠劵请求接口(游戏)
	public static String CHANGECATCHCOUNT = server+"changeCatchCount";//游戏次数改变请求接口 
	public static String FINDHTMLFATE = server+"findHTMLFateListForPhone";//天生一对
	public static String FINDCATCHFATEATTIME = server+"findCatchFateAtSameTimeForPhone";
	
	public static String SEARCHGAMESET = server+"searchGameSet";//游戏设置选项
	
	
	// 收藏
	public static String MY_COLLECT = "findHTMLMyGoods";// 我的收藏查询接口

	// 意见反馈
	public static String FEEDBACK = "saveFeedbackForPhone";// 意见反馈

	// 检测更新
	public static String UPDATE_VERSION = server+ "findVersionAndroid";
	

	/**
	 * Same value as ADD_STORE_EVALUATION above.
	 */
	public static String ADDEVALUATION = "addEvaluationForPhone";//添加用户评论和上传评论图片
	public static String WELCOMEPAGE = "findWelcomePageAllForPhone";//获取开场页
	public static String RECOMMENDSTORE = "findRecommendListForPhone";//获取动态推荐商家列表
	/**
	 * Same value as GET_STORE_LIST above.
	 */
	public static String BUSINESSERGROUP = "findHTMLBusinesserList";//获取商家分组信息

	/**
	 * Full address, like SENDMESSAGE below; neither needs server added.
	 */
	public static String ADDCOUNTANDPASS = server+"setThirdpartyAccountAndPassword";//设置用户第三方平台账户和密码
	
	public static String SENDMESSAGE = server+"sendChatMessageForPhone";//发送消息给单个或多个用户
	
	public static String MOODSLIST = "findHTMLFeelingList";//获取消息列表
	public static String NEARMOODSLIST = "findJSONNewFeelingList";//根据位置信息获取最新发布的消息列表
	public static String DELETEFEELING = "batchDeleteFeeling";//删除消息
	public static String SAVEFEELING = "saveFeeling";//添加发布消息
	public static String SAVEFEELINGREPLY = "saveFeelingReply";//添加留言
	public static String SAVEFEELINGREPLYCHILD = "saveFeelingReplyChild";//添加留言的子回复
	
	public static String SENDPHONEAUTH = "sendPhoneAuth";//验证手机身份
	public static String SENDPHONEAUTHFORREGISTER = "sendPhoneAuthForRegister";//注册发送动态密码，验证注册手机号是否合法
	public static String FINDPASSWORD = "findPassword";//根据动态密码和手机号码查找用户密码，并发送密码到指定手机号码上
	public static String RETURNINDENT = "returnIndent";//商家确认退货
}

/*
 * Defines one int code for each tracked user behavior, as public static final fields with no
 * methods and no state, which callers pass wherever a behavior type is needed. No two fields share
 * a value, so each code maps back to exactly one field, and a new code must take a number that is
 * still free. Values are grouped by range rather than by declaration order: M_ fields use 0–11,
 * card C_ fields 100–193, S_ 200–217, E_ 310–313, MINE_ 320–348, C_DETAIL_FROM_ 350–358, DYN_
 * 400–442 and NEWS_ 500–580.
 */
package com.valnetec.yunpian.app.constant;

/**
 * Every member is a compile-time int constant, so Java copies each value into the calling code;
 * after a value changes, the callers must be recompiled before they use the new number.
 */
public class UserBehaviorTypeConstant {

	// 计数型

	/**
	 * 启动次数
	 */
	public static final int M_START_TIMES = 2;
	/**
	 * 用户使用总时间 时间单位：秒
	 */
	public static final int M_USER_TOTAL_TIME = 3;
	/**
	 * 用户在后台使用总时间 时间单位：秒
	 */
	public static final int M_USER_BACKGROUND_TIME = 4;

	/**
	 * 用户前台使用总时间 时间单位：秒
	 */
	public static final int M_USE_FOREGROUND_TIME = 5;

	/**
	 * 用户升级
	 */
	public static final int M_USER_UPDATE = 6;

	// 具体型

	/**
	 * 用户安装
	 */
	public static final int M_USER_INSTALL = 0;

	/**
	 * 用户卸载
	 */
	public static final int M_USER_UNINSTALL = 1;

	/**
	 * 点击“扩展关系”按钮
	 */
	public static final int M_EXPAND_RELATION = 9;

	/**
	 * 点击“方体”按钮
	 */
	public static final int M_CUBE_CLICK = 7;

	/**
	 * 点击“说说”按钮
	 */
	public static final int M_SAYSAY_CLICK = 8;

	/**
	 * 点击“我的”按钮
	 */
	public static final int M_MINE = 10;

	/**
	 * 点击“动态”按钮
	 */
	public static final int M_DYNAMIC_CLICK = 11;

	// --------------------“名片个打开”计数型-------------------- //
	// 计数型

	/**
	 * 名片交换，当账户没有名片拍照
	 */
	public static final int C_NULL_TAKE_PIC = 100;

	/**
	 * 名片交换，当账户没有名片相册中选取
	 */
	public static final int C_NULL_ALBUM = 101;

	/**
	 * 名片交换，当账户没有名片同步通讯录
	 */
	public static final int C_NULL_SYNC_CONTACT = 102;

	/**
	 * 好友列表命片拍照
	 */
	public static final int C_TAKE_PIC = 103;

	/**
	 * 好友列表命片，相册选择
	 */
	public static final int C_ALBUM = 104;

	/**
	 * 好友列表名片，同步通讯录
	 */
	public static final int C_SYNC_CONTACT = 105;

	/**
	 * 点击”名片交换“按钮
	 */
	public static final int C_BTN_EXCHANGE = 141;

	/**
	 * 点击”密友名片“按钮
	 */
	public static final int C_BTN_INVITE = 151;

	/**
	 * 点击“索取名片”按钮
	 */
	public static final int C_BTN_REQ_CARD = 161;

	/**
	 * 点击“请求推荐”按钮
	 */
	public static final int C_BTN_REQ_RECOMMEND = 171;

	/**
	 * 点击“请求荐给某人”按钮
	 */
	public static final int C_BTN_REQ_SOMEONE_RECMMD = 172;

	// --------------------“名片其他”计数型-------------------- //
	// 计数型

	/**
	 * 显示“好友列表”
	 */
	public static final int C_FRIEND_LIST = 130;

	/**
	 * 显示“互动列表”
	 */
	public static final int C_SHOW_INTERACT = 131;

	/**
	 * 添加“互动列表”
	 */
	public static final int C_ADD_INTERACT = 132;

	/**
	 * 显示“我的名片”
	 */
	public static final int C_MINE = 120;

	/**
	 * 点击“推荐”按钮
	 */
	public static final int C_RECOMMEND = 121;

	/**
	 * 点击“搜索”按钮
	 */
	public static final int C_SEARCH = 122;

	/**
	 * 显示“密友列表”
	 */
	public static final int C_INVITE_LIST = 150;

	/**
	 * 显示“名片需求列表”
	 */
	public static final int C_REQUIRE_CARD_LIST = 160;

	/**
	 * 显示“名片交换列表”
	 */
	public static final int C_EXCHANGE_LIST = 140;

	/**
	 * 显示"推荐列表"
	 */
	public static final int C_RECOMMEND_LIST = 170;

	// --------------------“名片流程”计数型-------------------- //
	// 计数型
	/**
	 * 进入“好友详情”页面
	 */
	public static final int C_SHOW_CARD_DETAIL = 180;

	/**
	 * 点击“好友详情”页面的“好友圈”图标
	 */
	public static final int C_DETAIL_FOAF = 181;

	/**
	 * 点击“好友详情”页面的“多媒体”图标
	 */
	public static final int C_DETAIL_MULTIMEDIA = 182;

	/**
	 * 点击“好友详情”页面的“联系方式”图标
	 */
	public static final int C_DETAIL_CONTACT_INFO = 183;

	/**
	 * 点击“好友详情”页面的“地址信息”图标
	 */
	public static final int C_DETAIL_ADDR_INFO = 184;

	/**
	 * 点击“好友详情”页面的“更多名片信息”
	 */
	public static final int C_DETAIL_CARD_NAME = 185;

	/**
	 * 点击“好友详情”页面的“更多公司信息”
	 */
	public static final int C_DETAIL_CARD_COMPANY = 186;

	/**
	 * 点击“好友详情”页面的“分享名片”图标
	 */
	public static final int C_DETAIL_SHARE_CARD = 187;

	/**
	 * 点击“好友详情”页面的“引荐”功能图标
	 */
	public static final int C_DETAIL_INTRODUCE_BY_PLATFORM = 176;

	/**
	 * 点击“好友详情”页面的“发送消息”功能图标
	 */
	public static final int C_DETAIL_SEND_MSG = 133;

	/**
	 * 点击“好友详情”页面的“添加互动”功能图标
	 */
	public static final int C_DETAIL_INTERACT = 134;

	/**
	 * 点击“好友详情”页面的“要求交换名片”功能图标
	 */
	public static final int C_DETAIL_EXCHANGE = 142;

	/**
	 * 点击“好友详情”页面的“邀请成密友”功能图标
	 */
	public static final int C_DETAIL_INVITE = 152;

	/**
	 * 点击“好友详情”页面的“要求好友名片”功能图标
	 */
	public static final int C_DETAIL_REQ_CARD = 162;

	/**
	 * 点击“好友详情”页面的“荐给某人”功能图标
	 */
	public static final int C_DETAIL_SOMEONE_RECMMD = 175;

	/**
	 * 弹出“荐给某人”页面后点击“发送”按钮
	 */
	public static final int C_DIALOG_RECOMMD_SEND = 173;

	/**
	 * 弹出“荐给某人”页面后点击“取消”按钮
	 */
	public static final int C_DIALOG_RECOMMD_CANCEL = 174;

	// --------------------“名片引荐详情打开”计数型-------------------- //

	/**
	 * 进入某一请求状态下的详情页面
	 */

	public static final int C_DETAIL_FROM_AIMED = 357;

	/**
	 * 进入某一请求状态下的详情页面
	 */
	public static final int C_DETAIL_FROM_AGENCY = 356;

	/**
	 * 进入某一请求状态下的详情页面
	 */
	public static final int C_DETAIL_FROM_SYS_RECMMD = 358;

	// --------------------好友圈附近的人计数型-------------------- //
	// 计数型

	/**
	 * 通过点击世界标
	 */
	public static final int C_FOAF_EXCHANGE = 190;

	/**
	 * 通过点击邀请好友红点
	 */
	public static final int C_FOAF_INVITE = 191;

	/**
	 * 通过点击(交换名片替换成索取名片)索取名片标
	 */
	public static final int C_FOAF_ERQ_CARD = 192;

	/**
	 * 通过点击推荐人标
	 */
	public static final int C_FOAF_INTRODUCE = 193;

	// --------------------我主页计数型-------------------- //
	// 计数型

	/**
	 * 进入“我主页”
	 */
	public static final int S_NEW_FRIEND_CLICK = 200;

	/**
	 * 通过点击消息对象
	 */
	public static final int S_NEW_FRIEND_INFO = 201;

	/**
	 * 点击新闻
	 */
	public static final int S_NEWS_CLICK = 202;

	/**
	 * 新闻位置
	 */
	public static final int S_NEWS_PLACE = 203;

	/**
	 * 点击聊宝系统器
	 */
	public static final int S_CHAT_ENTRY = 204;

	/**
	 * 进入引荐页时展示堆积引荐
	 */
	public static final int S_INTRO_SHOW_AIMED = 210;

	/**
	 * 引荐转达时点击同意
	 */
	public static final int S_INTRO_AGENCY_AGREE = 211;

	/**
	 * 引荐转达时点击拒绝
	 */
	public static final int S_INTRO_AGENCY_REJECT = 212;

	/**
	 * 点击通过成为密友
	 */
	public static final int S_INTRO_AIMED_AGREE = 214;

	/**
	 * 点击拒绝成为密友
	 */
	public static final int S_INTRO_AIMED_REJECT = 215;

	/**
	 * 点击“原话回复”按钮
	 */
	public static final int S_INTRO_SHOW_ORIGINAL = 213;

	/**
	 * 点击“转达该名片给 ”按钮
	 */
	public static final int S_INTRO_AGENCY_TRANSFER_CLICK = 217;

	/**
	 * 进入引荐页时展示引荐转达
	 */
	public static final int S_INTRO_AGENCY_RCV_RESP_CLICK = 216;

	// --------------------扩展关系计数型-------------------- //

	/**
	 * 点击“扩展关系”
	 */
	public static final int MINE_EXPAND_CLICK = 347;

	// --------------------黑方体计数型-------------------- //

	/**
	 * 显示“附近的人”
	 */
	public static final int E_RADAR = 310;

	/**
	 * 点击“二维码”按钮
	 */
	public static final int E_QR_CODE = 311;

	/**
	 * 点击相机按钮
	 */
	public static final int E_TAKE_PIC = 312;

	/**
	 * 点击二维码标
	 */
	public static final int E_QR_CODE_ICON = 313;

	// --------------------自适应导航标计数型-------------------- //

	/**
	 * 点击主界面的子按钮
	 */
	public static final int NEWS_MAIN_SUB_BTN = 500;

	/**
	 * 点击主界面的标签按钮
	 */
	public static final int NEWS_MAIN_TAB_CAR = 501;

	/**
	 * Each tab code is 500 plus a category index, from 501 for CAR to 516 for FINANCIAL, and the
	 * same index reappears in the content and ad codes below.
	 */
	public static final int NEWS_MAIN_TAB_BUSINESS = 502;
	public static final int NEWS_MAIN_TAB_SCIENCE = 503;
	public static final int NEWS_MAIN_TAB_ART = 504;
	public static final int NEWS_MAIN_TAB_E_BUSINESS = 505;
	public static final int NEWS_MAIN_TAB_SPORTS = 506;
	/**
	 * STOCK has index 7, so its content code is 537 and its ad code 567.
	 */
	public static final int NEWS_MAIN_TAB_STOCK = 507;
	public static final int NEWS_MAIN_TAB_FASHION = 508;
	public static final int NEWS_MAIN_TAB_BODY_BUILDING = 509;
	public static final int NEWS_MAIN_TAB_NEWS = 510;
	public static final int NEWS_MAIN_TAB_INTERNET = 511;
	public static final int NEWS_MAIN_TAB_WOMEN = 512;
	public static final int NEWS_MAIN_TAB_START_UP = 513;
	public static final int NEWS_MAIN_TAB_READING = 514;
	public static final int NEWS_MAIN_TAB_JOURNEY = 515;
	/**
	 * FINANCIAL, at index 16, is the last category; a seventeenth category would need 517, 547 and
	 * 577, and none of these is used yet.
	 */
	public static final int NEWS_MAIN_TAB_FINANCIAL = 516;

	/**
	 * Each content code adds 30 to the matching tab code, so the CAR tab's 501 becomes 531.
	 */
	public static final int NEWS_MAIN_CONTENT_CAR = 531;

	/**
	 * BUSINESS gives 502 + 30 = 532; keep this offset when editing so that each tab code stays
	 * paired with its content code.
	 */
	public static final int NEWS_MAIN_CONTENT_BUSINESS = 532;
	public static final int NEWS_MAIN_CONTENT_SCIENCE = 533;
	public static final int NEWS_MAIN_CONTENT_ART = 534;
	public static final int NEWS_MAIN_CONTENT_E_BUSINESS = 535;
	public static final int NEWS_MAIN_CONTENT_SPORTS = 536;
	public static final int NEWS_MAIN_CONTENT_STOCK = 537;
	public static final int NEWS_MAIN_CONTENT_FASHION = 538;
	public static final int NEWS_MAIN_CONTENT_BODY_BUILDING = 539;
	public static final int NEWS_MAIN_CONTENT_NEWS = 540;
	public static final int NEWS_MAIN_CONTENT_INTERNET = 541;
	public static final int NEWS_MAIN_CONTENT_WOMEN = 542;
	public static final int NEWS_MAIN_CONTENT_START_UP = 543;
	public static final int NEWS_MAIN_CONTENT_READING = 544;
	public static final int NEWS_MAIN_CONTENT_JOURNEY = 545;
	/**
	 * The content block ends at 546, which leaves 547–560 unused before the ad block starts.
	 */
	public static final int NEWS_MAIN_CONTENT_FINANCIAL = 546;

	/**
	 * Each ad code adds 60 to the tab code, or 30 to the content code, so CAR runs 501, 531, 561.
	 */
	public static final int NEWS_DETAIL_CAR_AD = 561;

	public static final int NEWS_DETAIL_BUSINESS_AD = 562;
	public static final int NEWS_DETAIL_SCIENCE_AD = 563;
	public static final int NEWS_DETAIL_ART_AD = 564;
	public static final int NEWS_DETAIL_E_BUSINESS_AD = 565;
	public static final int NEWS_DETAIL_SPORTS_AD = 566;
	public static final int NEWS_DETAIL_STOCK_AD = 567;
	public static final int NEWS_DETAIL_FASHION_AD = 568;
	/**
	 * BODY_BUILDING has index 9 and therefore uses 509, 539 and 569.
	 */
	public static final int NEWS_DETAIL_BODY_BUILDING_AD = 569;
	public static final int NEWS_DETAIL_NEWS_AD = 570;
	public static final int NEWS_DETAIL_INTERNET_AD = 571;
	public static final int NEWS_DETAIL_WOMEN_AD = 572;
	public static final int NEWS_DETAIL_START_UP_AD = 573;
	public static final int NEWS_DETAIL_READING_AD = 574;
	public static final int NEWS_DETAIL_JOURNEY_AD = 575;
	/**
	 * The ad block ends at 576, the last code that is tied to a category index.
	 */
	public static final int NEWS_DETAIL_FINANCIAL_AD = 576;

	/**
	 * This code stands apart from the per-category blocks at 580, above the last ad code 576, and
	 * it follows no index offset.
	 */
	public static final int NEWS_CATEGORY_SUB_BTN = 580;

	// 动态
	public static final int DYN_BACKGROUND = 404;
	/**
	 * The dynamic-feed codes 400–410 are declared out of numeric order; with DYN_BACKGROUND
	 * holding 404, all eleven numbers in that run are taken.
	 */
	public static final int DYN_PUBLIC = 400;
	/**
	 * DYN_COMMENT's 408 is a different code from DYN_COMMENT_LIST's 435 and DYN_REWARD_COMMENT's
	 * 438, despite the similar names.
	 */
	public static final int DYN_COMMENT = 408;
	public static final int DYN_SEARCH = 401;
	public static final int DYN_SETTING = 402;
	public static final int DYN_SIGN = 403;
	/**
	 * 410 is the highest code in the first dynamic run, so 411–419 stay free before the
	 * personal-page codes.
	 */
	public static final int DYN_SPREAD = 410;
	public static final int DYN_MINE_AVATAR = 405;
	public static final int DYN_FRIEND_AVATAR = 407;
	public static final int DYN_DETAIL_IN = 406;
	/**
	 * DYN_REWARD's 409 is kept apart from DYN_REWARD_LIST's 434 and DYN_REWARD_CLICK's 437.
	 */
	public static final int DYN_REWARD = 409;

	/**
	 * The personal-page codes run from 420 to 426 in declaration order, which leaves 427–429
	 * unused.
	 */
	public static final int DYN_PERSONAL_RET = 420;
	public static final int DYN_PERSONAL_MSG = 421;
	public static final int DYN_PERSONAL_SIGN = 422;
	public static final int DYN_PERSONAL_BACKGROUND = 423;
	public static final int DYN_PERSONAL_AVATAR = 424;
	public static final int DYN_PERSONAL_ADD_DYN = 425;
	public static final int DYN_PERSONAL_DTAIAL = 426;

	/**
	 * The detail-page codes take 430–433 in declaration order.
	 */
	public static final int DYN_DETAIL_RET = 430;
	public static final int DYN_DETAIL_REPORT = 431;
	public static final int DYN_DETAIL_AVATAR = 432;
	public static final int DYN_DETAIL_PIC_CLICK = 433;

	/**
	 * The list and reward codes 434–439 follow 433 with no gap, so no number is spare between the
	 * detail block and 440.
	 */
	public static final int DYN_REWARD_LIST = 434;
	public static final int DYN_COMMENT_LIST = 435;
	public static final int DYN_EXPAND_LIST = 436;
	public static final int DYN_REWARD_CLICK = 437;
	public static final int DYN_REWARD_COMMENT = 438;
	public static final int DYN_REWARD_EXPAND = 439;

	/**
	 * The friend-page codes use 440–442, and the DYN_ family ends at 442.
	 */
	public static final int DYN_FRIEND_RET = 440;
	public static final int DYN_FRIEND_FRIEND_AVATAR = 441;
	public static final int DYN_FRIEND_DETAIL = 442;

	/**
	 * 点击我的页面“关于我们”
	 */
	public static final int MINE_ABOUT_US = 341;

	/**
	 * The MINE_ codes from 340 to 348 are split across the class: MINE_ABOUT_US holds 341 above
	 * and MINE_EXPAND_CLICK holds 347 much earlier.
	 */
	public static final int MINE_ACCOUNT = 340;
	public static final int MINE_SERVICE_PRIVICY = 342;
	public static final int MINE_OUR_WEB = 343;

	/**
	 * Feedback and its commit take the consecutive values 344 and 345.
	 */
	public static final int MINE_FEEDBACK = 344;
	public static final int MINE_FEEDBACK_COMMIT = 345;

	/**
	 * 346 fills the gap between the feedback codes and MINE_EXPAND_CLICK's 347.
	 */
	public static final int MINE_UPDATE_VERSION = 346;

	/**
	 * The counter codes take 330–333, which leaves 334–339 unused before 340.
	 */
	public static final int MINE_FRIEND_NUM = 330;
	public static final int MINE_BE_ATTENTION_NUM = 331;
	public static final int MINE_CONNECTIONS = 332;
	public static final int MINE_HONOUR = 333;

	/**
	 * The card-editing codes take 320–322, so 323–329 remain free.
	 */
	public static final int MINE_CARD_EDIT = 320;
	public static final int MINE_CARD_SAVE = 321;
	public static final int MINE_CARD_TEMPLETE = 322;

	/**
	 * 348 completes the 340–348 run, so every number in it is now taken.
	 */
	public static final int MINE_SHARE_CARD = 348;

	/**
	 * 350–355 join 356–358, which are declared earlier, so the whole 350–358 run is used, while
	 * 349 is still free.
	 */
	public static final int C_DETAIL_FROM_FRIEND = 350;
	public static final int C_DETAIL_FROM_EXCHANGE = 351;
	public static final int C_DETAIL_FROM_INVITE = 352;
	public static final int C_DETAIL_FROM_REQ = 353;
	public static final int C_DETAIL_FROM_CHAT = 354;
	/**
	 * 355 is declared last but is not the highest value in the class; NEWS_CATEGORY_SUB_BTN's 580
	 * is.
	 */
	public static final int C_DETAIL_FROM_AVATAR = 355;
}

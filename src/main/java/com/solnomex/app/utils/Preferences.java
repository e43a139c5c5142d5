/*
 * Holds constants only, with no state or methods, grouped in nested classes. CONST holds fixed app
 * values, LOCAL holds preference key strings and request type strings, BROADCAST_ACTION holds
 * broadcast action strings, and INTENT_EXTRA holds Intent extra keys. Callers read them
 * statically. For example, UserUnbindTelActivity reads the stored phone under LOCAL.PHONE and
 * passes LOCAL.CHECK_OLDPHONE as the type of both its code request and its check.
 */
package com.solnomex.app.utils;

/**
 * 
 * @action 项目配置
 */
public class Preferences {


	/**
	 * Declared as the boxed Boolean rather than boolean, so using it in a condition unboxes it.
	 */
	public static final Boolean DEBUG = true;

	/*常变量*/
	public static class CONST {
		public static final String APP_ID = "YOUR_WECHAT_APP_ID";
		public static final String PARTNER_ID = "YOUR_PARTNER_ID";
		public static final String CITY = "苏州";
	}
	/* 本地化配置 */
	public static class LOCAL {

		/**
		 * Values with the local.solnomex. prefix name stored preference entries; PHONE is read
		 * as the bound number. After renaming one, values saved under the old key are no longer
		 * read.
		 */
		public static final String PHONE = "local.solnomex.phone";
		public static final String TOKEN = "local.solnomex.token";
		public static final String LOGIN_TPYE = "android";
		public static final String REFRESHTOKEN = "local.solnomex.REFRESHTOKEN";
		public static final String PUSH = "local.solnomex.xxxxPUSH";
		public static final String SELECT_ID = "local.solnomex.SELECT_ID"; //选择分店的id
		public static final String SELECT_BRANCHNO = "local.solnomex.SELECT_branchNo"; //选择分店的brandNo
		public static final String SELECT_TYPE = "local.solnomex.SELECT_TYPE";//分店选择方式
		public static final String USERID = "local.solnomex.USERID";
		public static final String SELECT_ADDRESS = "local.solnomex.SELECT_ADDRESS";//地址选择方式
		/**
		 * The stored key is local.solnomex.SELECT_SHANGMEN, shorter than the constant name, so a
		 * search for the key string must use that form.
		 */
		public static final String SELECT_SHANGMEN_YUNFEI = "local.solnomex.SELECT_SHANGMEN";//上门云费
		public static final String SHUAXIN_CART  = "local.solnomex.SHUAXIN_CART";//刷新购物车
		public static final String ISVIP  = "local.solnomex.isvip";//是否是会员了
		public static final String SVIPLEVEL  = "local.solnomex.sviplevel";
		public static final String VIPDATE  = "local.solnomex.vipdate";

		/**
		 * These plain strings carry no local.solnomex. prefix, unlike the keys above them.
		 */
		public static final String Only_Product = "product";
		public static final String DO_MYSELF = "do_myself";

		public static final String KF_NUMBER = "400-000-0000";//客服电话
		public static final String Only_Lvzhi = "lvzhi"; //电耗
		public static final String LONGEST_WASHING_TIME = "washing_time";
		public static final String Both_Product_Lvzhi = "product_And_lvzhi";//既有水耗也有电耗
		public static final String LASTTIME = "local.solnomex.LASTTIME";//时间戳
		public static final String LAT = "local.solnomex.LAT";//纬度
		public static final String LNG = "local.solnomex.LNG";//经度
		public static final String IMEI = "local.solnomex.imei";//energyChaxun标记
		public static final String FIRSTRUN  = "local.solnomex.FIRSTRUN";
		public static final String XIE_YI  = "http://www.sample-host.example/files/mprotocal.html";//协议与条款
		/**
		 * UserUnbindTelActivity passes this same value to fetchAuthCode and to verifyCode, so the
		 * code request and its check name the same type; changing it changes both.
		 */
		public static final String CHECK_OLDPHONE = "chgoldphone";
		public static final String CHECK_NEWPHONE = "chgnewphone";
		public static final String CHECK_REGIST = "regist";
		public static final String SERVICE_PHONE = "solnomex_kf_number";
		public static final String ZHISHI_WIDTH = "zhishi_width";
	}
    /**
	 * 本地化推送
	 * 命名规则：所属包.BROADCAST_ACTION.ACTION名称
	 */
	public static class BROADCAST_ACTION {

		/**
		 * The values use several prefixes (com.solnomex., solnomex.user., solnomex.city. and
		 * others), so a sender and its receiver must use the exact same string. Two actions given
		 * one value would reach the receivers of both.
		 */
		public static final String MSG = "com.solnomex.msg";
		public static final String PUSHONBIND = "solnomex.user.PUSHONBIND";
		public static final String UNBINDPUSH = "com.solnomex.unbindpush";
		public static final String CART_ADD = "solnomex.user.info.CART_ADD";
		public static final String CART_UPDATE = "solnomex.user.info.CART_UPDATE";
		public static final String ADDRESS_UPDATE = "solnomex.view.ADDRESS_UPDATE.update";
		public static final String BANK_ADD = "solnomex.city.BANK_ADD";
		public static final String BANK_CATEGORY = "solnomex.city.BANK_CATEGORY";
		public static final String ORDER_UPDATE = "solnomex.user.info.ORDER_UPDATE";
		public static final String ADDRESS_SELECT = "solnomex.user.info.ADDRESS_SELECT";
		public static final String ORDER_DEL = "solnomex.user.info.ORDER_DEL";
		public static final String USER_AUTH = "solnomex.user.info.USER_AUTH"; //用户信息
		public static final String USERSIGNIN = "solnomex.city.USERSIGNIN";
		public static final String USERSIGNCANCAL = "com.solnomex.USERSIGNCANCAL";
		public static final String USERSIGNOUT = "solnomex.select.USERSIGNOUT";
		public static final String USERREFRESH = "solnomex.city.REFRESH";
		public static final String GO_HOME = "com.solnomex.back_home";
		public static final String CLOUD_SELECT = "solnomex.user.CLOUD_SELECT";
		public static final String FINISH = "com.solnomex.FINISH";
		public static final String ORDER_GO = "com.solnomex.ORDER_GO";
		public static final String CART_GO = "com.solnomex.Cart_go";


	}

	/**
	 * Intent传递参数
	 * 命名规则：所属包.INTENT_EXTRA.EXTRA名称
	 */
	public static class INTENT_EXTRA {
		/**
		 * TOKEN uses the intent.solnomex. prefix while the three push keys below use
		 * intent.health.; a sender and a reader must use the same constant for the extra to be
		 * found.
		 */
		public static final String TOKEN = "intent.solnomex.extra.push.token";
		public static final String PUSH_USER_ID = "intent.health.push.userid";
		public static final String PUSH_CHANNEL_ID = "intent.health.push.channelid";
		public static final String PUSH_DATA_CODE = "intent.health.push.data.code";

		/**
		 * The map extras pass a position, tip text and zoom level together under separate keys.
		 */
		public static final String MAP_LAT = "intent.solnomex.map.lat";
		public static final String MAP_LNG = "intent.solnomex.map.lng";
		public static final String MAP_MARKER_TIP = "intent.solnomex.map.tip";
		public static final String MAP_ZOOM = "intent.solnomex.map.zoom";
	}

}

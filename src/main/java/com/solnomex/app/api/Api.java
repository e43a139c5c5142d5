/*
 * Wraps the app's HTTP endpoints. Most request methods write their arguments into one shared
 * RequestParams object and pass it, with the inherited handler, to a static Client.get or
 * Client.post call for a path. The two-argument constructor seeds that object with the session
 * token from MainApplication, and many methods strip the token again before anonymous calls such
 * as fetching an auth code or listing products. The parameters live for the whole instance, so
 * keys added or removed by one call stay in place for any later call on the same object. Replies
 * are unpacked by parse, which returns the "data" value for code 200 and otherwise throws a
 * ResponseException carrying the server's "msg".
 */
package com.solnomex.app.api;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.mslibs.api.BaseApi;
import com.mslibs.api.CallBack;
import com.mslibs.api.ResponseException;
import com.solnomex.app.MainApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Api extends BaseApi {
	
	private MainApplication mApp;
	
	protected String TAG = "Api";
	/**
	 * Becomes true only when the constructor receives a non-null app whose token is non-empty;
	 * otherwise it stays false.
	 */
	boolean hastoken = false;
	


	/**
	 * Shared by every request method of this instance, and nothing here clears it. A key put by
	 * one call, for example "orderId", is still sent by the next call, and a "token" removed by
	 * one call stays removed.
	 */
	private RequestParams params = new RequestParams();
	
	/**
	 * Leaves mApp null and puts no token into params. Methods that read mApp.getToken(), such as
	 * verifySMSLogin and listAd, therefore need the two-argument constructor.
	 */
	public Api() {
		super();
	}
	public Api(CallBack callBack,MainApplication app){
		super(callBack);
		setLog(Client.logReplies);
		if (null!=app) {
			this.mApp = app;
			String token = mApp.getToken();
			// A null or empty token is not stored, so requests from an app with no token carry no
			// "token" key at all.
			if (!TextUtils.isEmpty(token)) {
				hastoken = true;
				params.put("token", token);
			}
		}
	}
	

	@Override
	public String parse(String content) throws ResponseException, JSONException {
		// The reply must be a single JSON object; its keys are scanned in whatever order the
		// iterator gives, and keys other than code, msg and data are ignored.
		JSONObject result = new JSONObject(content);
		// These defaults apply when a key is absent. With no "code" the value stays 0 and the call
		// fails; with no "msg" the exception text is empty; with no "data" a successful reply
		// returns null.
		int code = 0;
		String msg = "";
		String data = null;
		Iterator<?> iterator = result.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (key.equals("code")) {
				code = result.getInt(key);
				// Only positive codes are forwarded, and only when a callback was supplied. For
				// {"code":401,"msg":"expired"}, setCode(401) runs before the exception below.
				if (code > 0 && mCallBack != null)
					mCallBack.setCode(code);
			} else if (key.equals("msg")) {
				msg = result.getString(key);
			} else if (key.equals("data")) {
				data = result.getString(key);
			}
		}

		// Success means exactly code 200: {"code":200,"data":"ok"} returns "ok". Any other code,
		// including 201, throws with the msg text.
		if (code == 200)
			return data;
		else{
			throw new ResponseException(msg);
		}
	}

	/**
	 * 校验验证码
	 * 
	 * @param verifycode
	 *            传入验证码
	 * @param type
	 *            验证码类型
	 * @param phone
	 *            手机号
	 */
	public void verifyCode(String phone, String verifycode, String type) {
		// These fields are sent together with whatever token the constructor stored.
		params.put("type", type);
		params.put("verifyCode", verifycode);
		params.put("mobile", phone);
		Client.post("member/checkAuthCode", params, handler);
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 *            手机号
	 * @param type
	 */
	public void fetchAuthCode(String phone, String type) {

		// A null or empty type is left out of the request rather than sent as an empty value.
		if(!TextUtils.isEmpty(type)){
			params.put("type", type);
		}
		params.put("mobile", phone);
		// The code is requested without the session token, and the removal also lasts for later
		// calls on this instance.
		params.remove("token");
		Client.post("member/fetchAuthCode", params, handler);

	}

	/**
	 * 第三方登陆获取验证码
	 * 
	 * @param phone
	 * @param access_token
	 *            令牌
	 */
	public void fetchThirdAuthCode(String phone, String access_token) {
		params.put("mobile", phone);
		// Overwrites any stored session token with the third-party access token under the same
		// "token" key.
		params.put("token", access_token);
		Client.post("member/fetchThirdAuthCode", params, handler);

	}

	/**
	 * 短信验证码登录
	 * @param phone
	 * @param code
	 */
	public void verifySMSLogin(String phone, String code) {
		// Needs mApp from the two-argument constructor. When the app has a token, the constructor
		// may have stored it, so it is dropped before the SMS login.
		if (mApp.getToken()!=null) {
			params.remove("token");
		}
		params.put("origin", "android");
		params.put("mobile", phone);
		params.put("verifyCode", code);
		Client.post("member/verifySMSLogin", params, handler);
	}

	// 第三方登录 qq
	public void loginByQQ(String user_id, String pay_token, String pf) {
		// This method removes nothing, so any token already in params is sent along with the QQ
		// identifiers.
		params.put("pf", pf);
		params.put("openId", user_id);
		params.put("openKey", pay_token);
		params.put("origin", "android");
		Client.post("member/loginByQQ", params, handler);
	}

	public void loginByWeibo(String accessToken) {
		params.put("origin", "android");
		params.put("accessToken", accessToken);
		Client.post("member/loginByWeibo", params, handler);
	}

	// 微信登陆
	public void loginByWechat(String accessToken, String openId, String unionId) {
		params.put("origin", "android");
		params.put("accessToken", accessToken);
		params.put("openId", openId);
		params.put("unionId", unionId);
		Client.post("member/loginByWechat", params, handler);
	}

	// 绑定手机号
	public void setMemberInfo(String username, String verifyCode, String type,
			String access_token) {
		// The same username value fills both nickName and mobile, and access_token replaces the
		// stored session token.
		params.put("type", type);
		params.put("nickName", username);
		params.put("mobile", username);
		params.put("origin", "android");
		params.put("verifyCode", verifyCode);
		params.put("token", access_token);
		Client.post("member/setMemberInfo", params, handler);
	}

	/**
	 * 刷新用户令牌
	 * @param token
	 */
	public void refreshToken(String token) {
		// The old token is removed so that only refreshToken identifies the session. For example,
		// refreshToken("r1") posts refreshToken=r1 with no token key.
		params.remove("token");
		params.put("refreshToken",token);
		Client.post("member/refreshToken", params, handler);
	}

	public void getMaxVolume() {
		 params.remove("token");
		  Client.get("box/getMaxVolume",params,handler);
	}
	/**
	 * 显示栏目
	 */
	public void listTopCls(){
		 params.remove("token");
		  Client.get("products/listTopCls",params,handler);
	}

	/**
	 * 获取商品描述
	 * @param productid
	 */
	public void getPruductDescrip(String productid){
		 // The product id becomes part of the path rather than a form field; for example,
		 // productid 42 requests products/getProdDetail/42.
		 params.remove("token");
		 Client.get("products/getProdDetail/"+productid,params,handler);
	}
	/**
	 * 获取广告
	 */
	public void listAd(){
		 params.remove("token");
		 // The app token moves from the "token" key to "adtoken". It is read from mApp rather than
		 // from params, so mApp must be set.
		 params.put("adtoken", mApp.getToken());
		 Client.post("member/listAd",params,handler);
	}
	
	/**
	 * 获取版本信息
	 */
	public void appver(){
		 params.remove("token");
		 Client.post("property/appver",params,handler);
	}
	
	/*
	 * 获取子类接口
	 */
	public void listSubCls(String id) {
		 params.remove("token");
		params.put("parentId", id);
		// parentId is put into params, but Client.get receives the id string in place of the
		// params object.
		Client.get("products/listSubCls", id, handler);
	}
	
	/**
	 * 获取商品
	 * @param id
	 */
	public void listProducts(String id) {
		params.put("parentId", id);
		 params.remove("token");
		// Like listSubCls, this passes the id string to Client.get instead of params.
		Client.get("products/listProducts", id, handler);
	}
	
	/**
	 * 加入购物车
	 * @param id
	 */
	public void addToShopCart(String id,String quantity,String price) {
		// Quantity is sent under the key "quatity", the same spelling delFromShopCart uses.
		params.put("productId", id);
		params.put("quatity", quantity);
		params.put("price", price);
		Client.post("order/addToShopCart", params, handler);
	}
	
	/**
	 * 减少购物车
	 * @param id 商品id
	 * @param quantity 数量
	 */
	public void delFromShopCart(String id,int quantity) {
		params.put("productId", id);
		// Here quantity is an int and is put directly rather than as a string.
		params.put("quatity", quantity);
		Client.post("order/delFromShopCart", params, handler);
	}
	
	
	/**
	 * 删除多个购物车商品
	 * @param idlist 商品id 
	 */
	public void delMultiFromCart(String idlist) {
		// The ids arrive as one string; this method neither splits nor checks them.
		params.put("productIdList", idlist);
		Client.post("order/delMultiFromCart", params, handler);
	}
	
	/**
	 * 获取购物车
	 */
	public void listShopCart() {
		// Sends only what params already holds: normally the constructor's token plus any keys
		// left by earlier calls on this instance.
		Client.post("order/listShopCart", params, handler);
	}
	
	/**
	 * 添加地址
	 */
	public void addMemberAddress(String mobile,String address,String name,int defAddr){
		params.put("mobile", mobile);
		params.put("address", address);
		params.put("name", name);
		params.put("defAddr", defAddr);
		Client.post("member/addMemberAddress", params, handler);
	}
	
		/**
		 * 修改地址接口
		 */
		public void updateMemberAddress(String mobile,String address,String name,int defAddr,String addrId){
			// Takes the same fields as addMemberAddress plus addrId, which names the address to
			// change.
			params.put("mobile", mobile);
			params.put("address", address);
			params.put("name", name);
			params.put("defAddr", defAddr);
			params.put("addrId", addrId);
			Client.post("member/updateMemberAddress", params, handler);
		}
		
		/**
		 * 设置默认地址
		 */
		public void setDefAddr(String addrId){
			params.put("addrId", addrId);
			Client.post("member/setDefAddr", params, handler);
		}
		
		/**
		 * 删除地址接口
		 */
		public void delMemberAddress(String addrId){
			params.put("addrId", addrId);
			Client.post("member/delMemberAddress", params, handler);
		}
		
		/**
		 * 
		 * @param payPwd 密码
		 */
		public void setPayPwd(String payPwd){
			// Posts to the same path as the two-argument setPayPwd below, but without oldPwd.
			params.put("payPwd", payPwd);
			Client.post("member/setPayPwd", params, handler);
		} 
	
		/**
		 * 查看是否绑定手机号码
		 */
		public void checkMmberInfo(String token){
			// Replaces the stored token with the one passed in before calling
			// member/checkBindPhone.
			params.put("token", token);
			Client.post("member/checkBindPhone", params, handler);
		}
		
		/**
		 * 
		 * 获取用户信息接口
		 */
		public void getMemberInfo(){
			Client.post("member/getMemberInfo", params, handler);
		}
		
		/**
		 * 获取账户余额接口 
		 */
		public void getAccountMoney(){
			Client.post("member/getAccountMoney", params, handler);
		}
		/**
		 * 
		 * @param price 价格
		 */
		public void  fromCharge(String price){
			// fromCharge and fromCharges share one endpoint. This one sends a single "price"; the
			// other sends a "prices" string.
			params.put("price", price);
			Client.post("activity/getActivityInfosByRechageOnce", params, handler);
		}
		
		/**
		 * @param prices 金额数组
		 */
		public void  fromCharges(String prices){
			params.put("prices", prices);
			Client.post("activity/getActivityInfosByRechageOnce", params, handler);
		}
		
		/**
		 * 获取默认地址接口
		 */
		public void getDefAddr(){
			Client.post("member/getDefAddr", params, handler);
		}
		/**
		 * 地址列表接口
		 */
		public void listMemberAddress(){
			Client.post("member/listMemberAddress", params, handler);
		}
		
		/**
		 * 下单
		 */
		public void addNewOrder(String productItems,int flag,String address,String addressId,String receiver,String receiverPhone,int paymentMethod,String comments,String scheduleTime){
			// This overload sends a delivery address, addressId, paymentMethod and scheduleTime,
			// but no branchNo.
			params.put("productItems", productItems);
			params.put("flag", flag);
			params.put("address", address);
			params.put("addressId", addressId);
			params.put("receiver", receiver);
			params.put("receiverPhone", receiverPhone);
			params.put("paymentMethod", paymentMethod);//支付方式:paymentMethod
			params.put("comments", comments);
			params.put("scheduleTime", scheduleTime);//预约时间
			Client.post("order/addNewOrder", params, handler);
		}
		
		public void addNewOrder(String productItems,int flag,String name,String phone
				,String comments,String branchNo){
			// This overload replaces the address fields with branchNo and omits paymentMethod and
			// scheduleTime; both overloads post to order/addNewOrder.
			params.put("productItems", productItems);
			params.put("flag", flag);
			params.put("receiver", name);
			params.put("receiverPhone", phone);
			params.put("comments", comments);
			params.put("branchNo", branchNo);
			Client.post("order/addNewOrder", params, handler);
		}
		
		public void addOrder(String productItems,int flag,String name,String phone
				,String comments,String branchNo,String address){
			// Sends the same fields as the branch overload of addNewOrder plus order_from and
			// address, but posts to order/addOrder.
			params.put("productItems", productItems);
			params.put("flag", flag);
			params.put("receiver", name);
			params.put("receiverPhone", phone);
			params.put("comments", comments);
			params.put("branchNo", branchNo);
			params.put("order_from", "android");
			params.put("address", address);
			Client.post("order/addOrder", params, handler);
		}
		
		public void  newOrder(String productItems,int flag,String name,String phone
				,String comments,String branchNo,String address,String[] item,String style){
			params.put("order_from", "android");
			// style must be non-null because equals is called on it. "coupon" sends the array as
			// couponDetailIds, "combo" sends it as comboDetailIds, and any other value sends
			// neither.
			if(style.equals("coupon")){
				params.put("couponDetailIds", item);
			}else if(style.equals("combo")) {
				params.put("comboDetailIds", item);
			}
			params.put("productItems", productItems);
			params.put("flag", flag);
			params.put("receiver", name);
			params.put("receiverPhone", phone);
			params.put("comments", comments);
			params.put("branchNo", branchNo);
			params.put("address", address);
			Client.post("order/newOrder", params, handler);
		}

		public void newServiceOrder(String productItems,int flag,String name,String phone
				,String comments,String branchNo,String address){
            // Sends the newOrder fields without coupon or combo ids, to the same order/newOrder
            // path.
            params.put("order_from", "android");
			params.put("productItems", productItems);
			params.put("flag", flag);
			params.put("receiver", name);
			params.put("receiverPhone", phone);
			params.put("comments", comments);
			params.put("branchNo", branchNo);
			params.put("address", address);
			Client.post("order/newOrder", params, handler);
		}
		
		public void preOrder(String productItems,String random){
			// preOrder and preServiceOrder share order/createPreOrder. This one identifies the
			// items by productItems; the other uses an existing orderId.
			params.put("productItems", productItems);
			params.put("random", random);
			Client.post("order/createPreOrder", params, handler);
		}

public void preServiceOrder(String orderId,String random){
			
			params.put("orderId", orderId);
			params.put("random", random);
			Client.post("order/createPreOrder", params, handler);
		}
		/**
		 * 选择预订单
		 */
	public void selectPreorder(String type,String option,String selectId,String random){
			
			params.put("type", type);//代表类型
			params.put("option", option);//代表选择或取消
			params.put("id", selectId);//记录id
			params.put("random", random);//随机数
			Client.post("order/choosePreorder", params, handler);
			
		}
		// 更新订单状态
	public void updateOrderStatus(String orderID,int orderStatus){
		params.put("orderId", orderID);
		// orderStatus is sent as an int.
		params.put("orderStatus",orderStatus);
		Client.post("order/updateOrderStatus", params, handler);
	}
		
	//删除订单接口
		public void  deleteOrder(String orderID){
			params.put("orderId", orderID);
			Client.post("order/deleteOrder", params, handler);
		}
		/**
		 * 查看订单列表
		 */
	public void listMyOrders(String orderStatus,int page){
		params.put("orderStatus", orderStatus);
		// The page number goes to Client.post as its own argument, not into params.
		Client.post("order/listMyOrders", params, handler,page);
	}
	//获取订单详情接口
	public void getOrderDetail(String orderId){
		params.put("orderId", orderId);
		Client.post("order/getOrderDetail", params, handler);
	}
	
public void confirmServiceOrder(String orderId,String[] item,String style){
		
		params.put("orderId", orderId);
		// Only the "coupon" style adds couponDetailIds. Any other non-null style confirms with the
		// order id alone.
		if(style.equals("coupon")){
			params.put("couponDetailIds", item);
		}
		Client.post("order/confirmServeOrder", params, handler);
	}
	
	/**
	 * 获取服务盒子信息
	 */
	public void getServiceBox(){
			Client.post("box/getServiceBox", params, handler);
		}
	
	//按位置获取门店列表
	public void getStoreListByLoc(String lat,String lon){
		params.put("lat", lat);
		params.put("lon", lon);
		 // Store and driver lookups drop the token, so they are sent without the session. lat and
		 // lon are passed as strings unchanged.
		 params.remove("token");
		Client.post("box/getStoreListByLoc", params, handler);
	}
		
		/**
		 * 按位置获取门店
		 */
		public void getStoreByLoc(String lat,String lon){
			params.put("lat", lat);
			params.put("lon", lon);
			 params.remove("token");
			Client.post("box/getStoreByLoc", params, handler);
		}
		
		/**
		 * 获取司机
		 */
		public void getDelivers(String lat,String lon){
			 params.remove("token");
			params.put("lat", lat);
			params.put("lon", lon);
			Client.post("order/getDelivers", params, handler);
		}
		
		public void listComments(String orderId){
			params.put("orderId", orderId);
			Client.post("order/listComments", params, handler);
		}
		public void listOrderServiceStatus(String orderId){
			params.put("orderId", orderId);
			Client.post("order/listOrderServiceStatus", params, handler);
		}
		
		public void addOrderComment(String orderId,String comment){
			params.put("orderId", orderId);
			params.put("comments", comment);
			Client.post("order/addOrderComment", params, handler);
		}
		/**
		 * 重新洗衣提交拍照
		 */
		public void washagainImageUpdata(String urls){
				// With a null or empty path, no file is attached, but the upload request is still
				// posted.
				if (!TextUtils.isEmpty(urls)) {
			File myFile = new File(urls);
			try {
				params.put("file", myFile, "image/jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Client.post("order/upload",params, handler);// 上传的接口
		}
		
	public void washagain(String orderid,String notes,List<String> url){
		params.put("orderId", orderid);
		params.put("note", notes);
		// The whole url list is put as one "files" value.
		params.put("files", url);
		// 参数中含有token，只记录订单号
		Log.e("log","-------------------"+orderid);
		Client.post("order/washagain", params, handler);
	}
	
public void getBoxDetail(String id){
		params.put("id", id);
		// The id string is passed to Client.get in place of params, as in listSubCls.
		Client.get("box/getBoxDetail", id,handler);
		
	}
	
	public void listProp(){
		 params.remove("token");
		Client.post("property/listProp", params, handler);
	}

	/**
	 * 获取上次使用盒子的地址
	 */
	public void lastAddress(){
		// Like most account calls here, this sends only what params already holds.
		Client.post("member/getLastBox", params, handler);
	}

	/**
	 * 是否首次下单
	 */
	public void isFirstOrder(){
		Client.post("order/isFirstOrder", params, handler);
	}





	public void listPayCard() {

		Client.post("products/listPayCard", params, handler);
	}

	public void backMoneyStandard() {
		 
		Client.post("property/listCompensation", params, handler);
	}

	public void listServices() {

		Client.post("property/listServices", params, handler);
	}

	public void listFaq() {

		Client.post("property/listFaq", params, handler);
	}

	public void comment(String msg) {
		params.put("msg", msg);

		Client.post("property/comment", params, handler);
	}

	/**
	 * 去分享
	 */
	public void getShareContent() {
		Client.post("member/shareConntent", params, handler);
		
		
	}

	public void shareNotify() {

		Client.post("share/shareNotify", params, handler);
		
	}

	/**
	 * 
	 * @param amount
	 *            消费金额
	 * @param pwd
	 *            支付密码
	 * @param orderId
	 *            订单ID
	 */
	public void payFromAccount(String amount, String pwd, String orderId) {
		// payFromExclusiveAccount below sends the same three string fields, unchanged, to a
		// different path.
		params.put("amount", amount);
		params.put("pwd", pwd);
		params.put("orderId", orderId);

		Client.post("member/payFromAccount", params, handler);
	}

	public void payFromExclusiveAccount(String amount, String pwd,
			String orderId) {
		params.put("amount", amount);

		params.put("pwd", pwd);
		params.put("orderId", orderId);
		
		Client.post("member/payFromExclusiveAccount", params, handler);
	}

	/**
	 * 微信预支付
	 */
	public void prepay(String orderId) {
		// prepay and orderSign each send only the order id and the stored token; they differ only
		// in path.
		params.put("orderId", orderId);
		
		Client.post("weixinPay/prepay", params, handler);
	}

	/* 支付宝订单签名 : */
	public void orderSign(String orderId) {
		params.put("orderId", orderId);
		
		Client.post("aliPay/orderSign", params, handler);
	}

	/* 微信充值预签名 : */
	public void preCharge(String chargeId, String referee) {
		// preCharge and chargeSign send the same chargeId and referee fields, to the weixinPay and
		// aliPay paths respectively.
		params.put("chargeId", chargeId);

		params.put("referee", referee);
		
		Client.post("weixinPay/preChargeSign", params, handler);
	}

	/**
	 * 支付宝充值预签名
	 */
	public void chargeSign(String chargeId, String referee) {
		params.put("chargeId", chargeId);

		params.put("referee", referee);
		
		Client.post("aliPay/preChargeSign", params, handler);
	}

	/**
	 * 
	 * @param type
	 *            充值记录类型
	 */
	public void chargePayRecords(int page, String type) {
		// The record type is sent under the key "exclusive", and the page goes to Client.post
		// separately.
		params.put("exclusive", type);

		
		Client.post("member/chargePayRecords", params, handler,page);
	}

	/* 获取支付方式列表 */
	public void getPayMethod(int page) {
		

		// No field is added; only the page argument and whatever params holds are sent.
		Client.post("property/payMethod", params, handler,page);
	}

	/*
	 * 是否设置了支付密码
	 */
	public void isSetPayPwd() {
		
		Client.post("member/isSetPayPwd", params, handler);
	}

	/*
	 * 设置支付密码
	 */
	public void initPayPwd(String pwd) {
		params.put("payPwd", pwd);
		
		Client.post("member/initPayPwd", params, handler);
	}

	/**
	 * 修改支付密码
	 * 
	 * @param newPwd
	 *            表示新密码
	 * @param oldPwd
	 *            表示旧密码
	 */
	public void setPayPwd(String newPwd, String oldPwd) {
		params.put("payPwd", newPwd);

		params.put("oldPwd", oldPwd);
		
		Client.post("member/setPayPwd", params, handler);
	}

	/**
	 * 忘记支付密码
	 */
	public void forgotPwd() {
		
		Client.post("member/forgotPwd", params, handler);
	}

	/*
	 * 查询激活会员卡情况接口
	 */
	public void isActiveCard() {

		Client.post("property/isActiveCard", params, handler);
	}

	/**
	 * 充值会员卡
	 */
	public void cardRecharge(String number, String cardPwd) {

		params.put("number", number);

		params.put("cardPwd", cardPwd);
		
		Client.post("member/cardRecharge", params, handler);
	}

	public void packageCanUse() {
		/*
		 * 查询可以使用的套餐列表接口
		 */
		Client.post("combo/getMyAvilableCombo", params, handler);
	}

	/* 上门取衣规则 */
	public void shangmenGuiZe() {
		
		Client.post("property/listToDoorRule", params, handler);
	}

	/* 包月套餐规则 */
	public void packageGuiZe() {
		
		Client.post("property/listComboRule", params, handler);
	}

	/* 我的套餐 */
	public void getMyComboNew(int page,int type) {
		
		// type is an int sent under "useable". getMyCombo below sends no such field and uses a
		// different path.
		params.put("useable", type);

		Client.post("combo/getMyComboList", params, handler, page);
	}

	/* 我的套餐 */
	public void getMyCombo(int page) {
		
		Client.post("combo/getMyCombo", params, handler, page);
	}

	/* 获取套餐列表接口 */
	public void getComboList() {
		params.remove("token");

		// The combo list is fetched with GET and without the token.
		Client.get("combo/getComboList", params, handler);
	}

	/* 套餐详情 */
	public void getComboDetail(String comboId) {
		params.remove("token");

		params.put("comboId", comboId);
		
		// The detail call also drops the token, but it uses POST.
		Client.post("combo/getComboDetail", params, handler);
	}

	/**
	 * 微信预付套餐信息
	 * 
	 * @param comboId
	 */
	public void preBuyCombo(String comboId, String referee) {
		// preBuyCombo and comboSign send the same comboId and referee fields, to the weixinPay and
		// aliPay paths.
		params.put("comboId", comboId);

		params.put("referee", referee);

		Client.post("weixinPay/preBuyCombo", params, handler);
	}

	/**
	 * 支付宝预付套餐信息
	 * 
	 * @param comboId
	 */
	public void comboSign(String comboId, String referee) {
		params.put("comboId", comboId);

		params.put("referee", referee);

		Client.post("aliPay/comboSign", params, handler);
	}

	/**
	 * 代金券
	 */

	public void getActivityCoupons() {
		Client.post("activity/getActivityListForCoupon", params, handler);
	}

	/**
	 * 我的代金券
	 * 
	 * @param style
	 *            代金券类型
	 * 
	 */
	public void getMyCoupons(int page, int style) {
		params.put("useable", style);
		// The page is sent twice: as a field under the key "1" and as the page argument to
		// Client.post.
		params.put("1", page);

		Client.post("activity/getMyCouponsList", params, handler, page);
	}

	/**
	 * 领取代金券的规则提示
	 */
	public void getCouponRule() {
		Client.post("property/listActiveRule", params, handler);
	}

	/**
	 * 领取代金券
	 * 
	 * @param activityId
	 *            活动id
	 */
	public void getCoupons(String activityId) {
		params.put("activityId", activityId);

		Client.post("activity/getCoupon", params, handler);
	}

	/*
	 * 获取试用码
	 */
	public void getVoucher(String code) {
		// The code goes out as vcode; confirmVcode below resends it together with the chosen
		// itemids.
		params.put("vcode", code);

		Client.post("activity/getChooseableByVoucher", params, handler);
	}

	/*
	 * 选择体验代金券
	 */
	public void confirmVcode(String code, String itemIds) {
		params.put("vcode", code);
		params.put("itemids", itemIds);

		Client.post("activity/selectVoucher", params, handler);
	}

	/**
	 * 查看是否是VIP
	 * @param token
	 */
	public void getISVIP(String token) {
		// Replaces the constructor's token with the token passed in, so the lookup is made for that
		// token.
		params.put("token", token);
 
		Client.post("member/getVipInfo", params, handler);
	}
	
	/**
	 * Left empty, so calling retry on this class does nothing.
	 */
	@Override
	public void retry() {
	}
	
	/**
	 * Also empty; requests are sent only by the request methods above.
	 */
	@Override
	public void start() {
	}
	

	/**
	 * This class does nothing when a request starts, succeeds or fails, because these three
	 * overrides are empty.
	 */
	@Override
	public void onStart() {

	}


	@Override
	public void onSuccess() {
		
	}

	@Override
	public void onFailure(String error, int errorCode) {
		
	}


}

/*
 * Sends signed form requests to the app's server for games, ads, the mall, gift packs, accounts,
 * sign-in, lottery bets and draws, sharing and feedback, and turns each JSON reply into model
 * objects for the caller. Each public method writes its fields into the instance's params map,
 * usually adds an "s" value that is the MD5 of a fixed prefix, some of its own arguments and a
 * fixed suffix, and hands the map to the inherited post with an endpoint name, a callback and a
 * Volley priority. The callback compares the reply state with StateCode.SUCC. On a match it reads
 * one named JSON field, converts it with JsonUtil and passes the result to the AppRequestListener
 * given to the constructor; most other states go to Utils.errorCodeDeal together with the context.
 * Transport failures reach the listener only in the methods whose onBaseRequestFailed forwards
 * them. Because params is created once and never cleared, keys written by one call stay in the map
 * for any later call on the same instance.
 */
package com.torlevel.assistant.network;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.torlevel.assistant.App;
import com.torlevel.assistant.enums.StateCode;
import com.torlevel.assistant.model.AccountInfo;
import com.torlevel.assistant.model.AdvertisementInfo;
import com.torlevel.assistant.model.AssignmentInfo;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.GiftPackInfo;
import com.torlevel.assistant.model.HotGameInfo;
import com.torlevel.assistant.model.LotteryInfo;
import com.torlevel.assistant.model.LotteryInfoArray;
import com.torlevel.assistant.model.LotteryRecord;
import com.torlevel.assistant.model.MallInfo;
import com.torlevel.assistant.model.MyBetLotteryInfo;
import com.torlevel.assistant.model.MyPrize;
import com.torlevel.assistant.model.PrizeInfo;
import com.torlevel.assistant.model.RecommendGameInfo;
import com.torlevel.assistant.model.Response;
import com.torlevel.assistant.model.SignInfo;
import com.torlevel.assistant.model.TradeRecordLogArray;
import com.torlevel.assistant.model.TrafficInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.model.Version;
import com.torlevel.assistant.model.myAccountInfo;
import com.torlevel.assistant.util.CodecUtil;
import com.torlevel.assistant.util.JsonUtil;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.view.SoftLoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one listener, one context and one parameter map. Each request method fills the map and
 * fires one asynchronous post, and that post's callback reports back through the listener.
 */
public class AppRequest extends BaseRequest {
    /**
     * Receives the outcome of a request. The success payload depends on which method was called: a
     * list of models, a single model, a ticket String, the raw Response, an empty String or null.
     * The caller therefore has to know which request it started before it casts object.
     */
    public static interface AppRequestListener {
        public void appRequestSuccess(Object object);
        public void appRequestFailed(String errorMsg);
    }
    /**
     * May be null. Every callback checks it before use, so with a null listener the requests still
     * run and only their results are dropped.
     */
    private AppRequestListener appRequestListener;
    /**
     * Shared by all request methods of this instance and never cleared. A key such as ticket,
     * authCode or appName put by an earlier call is therefore sent again by a later call unless
     * that call overwrites the same key.
     */
    private Map<String, String> params;    
    /**
     * Passed to post and to Utils.errorCodeDeal, and used directly for Toast messages and, in
     * Bet_Lottery, to start SoftLoginActivity.
     */
    private Context context;
    /**
     * Stores the context and listener used by every request made through this instance, and starts
     * with an empty HashMap of parameters.
     */
    public AppRequest(Context con, AppRequestListener appReqLis) {
        context = con;
        appRequestListener = appReqLis;
        params = new HashMap<String, String>();
    }
       
    /***
     * 大图接口 
     */
    public void gamePicListRequest(String action, String type, String gameId) {
        // Advertisement request for one game: action, type and gameId go to the advertisement
        // endpoint, and the reply's adInfoList is returned as AdvertisementInfo items.
        params.put("action", action);
        params.put("type", type);
        params.put("gameId", gameId);
        // The signature hashes only the fixed prefix, type and the fixed suffix. For a type of "3"
        // the hashed text is "APP_MOBILE3" followed by the suffix; gameId and action do not enter
        // it.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + "YOUR_SIGN_SECRET"));
        post(context, "advertisement", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                // A matching state means the body should hold adInfoList. Any other state goes to
                // Utils.errorCodeDeal, and the listener gets neither a success nor a failure call.
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        // getString throws JSONException when adInfoList is missing. The catch
                        // below only prints the trace, so in that case the listener is never
                        // called.
                        String jsonStr = jsonObj.getString("adInfoList");
                        List<AdvertisementInfo> advertisementInfos = JsonUtil.Json2List(jsonStr, AdvertisementInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(advertisementInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	Utils.errorCodeDeal(context, response);                
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                // Failures that BaseRequest reports are forwarded to the listener with their
                // message unchanged.
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }
    
    
    /**
     * 商城
     * @param action
     * @param type
     * @param userName
     */
    
    public void mallPrizesListRequest(String action, String type,final String userName) {
        // Mall item list: the reply's mallInfoList becomes MallInfo items. The username is sent
        // but is not part of the signature, which covers only type.
        params.put("action", action);
        params.put("type", type);
        params.put("username", userName);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + "YOUR_SIGN_SECRET"));
        // The activity endpoint is also used by the gift pack, task, sign-in, share and invite
        // requests. These differ in the fields they send and in how they build their signatures.
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());                        
                        // mallInfoList is read as raw JSON text, and JsonUtil.Json2List maps each
                        // of its elements to a MallInfo.
                        String jsonStr = jsonObj.getString("mallInfoList");                        
                        List<MallInfo> mallInfos = JsonUtil.Json2List(jsonStr, MallInfo.class);                        
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(mallInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }       
                    
                } else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }

    /**
     * 商城兑换
     */
    public void mallPrizesExchangeRequest(String action, String type, final String userName,
            String mallInfoId,final String ticket, final String price, final String mallName) {
        // Exchange of one mall item. price and mallName are not sent to the server; they are used
        // only to build the error text below.
        params.put("action", action);
        params.put("type", type);
        params.put("username", userName);
        params.put("mallInfoId", mallInfoId);
        params.put("ticket", ticket); 
        // The signature covers userName and then ticket. For user "a" with ticket "t" the hashed
        // text is "APP_MOBILEat" plus the suffix; mallInfoId is sent but is not signed.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + userName + ticket + "YOUR_SIGN_SECRET"));
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("user");
                        AccountInfo accountInfo = JsonUtil.Json2T(jsonStr, AccountInfo.class);
                        // The user record in the reply is written into the local user table
                        // through App.daoManager before the caller hears anything. Code that reads
                        // the table afterwards sees the new account, point and vip values.
                        boolean isDBUpdate = App.daoManager.getUserDao().updateUserInfo(accountInfo.getUsername(), 
                                accountInfo.getAccount(), accountInfo.getPoint(),accountInfo.getVip());
                        
                        // The listener is told only when the database update returns true. It then
                        // receives the raw Response, not the parsed AccountInfo.
                        if (isDBUpdate && appRequestListener!= null) {                            
                            appRequestListener.appRequestSuccess(response);
                        }                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }  
                } else {
                    // On failure the state description is replaced by price and mallName joined
                    // with a hyphen before Utils.errorCodeDeal sees it. A price of "100" and a
                    // name of "Card" give "100-Card" in place of the server's text.
                    response.setStateDesc(price + "-" + mallName);
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }

    /**
     * 广告列表
     * @param action
     * @param type
     */
    public void adListRequest(String action, String type) {
        // Advertisement list without a game id. The reply is handled exactly as in
        // gamePicListRequest: adInfoList becomes AdvertisementInfo items.
        params.put("action", action);
        params.put("type", type);
        // appName is put with a fixed empty value here, while gameTypeListRequest takes appName as
        // an argument.
        params.put("appName", "");
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + "YOUR_SIGN_SECRET"));
        post(context, "advertisement", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("adInfoList");
                        List<AdvertisementInfo> advertisementInfos = JsonUtil.Json2List(jsonStr, AdvertisementInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(advertisementInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	Utils.errorCodeDeal(context, response);                
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }
    
    
    /**
     * 游戏列表
     * @param action
     * @param infoType
     */
    public void gameListRequest(String action, String infoType) {
        // Game list query on the getAppInfo endpoint, selected by infoType. The signature covers
        // infoType alone.
        params.put("action", action);
        params.put("infoType", infoType);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + infoType + "YOUR_SIGN_SECRET"));
        post(context, "getAppInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("gameInfoList");
                        List<GameInfo> gameInfos = JsonUtil.Json2List(jsonStr, GameInfo.class);
                        // Stamps each GameInfo with its index in the order the server returned, so
                        // a reply of three games gets positions 0, 1 and 2. gameTypeListRequest,
                        // which reads the same field, does not do this.
                        for(int i = 0; i < gameInfos.size(); i++){
                            gameInfos.get(i).setPosition(i);
                        }
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(gameInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	Utils.errorCodeDeal(context, response);                
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }
    
    
    /***
     * 猜你喜欢
     */
    public void likeGameListRequest(String action, String type){
        // Recommended games: the appTypeInfo endpoint's recommendAppList is mapped to
        // RecommendGameInfo items.
        params.put("action", action);
        params.put("type", type);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + "YOUR_SIGN_SECRET"));
        post(context, "appTypeInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("recommendAppList");
                        List<RecommendGameInfo> recommendGameInfos = JsonUtil.Json2List(jsonStr, RecommendGameInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(recommendGameInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	Utils.errorCodeDeal(context, response);                
                }
            }
            
            // Transport failures are not forwarded here, so a caller waiting on this request gets
            // no callback when the post fails.
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL); 
    }
    
    /***
     * 礼包列表
     * @param action
     * @param subjectId
     */
    public void gamePackageListRequest(String action, String subjectId) {
        // Gift pack list for one subject, read from the gameInfo endpoint.
        params.put("action", action);
        params.put("subjectId", subjectId);
        // Unlike most of the list requests, this signature is built from action rather than type.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + "YOUR_SIGN_SECRET"));
        post(context, "gameInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        // Two-step parse. The gameInfo object is first mapped to GameInfo, and its
                        // giftPackList value is then passed to Json2List to build GiftPackInfo
                        // items. Only the gift pack list reaches the listener.
                        String gameInfoStr = jsonObj.getString("gameInfo");
                        GameInfo gameInfo = JsonUtil.Json2T(gameInfoStr, GameInfo.class);
                        List<GiftPackInfo> giftPackInfos = JsonUtil.Json2List(gameInfo.getGiftPackList(), GiftPackInfo.class);
                         if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(giftPackInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	Utils.errorCodeDeal(context, response);                
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }
    
    /***
     * 领取礼包
     * @param action
     * @param type
     * @param userName
     * @param giftPackId
     * @param giftPackType
     */
    public void giftPackReceiveRequest(String action, String type,final String userName, String giftPackId,String giftPackType) {
        // Claims one gift pack for a user. giftPackId and giftPackType are sent but are not
        // signed; the signature covers only userName.
        params.put("action", action);
        params.put("type", type);
        params.put("username", userName);
        params.put("giftPackId", giftPackId);
        params.put("giftPackType", giftPackType);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + userName + "YOUR_SIGN_SECRET"));
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        // A successful claim returns a single prizeInfo object, so the listener
                        // receives one PrizeInfo rather than a list.
                        String prizeStr = jsonObj.getString("prizeInfo");
                        PrizeInfo prizeInfo = JsonUtil.Json2T(prizeStr, PrizeInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(prizeInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }

    
    /**
     * 游戏分类列表
     * @param action
     * @param infoType
     * @param appName
     */
    public void gameTypeListRequest(String action, String infoType,String appName) {
        // Category listing on getAppInfo. It adds appName to the fields sent by gameListRequest,
        // and the signature still covers infoType only.
        params.put("action", action);
        params.put("infoType", infoType);
        params.put("appName", appName);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + infoType + "YOUR_SIGN_SECRET"));
        post(context, "getAppInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("gameInfoList");
                        // The list is passed on as parsed, without the position stamping that
                        // gameListRequest performs.
                        List<GameInfo> gameInfos = JsonUtil.Json2List(jsonStr, GameInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(gameInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {                   
                	Utils.errorCodeDeal(context, response);                	
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL); 
    }
    
    
    
    //个人中心接口

    public void myAccountInfoRequest(String action, final String username, final String ticket) {
        // Loads the personal-center account data. type is fixed to myAccountInfo, so this method
        // always queries that view.
        params.put("action", action);
        params.put("type", "myAccountInfo");
        params.put("username", username);
        params.put("ticket", ticket);        
        // Signed with username alone; ticket is sent but not hashed.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
        post(context, "userInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("myAccountInfo");
                        myAccountInfo accountInfo = JsonUtil.Json2T(jsonStr, myAccountInfo.class);
                        // The ticket comes from the Response wrapper rather than from the JSON
                        // body. It is copied onto the model so the caller receives the ticket from
                        // this reply together with the account data.
                        accountInfo.setTicket(response.getTicket());
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(accountInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }                    
                } else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            // Transport failures are not forwarded to the listener.
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }
        
/***
 * 登录    
 */
    public void LoginRequest(String action, final String username, String password, String imei, String iccid){
        // channelId is the literal "1" and the action field sent is the literal "login", the same
        // fixed channel that the other account requests use.
        params.put("channelId","1");
        params.put("username", username);
        params.put("password", password);
        params.put("imei", imei);
        params.put("iccid", iccid); 
        params.put("action","login");
        // The signature covers username only; password, imei and iccid are sent but not hashed.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
        post(context, "login", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("user");
                        Users user = JsonUtil.Json2T(jsonStr, Users.class);
                        // The reply's ticket is attached to the Users object, so the caller can
                        // keep it for the later requests that send a ticket field.
                        user.setTicket(response.getTicket());
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(user);
                        }
                    }                    
                    catch (JSONException e) {
                        e.printStackTrace();
                    }                    
                }else {                  
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }
    /**
     * 软登录
     */
    public void SoftLoginRequest(String imei, String iccid){
        // Logs in by device identity alone: imei and iccid with no username or password, under
        // action softLoginByFirmware.
        params.put("channelId", "1");
        params.put("imei", imei);
        params.put("iccid", iccid);
        params.put("action","softLoginByFirmware");   
        // imei and iccid are concatenated directly. An imei of "123" and an iccid of "456" give
        // "APP_MOBILE123456" followed by the suffix.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + imei + iccid + "YOUR_SIGN_SECRET"));
        // This is the only request here posted with Request.Priority.IMMEDIATE rather than NORMAL.
        // Volley's queue therefore hands it to a network thread before any pending NORMAL
        // requests.
        post(context, "softLogin", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("user");
                        Users user = JsonUtil.Json2T(jsonStr, Users.class); 
                        user.setTicket(response.getTicket());
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(user);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }                    
                }else {                   
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            // Transport failures are dropped; the listener is not called.
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.IMMEDIATE);       
    }
    /**
     * 注册
     */

    public void RegisterRequest(String username, String password, String regMobliePhone, String networktype, String imei, String iccid, String action, String channelUsername){
        // Account registration on the register endpoint. channelId is fixed to "1", and action is
        // fixed to "register" whatever is passed in.
        params.put("channelId", "1");
        params.put("username", username);
        params.put("password", password);
        params.put("action","register");
        params.put("channelUsername",channelUsername);
        params.put("regMobliePhone", regMobliePhone);
        params.put("networktype", networktype);
        params.put("imei", imei);
        params.put("iccid", iccid);
        // Signed with username only; the password, phone, network type and device fields are not
        // hashed.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
        post(context, "register", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("user");
                        Users user = JsonUtil.Json2T(jsonStr, Users.class);  
                        // As with login, the ticket from the Response wrapper is stored on the
                        // returned Users object.
                        user.setTicket(response.getTicket());                    
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(user);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }                    
                }
                else if (response.getState().equals(StateCode.ACCOUNT_ALREADY_EXIST.getCode())) {
                    if (appRequestListener != null) {
                        appRequestListener.appRequestFailed("");
                    }
                } 
                else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }
    /***
     * 退出登录
     */
    
    public void LogoutRequest(String imei, String iccid){
        // Device-based logout. It mirrors SoftLoginRequest, sending the same fields and the same
        // signature with action softLogoutByFirmware to the softLogout endpoint.
        params.put("channelId", "1");
        params.put("imei", imei);
        params.put("iccid", iccid);
        params.put("action","softLogoutByFirmware");   
        params.put("s", CodecUtil.MD5("APP_MOBILE" + imei + iccid + "YOUR_SIGN_SECRET"));
        post(context, "softLogout", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                         if (appRequestListener != null) {
                            // The body is not parsed, so the raw Response is passed on.
                            appRequestListener.appRequestSuccess(response);
                        }                  
                }else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }
    
    /***
     * 发送短信
     */
    public void TextMessageRequest(String type,String username,String authCode){
        // Requests or checks an SMS code for a user. No action field is put, so only the keys set
        // here, plus any left over from earlier calls, are sent.
        params.put("type", type);
        params.put("username", username);
        // authCode is added only when type equals "auth". type must not be null because equals is
        // called on it. For other types, any authCode left in params by an earlier call is still
        // sent.
        if(type.equals("auth")){
            params.put("authCode", authCode);
        }
        
        // Signed with username only, whatever the type.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
        post(context, "textMsg", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    if (appRequestListener != null) {
                        appRequestListener.appRequestSuccess(response);
                    }
                }
                else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }
    
    /***
     * 流量账户
     */
    
    public void TrafficRequest(String action, String type, String username, String cycle, String ticket) {
        // Traffic account records for one cycle, read from the traffic endpoint.
        params.put("action", action);
        params.put("type", type);
        params.put("username", username);
        params.put("cycle", cycle);
        params.put("ticket", ticket);        
        // The signature is the concatenation of action, type, username and ticket in that order.
        // Changing the order changes the hash the server receives.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + type + username + ticket + "YOUR_SIGN_SECRET"));
        post(context, "traffic", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        // Reads tradeRecordLogArray, the same field name the invite requests read,
                        // but maps it to TrafficInfo here.
                        String jsonStr = jsonObj.getString("tradeRecordLogArray");
                        List<TrafficInfo> trafficInfos = JsonUtil.Json2List(jsonStr, TrafficInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(trafficInfos);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }                    
                }else {
                	Utils.errorCodeDeal(context, response);
                   
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);   
    }
    
    /**
     * Popular search terms: sends only action and a signature over action, and reads
     * searchInfoList into HotGameInfo items.
     */
    public void hotGameListRequest(String action) {
        params.put("action", action);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + "YOUR_SIGN_SECRET"));
        post(context, "search", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("searchInfoList");
                        List<HotGameInfo> hotGameInfos = JsonUtil.Json2List(jsonStr, HotGameInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(hotGameInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	// A non-success state shows the server's stateDesc in a short Toast instead of
                	// going to Utils.errorCodeDeal, and the listener is not called.
                	Toast.makeText(context, response.getStateDesc(), Toast.LENGTH_SHORT).show();
                	
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }
    /************************* 用户信息设置 ***********************************************************/

    /**
     * 用户图片上传
     * @param username
     * @param type
     * @param value
     * @param ticket
     */
    public void UserSetting_ImageRequest(final String username, final String type, final String value, final String ticket) {
        // action is fixed to userinfo. The payload travels in the value field, and the post goes
        // to the imageUpload endpoint.
        params.put("action", "userinfo");
        params.put("type", type);
        params.put("value", value);
        params.put("username", username);
        params.put("ticket", ticket);        
        // Signed with username only; value, type and ticket are not hashed.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
        post(context, "imageUpload", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {   
                    if (appRequestListener != null) {
                        // Only the ticket from the reply is passed on, as a String.
                        appRequestListener.appRequestSuccess(response.getTicket());
                    }
                } else {
                    Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }
    /**
     * 赚金币列表
     */
    public void assignmentListRequest(String action, String type,final String userName,final String ticket) {
        // Task list for a user. The signature covers type, userName and ticket, and taskInfoArray
        // is mapped to AssignmentInfo items.
        params.put("action", action);
        params.put("type", type);
        params.put("username", userName);
        params.put("ticket", ticket);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + userName + ticket + "YOUR_SIGN_SECRET"));
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        String jsonStr = jsonObj.getString("taskInfoArray");
                        List<AssignmentInfo> assignmentInfos = JsonUtil.Json2List(jsonStr, AssignmentInfo.class);
                         if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(assignmentInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	Utils.errorCodeDeal(context, response);                
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }

    /**
     * 签到
     */
    public void Sign(String action, final String type,final String username,final String ticket,final String takeTime){
        // Daily sign-in. takeTime is sent but not signed; the signature covers type, username and
        // ticket, the same set that reSign and QuerySign use.
        params.put("action", action);
        params.put("type", type);
        params.put("username", username);
        params.put("ticket", ticket);
        params.put("takeTime", takeTime);        
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + username + ticket + "YOUR_SIGN_SECRET"));
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                                       
                    if (appRequestListener != null) {
                        // Success hands back only the reply's ticket; the body is not read.
                        appRequestListener.appRequestSuccess(response.getTicket());
                    }                        
                } else {
                	Utils.errorCodeDeal(context, response);
                }
                
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }
    
    /***
     * 补签
     */
    public void reSign(String action, String type,final String username, final String ticket, final String takeTime){
        // Make-up sign-in for a missed day, with the same fields and signature as Sign.
        params.put("action", action);
        params.put("type", type);
        params.put("username", username);
        params.put("ticket", ticket);
        params.put("takeTime", takeTime);  
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + username + ticket + "YOUR_SIGN_SECRET"));
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    if (appRequestListener != null) {
                        appRequestListener.appRequestSuccess(response.getTicket());
                    }
                }
                else if(response.getState().equals(StateCode.NOT_SUFFICIENT_FUNDS.getCode())){
                    Toast.makeText(context, "钻石不足，去钻石任务看看吧", Toast.LENGTH_SHORT).show(); 
                }
                else {
                	Utils.errorCodeDeal(context, response);
                }
                
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }
    
    
    /***
     * 查询
     */
    public void QuerySign(String action, String type, final String username, final String ticket){
        // Reads the sign-in summary. Its fields and signature match Sign, except that it sends no
        // takeTime.
        params.put("action", action);
        params.put("type", type);
        params.put("username", username);
        params.put("ticket", ticket);        
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + username + ticket + "YOUR_SIGN_SECRET"));
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    
                    // Every failure inside this block, whether a JSON error or any other
                    // exception, is swallowed by the empty catch. A malformed reply therefore
                    // leaves the listener without any call.
                    try {
                        // Each field re-parses the whole reply into a new JSONObject. This local
                        // username shadows the method argument, so SignInfo stores the name that
                        // the server returned.
                        String username = new JSONObject(response.getJsonString()).getString("username");
                        String continueSignInDays = new JSONObject(response.getJsonString()).getString("continueSignInDays");
                        String signInDays = new JSONObject(response.getJsonString()).getString("signInDays"); 
                        
                        // lotteryInfoArray is mapped to LotteryInfoArray objects, while
                        // theMonthSignInArray goes through JsonSerial2List and becomes a plain
                        // list of strings.
                        List<LotteryInfoArray> lotteryInfoArray = JsonUtil.Json2List((new JSONObject(response.getJsonString()).getString("lotteryInfoArray")), LotteryInfoArray.class);
                        List<String> monthSign = JsonUtil.JsonSerial2List((new JSONObject(response.getJsonString()).getString("theMonthSignInArray")));
                        
                        // SignInfo is assembled by hand from the five values read above rather
                        // than mapped from the JSON in one step.
                        SignInfo info = new SignInfo();
                        info.setUsername(username);
                        info.setSignInDays(signInDays);              
                        info.setLotteryInfoArray(lotteryInfoArray);
                        info.setContinueSignInDays(continueSignInDays); 
                        info.setTheMonthSignInArray(monthSign);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(info);
                        }
                    } catch (Exception e) {
                    }                   
                    
                }
                else {
                	Utils.errorCodeDeal(context, response);
                }
                
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }	
	/**
	 * 个人中心--修改用户信息接口
	 */
	//昵称
public void nickName(String username,String type,String nickname, String ticket){
		// Updates the nickname. The name travels under the generic value key, with action fixed to
		// update on the userInfo endpoint.
		params.put("username", username);
		params.put("type", type);
		params.put("value", nickname);
		params.put("ticket", ticket);
		params.put("action", "update");
		// Signed with username only.
		params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
		post(context, "userInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    if (appRequestListener != null) {
                    	 // The caller receives the reply's ticket as a String.
                    	 appRequestListener.appRequestSuccess(response.getTicket());
                    }
                } else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
	}
	//绑定手机
	public void BindPhone(String action, final String username, String type, final String value,final String authCode,final String ticket) {
        // Binds a phone number. The number goes in value and the SMS code in authCode, and both
        // are left out of the signature, which covers username only.
        params.put("action",action);
        params.put("username", username);
        params.put("type", type);
        params.put("value", value);
        params.put("authCode", authCode);
        params.put("ticket", ticket);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
        post(context, "userInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    if(appRequestListener!=null){
                        appRequestListener.appRequestSuccess(response.getTicket());
                    }
                } else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
	}
	
	/***
	 * 忘记密码接口
	 * @param username
	 * @param password
	 * @param authCode
	 */
	
	public void ForgetPass(final String username,String password,String authCode){
		// Password reset without a ticket. It sends username, the new password and an SMS
		// authCode, with type fixed to "new", to the password endpoint.
		params.put("action", "updatePassword");
		params.put("username", username);
		params.put("type", "new");
		params.put("password", password);
		params.put("authCode", authCode);
		params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
		post(context, "password", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    if(appRequestListener != null) {
                    	// The raw Response is passed on; the body is not parsed.
                    	appRequestListener.appRequestSuccess(response);
                    }
                } else {
                	Utils.errorCodeDeal(context, response);
                }
                
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
	}
	
	/***
	 * 即将开奖列表
	 * @param action
	 * @param type
	 * @param username
	 * @param ticket
	 */
	public void LotteryList(String action, final String type,final String username,final String ticket) {
        // Upcoming lottery issues. This request sends username and ticket too.
        params.put("action", action);
        params.put("type", type);
        params.put("username", username);
        params.put("ticket", ticket);        
        // The signature covers action and type only, unlike Bet_Lottery, which also hashes
        // username and ticket.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + type + "YOUR_SIGN_SECRET"));
        post(context, "lotteryInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){   
                    
                    try {
                        // theNextIssueLotteryInfoArray is mapped to LotteryInfo items. The catch
                        // swallows any exception without notifying the listener.
                        List<LotteryInfo> lotteryInfos = JsonUtil.Json2List((new JSONObject(response.getJsonString()).getString("theNextIssueLotteryInfoArray")), LotteryInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(lotteryInfos);
                        }
                    } catch (Exception e) {
                    }                   
                    } else {
                	Utils.errorCodeDeal(context, response);
                              
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
	}
	
	/***
	 * 查询单期时时彩
	 */
	public void LotteryInfo(String action, final String type,final String username,final String ticket) {
        // Detail for one lottery issue, with the same fields and signature as LotteryList.
        params.put("action", action);
        params.put("type", type);
        params.put("username", username);
        params.put("ticket", ticket);
        
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + type + "YOUR_SIGN_SECRET"));
        post(context, "lotteryInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){  
                    
                    try {
                        // The lotteryInfo object is parsed into a LotteryInfo. The three top-level
                        // theIssue fields of the same reply are then copied onto it, so the caller
                        // receives one object holding all four values.
                        LotteryInfo lotteryInfo = JsonUtil.Json2T((new JSONObject(response.getJsonString()).getString("lotteryInfo")), LotteryInfo.class);
                        
                        String theIssueBetNumber = new JSONObject(response.getJsonString()).getString("theIssueBetNumber");
                        String theIssueDrawNum = new JSONObject(response.getJsonString()).getString("theIssueDrawNum");
                        String theIssueMyBetNumber = new JSONObject(response.getJsonString()).getString("theIssueMyBetNumber");
                        lotteryInfo.setTheIssueBetNumber(theIssueBetNumber);
                        lotteryInfo.setTheIssueDrawNum(theIssueDrawNum);
                        lotteryInfo.setTheIssueMyBetNumber(theIssueMyBetNumber);
                        
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(lotteryInfo);
                        }
                    } catch (Exception e) {
                    }                   
                    } else {
                    	Utils.errorCodeDeal(context, response);
                              
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
        
	}
	
	/***
	 * 投注
	 * @param action
	 * @param type
	 * @param username
	 * @param ticket
	 * @param lotteryId
	 * @param number
	 */
	
	public void Bet_Lottery(String action, final String type, final String username, final String ticket, String lotteryId, String number) {
		// Places a bet, sending lotteryId and the chosen number.
		params.put("action", action);
		params.put("type", type);
		params.put("username", username);
		params.put("ticket", ticket);
		params.put("lotteryId", lotteryId);
		params.put("number", number);
		// The signature order is action, username, ticket, type, which differs from the
		// action-then-type order of LotteryList. lotteryId and number are not signed.
		params.put("s", CodecUtil.MD5("APP_MOBILE" + action + username + ticket + type + "YOUR_SIGN_SECRET"));
		post(context, "lotteryInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                // The outer catch swallows any exception raised while checking states or showing
                // UI, so an error here produces no callback.
                try {                   
                    // The state checks are separate ifs, not an else chain. States other than the
                    // six tested produce no feedback at all, and no branch calls appRequestFailed.
                    if(response.getState().equals(StateCode.SUCC.getCode())) {
                          if(appRequestListener != null){
                              // Success delivers an empty String; the reply body is not read.
                              appRequestListener.appRequestSuccess("");
                          }

                    }
                    if(response.getState().equals(StateCode.LOGIN_TIMEOUT.getCode())){
                        // An expired login shows a Toast and opens SoftLoginActivity through the
                        // stored context. This is handled here rather than by Utils.errorCodeDeal,
                        // which the other methods use.
                        Toast.makeText(context, "登录已超时，正在重连", Toast.LENGTH_SHORT).show();
                        Intent login_intent = new Intent(context, SoftLoginActivity.class);
                        context.startActivity(login_intent);
                    }
                    if(response.getState().equals(StateCode.PARAMETER_ERROR.getCode())){
                    	Toast.makeText(context, "参数错误,请重新尝试", Toast.LENGTH_SHORT).show();
                    }
                    if(response.getState().equals(StateCode.DATABASE_ERROR.getCode())){
                    	Toast.makeText(context, "数据库访问异常", Toast.LENGTH_SHORT).show();
                    }
                    if(response.getState().equals(StateCode.NOT_SUFFICIENT_FUNDS.getCode())){
                    	Toast.makeText(context, "账号余额不足，请做钻石任务赢取", Toast.LENGTH_SHORT).show();
                    } 
                    if(response.getState().equals(StateCode.CANNOT_BUY_LOTTERY.getCode())){
                    	Toast.makeText(context, "现在不能投注时时彩", Toast.LENGTH_SHORT).show();
                    }
                    
                } catch (Exception e) {
                }
                        
                }
                 
            
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {                
            }
        }, Request.Priority.NORMAL);
	}
	
    /***
     * 开奖接口
     * @param action
     * @param type
     * @param username
     * @param ticket
     * @param lotteryId
     */
    public void drawOfLottery(String action,final String type,final String username,final String ticket,String lotteryId){
        // Triggers or reads the draw for one issue. The signature order matches Bet_Lottery, and
        // lotteryId is unsigned.
        params.put("action", action);
        params.put("type", type);
        params.put("username", username);
        params.put("ticket", ticket);
        params.put("lotteryId", lotteryId);        
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + username + ticket + type + "YOUR_SIGN_SECRET"));
        post(context, "lotteryInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                 if(response.getState().equals(StateCode.SUCC.getCode())){
                       if (appRequestListener != null) {
                            // Success is signalled with null, so a listener must not dereference
                            // object for this request.
                            appRequestListener.appRequestSuccess(null);
                        }
                     }
                else {
                	Utils.errorCodeDeal(context, response);
                 }
            }
            
             @Override
             public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
    }
    /**
     * 我的奖品列表
     * @param action
     * @param type
     * @param userName
     * @param ticket
     */
    
    public void myPrizeListRequest(String action, String type,final String userName,final String ticket) {
        // The user's prize list, signed in the action, userName, ticket, type order.
        params.put("action", action);
        params.put("type", type);
        params.put("username", userName);
        params.put("ticket", ticket);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + userName + ticket + type + "YOUR_SIGN_SECRET"));
        post(context, "lotteryInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());
                        // lotteryDrawInfoArray is mapped to MyPrize here. allOfLottery and MySSC
                        // read the same field name into other types.
                        String jsonStr = jsonObj.getString("lotteryDrawInfoArray");
                        List<MyPrize> myPrizes = JsonUtil.Json2List(jsonStr, MyPrize.class);
                         if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(myPrizes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                	Utils.errorCodeDeal(context, response);                
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }

    /***
     * 兑奖接口
     * @param action
     * @param type
     * @param userName
     * @param ticket
     * @param drawId
     * @param drawType
     */
    public void receivePrizeRequest(String action, final String type, final String userName,final String ticket, final String drawId,final String drawType){
        // Redeems one prize identified by drawId and drawType, which are not signed.
        params.put("action", action);
        params.put("type", type);
        params.put("username", userName);
        params.put("ticket", ticket);
        params.put("drawId", drawId);
        params.put("drawType", drawType);        
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + userName + ticket + type + "YOUR_SIGN_SECRET"));
        post(context, "lotteryInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                // PACKAGE_RECEIVE_ERROE is treated like success and the raw Response goes to the
                // listener. The listener has to check getState to tell the two apart.
                if(response.getState().equals(StateCode.SUCC.getCode()) || response.getState().equals(StateCode.PACKAGE_RECEIVE_ERROE.getCode())){
                           if (appRequestListener != null) {
                                appRequestListener.appRequestSuccess(response);
                            }                      
                        
                } 
                else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);
    }
    /***
     * 领取会员
     */   
    public void vipUpdateRequest(String action, final String type,final String userName,final String ticket) {
        // Membership claim on the userInfo endpoint, signed with userName only.
        params.put("action", action);
        params.put("type", type);
        params.put("username", userName);
        params.put("ticket", ticket);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + userName + "YOUR_SIGN_SECRET"));
        post(context, "userInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.getJsonString());                        
                        String jsonStr = jsonObj.getString("myAccountInfo");                        
                        // The myAccountInfo field is mapped to AccountInfo here, while
                        // myAccountInfoRequest maps a field of the same name to the myAccountInfo
                        // class.
                        AccountInfo accountInfo = JsonUtil.Json2T(jsonStr, AccountInfo.class);                                                 
                         if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(accountInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }                
                } else {
                	Utils.errorCodeDeal(context, response);                
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);       
    }
    
    /***
     * 全部开奖结果
     * @param action
     * @param type
     */
    public void allOfLottery(String action, String type) {
        // All draw results. No username or ticket is put, so only action and type are signed.
        params.put("action", action);
        params.put("type", type);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + type + "YOUR_SIGN_SECRET"));
        post(context, "lotteryInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    
                    try {
                        // lotteryDrawInfoArray becomes LotteryRecord items. Any exception is
                        // swallowed without a listener call.
                        List<LotteryRecord> lotteryRecords = JsonUtil.Json2List((new JSONObject(response.getJsonString()).getString("lotteryDrawInfoArray")), LotteryRecord.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(lotteryRecords);
                        }
                    } catch (Exception e) {
                    }                   
                    } else {
                    	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
    }
    
    /***
     * 开奖记录
     * @param action
     * @param type
     * @param userName
     * @param ticket
     */
    public void MySSC(String action, final String type,final String userName,final String ticket){
        // The user's own bet records, signed like Bet_Lottery.
        params.put("action", action);
        params.put("type", type);
        params.put("username", userName);
        params.put("ticket", ticket);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + userName + ticket + type + "YOUR_SIGN_SECRET"));
        post(context, "lotteryInfo", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if(response.getState().equals(StateCode.SUCC.getCode())){
                    
                    try {
                        // The same lotteryDrawInfoArray field is mapped to MyBetLotteryInfo here.
                        List<MyBetLotteryInfo> myBetLotteryInfos = JsonUtil.Json2List((new JSONObject(response.getJsonString()).getString("lotteryDrawInfoArray")), MyBetLotteryInfo.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(myBetLotteryInfos);
                        }
                    } catch (Exception e) {
                       
                    }                   
                    
                    } else {
                    	Utils.errorCodeDeal(context, response);
                    
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
    }
    
    /**
     * 版本更新
     */
    
    public void version() {
        // Puts nothing into params and adds no signature of its own. It sends whatever keys
        // earlier calls on this instance left in the map, which is an empty map on a fresh
        // instance.
        post(context, "version", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    
                    try {
                        // The version object is mapped to Version and handed over; parse errors
                        // are swallowed.
                        Version version = JsonUtil.Json2T((new JSONObject(response.getJsonString()).getString("version")), Version.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(version);
                        }
                    } catch (Exception e) {
                    }                   
                
                
                } else {
                	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);
    }
    
    /***
     * 分享接口
     * @param action
     * @param type
     * @param username
     * @param shareType
     * @param shareURL
     * @param shareChannel
     */
    public void shareComplete(String action,String type,String username,String shareType,String shareURL,String shareChannel){
        // Reports a finished share. The URL argument is sent under the key shareUrl.
        params.put("action",action);
        params.put("type", type);
        params.put("username",username);
        params.put("shareType", shareType);
        params.put("shareUrl", shareURL);
        params.put("shareChannel", shareChannel);
        // The signature covers action, type and username. shareType, shareUrl and shareChannel are
        // not signed.
        params.put("s", CodecUtil.MD5("APP_MOBILE" + action + type + username + "YOUR_SIGN_SECRET"));
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    
                    try {
                        if (appRequestListener != null) {
                            // Success carries no data, so an empty String is passed.
                            appRequestListener.appRequestSuccess("");
                        }
                    } catch (Exception e) {
                    }                   
                
                
                } else {
                	// Here a non-success state both runs Utils.errorCodeDeal and reports a failure
                	// with an empty message, so any server reply ends in a listener call.
                	Utils.errorCodeDeal(context, response);
                	if (appRequestListener != null) {
                	    appRequestListener.appRequestFailed("");
                	}
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
                if (appRequestListener != null) {
                    appRequestListener.appRequestFailed(errorMsg);
                }
            }
        }, Request.Priority.NORMAL);   
    }
    
    /**
     * 意见反馈
     * @param type
     * @param username
     * @param value
     * @param userEmail
     */
    public void suggestionRequest(String type,String username,String value,String userEmail){
        // Sends user feedback text and a contact email. No action field is put, and the signature
        // covers username only.
        params.put("type",type);
        params.put("username", username);
        params.put("value",value);
        params.put("userEmail", userEmail);
        
        params.put("s", CodecUtil.MD5("APP_MOBILE" + username + "YOUR_SIGN_SECRET"));
        post(context, "comment", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    
                    try {
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess("");
                        }
                    } catch (Exception e) {
                    }                                   
                    } else {
                    	Utils.errorCodeDeal(context, response);
                }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            	// A transport failure shows a fixed Toast instead of a listener call.
            	Toast.makeText(context, "意见反馈失败", Toast.LENGTH_SHORT).show();     
            }
        }, Request.Priority.NORMAL);   
    }
    
    /***
     * 邀请有奖 
     * @param action
     * @param type
     * @param username
     * @param ticket
     */
    public void InviteRewardList(String action, final String type,final String username,final String ticket) {
        // Invitation reward records. The signature covers type, username and ticket, and
        // tradeRecordLogArray is mapped to TradeRecordLogArray items.
        params.put("action", action);
        params.put("type", type);
        params.put("username", username);
        params.put("ticket", ticket);
        params.put("s", CodecUtil.MD5("APP_MOBILE" + type + username + ticket + "YOUR_SIGN_SECRET"));
        post(context, "activity", params, new OnBaseRequestListener() {
            @Override
            public void onBaseRequestSuccess(Response response) {
                if (response.getState().equals(StateCode.SUCC.getCode())) {
                    
                    try {
                        List<TradeRecordLogArray> list = JsonUtil.Json2List((new JSONObject(response.getJsonString()).getString("tradeRecordLogArray")), TradeRecordLogArray.class);
                        if (appRequestListener != null) {
                            appRequestListener.appRequestSuccess(list);                       
                        }
                    } catch (Exception e) {
                    }
                    } else {
                    	Utils.errorCodeDeal(context, response);
                  }
            }
            
            @Override
            public void onBaseRequestFailed(String errorMsg) {
            }
        }, Request.Priority.NORMAL);       
    }
    /**
     * 奖励详情
     */
    public void inviteRewardDetail(String action, final String type, final String username, final String ticket,final String queryTime){
            params.put("action", action);
            params.put("type", type);
            params.put("username", username);
            params.put("ticket", ticket);
            // queryTime is the only field added to the set InviteRewardList sends. It is not
            // signed, so both methods hash the same type, username and ticket text.
            params.put("queryTime", queryTime);    
            params.put("s", CodecUtil.MD5("APP_MOBILE" + type + username + ticket + "YOUR_SIGN_SECRET"));
            post(context, "activity", params, new OnBaseRequestListener() {
                @Override
                public void onBaseRequestSuccess(Response response) {
                    if (response.getState().equals(StateCode.SUCC.getCode())) {
                        
                        try {
                            // Parsing matches InviteRewardList, and any exception is swallowed
                            // without notifying the listener.
                            List<TradeRecordLogArray> list = JsonUtil.Json2List((new JSONObject(response.getJsonString()).getString("tradeRecordLogArray")), TradeRecordLogArray.class);
                            if (appRequestListener != null) {
                                appRequestListener.appRequestSuccess(list);                       
                            }
                        } catch (Exception e) {
                        }
                     
                    
                    } else {
                    	Utils.errorCodeDeal(context, response);
                    }
                }
                
                @Override
                public void onBaseRequestFailed(String errorMsg) {
                }
            }, Request.Priority.NORMAL);       
     }	
}

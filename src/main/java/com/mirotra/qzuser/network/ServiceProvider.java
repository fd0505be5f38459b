/*
 * Builds JSON request bodies for the app's backend endpoints and queues them on a shared HTTP
 * dispatcher. Every endpoint method follows the same steps: take a base bundle from
 * buildRequestBundle, nest call-specific fields under request_param (with a few exceptions), wrap
 * the bundle in an HttpRequestWrapper aimed at DEPLOYMENT plus a fixed path, and hand it to
 * HttpProviderWrapper with the caller's INetResponse. The shared state is static: the target host
 * in DEPLOYMENT, the appId and apiKey loaded by init, and the session key read from the UserInfo
 * singleton on each build. init should run before any request is built, or api_key goes out with
 * its empty default. Helpers for client-info JSON and an MD5 parameter signature are also provided
 * for callers that need them.
 */
package com.mirotra.qzuser.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.mirotra.android.core.utils.Md5;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.AppConfig;
import com.mirotra.qzuser.base.AppInfo;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.network.http.HttpProviderWrapper;
import com.mirotra.qzuser.network.http.HttpRequestWrapper;
import com.mirotra.qzuser.network.json.JsonObject;

/**
 * Only static members are declared, so callers use the class directly and never create an
 * instance.
 */
public class ServiceProvider {

    /**
     * Log tag used when buildRequestBundle adds a session key; getSig logs under a separate tag.
     */
    public static final String TAG = "ServiceProvider";

    //release address
    public static final String RELEASE = "https://api.example";

    //development address
    public static final String DEVELOP = "http://203.0.113.10:8081";

    /**
     * Mutable and read anew by each endpoint method when it builds its URL, so reassigning it (for
     * example to DEVELOP) redirects only the requests built after the change.
     */
    public static String DEPLOYMENT = RELEASE;

    /**
     * Sent as the top-level version field of every bundle.
     */
    public static final String defualtAPIVersion = "1.0.0";

    /**
     * Empty until init fills it from string resources.
     */
    public static String appId = "";

    /**
     * Empty until init runs; buildRequestBundle and getClientInfoJson copy whatever value it holds
     * at build time, so bundles built before init carry the empty default.
     */
    public static String apiKey = "";

    /**
     * Reads both values from the application context held by AppInfo, so AppInfo must already have
     * its context set when this is called.
     */
    public static void init(Context context) {
        appId = AppInfo.getAppContext().getString(R.string.appid);
        apiKey = AppInfo.getAppContext().getString(R.string.apikey);
    }

    /**
     * Shortcut that never attaches client_info; every endpoint method below uses this form with
     * gzCompress false.
     */
    public static JsonObject buildRequestBundle(boolean gzCompress) {
        return buildRequestBundle(gzCompress, false);
    }


    /**
     * Returns a fresh JsonObject on each call, so callers can add request_param or other fields
     * without affecting other requests.
     */
    public static JsonObject buildRequestBundle(boolean gzCompress, boolean newClientInfo) {
        JsonObject bundle = new JsonObject();

        bundle.put("version", defualtAPIVersion);
        bundle.put("api_key", apiKey);
        // A millisecond timestamp, so two bundles built within the same millisecond share one
        // call_id.
        bundle.put("call_id", System.currentTimeMillis() );

        // When true, client_info is embedded here as a nested JsonObject, unlike
        // addClientInfoPram, which stores it as a serialized string.
        if(newClientInfo){
            bundle.put("client_info", getClientInfoJson());
        }

        // Only the presence of the gz key changes; when gzCompress is false the key is absent
        // rather than set to another value.
        if (gzCompress) {
            bundle.put("gz", "compression");
        }

        // The session key is read from the UserInfo singleton on every build, so a login or logout
        // between calls changes what later bundles carry; a null or empty key means the
        // session_key field is left out altogether.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getSessionKey())) {
            Log.d(TAG, "正在添加sessionKey");
            bundle.put("session_key", UserInfo.getInstance().getSessionKey());
        }

        return bundle;
    }


    /**
     * Gathers app version, device model, OS level, api key, channel id and device identifiers from
     * AppInfo, Build and AppConfig into one object; the values are read at call time, so fields
     * left unset in AppInfo are copied as they stand.
     */
    private static JsonObject getClientInfoJson() {
        JsonObject result = new JsonObject();
        result.put("version", AppInfo.versionName);
        result.put("model", android.os.Build.MODEL);
        // Joins the API level string and release name with an underscore, e.g. SDK "19" and
        // release "4.4.2" give "19_4.4.2".
        result.put("os", android.os.Build.VERSION.SDK + "_" + android.os.Build.VERSION.RELEASE);
        result.put("api_key", apiKey);
        // Converted to a String, so the from field is always a JSON string, whatever type
        // getFromId returns.
        result.put("from", String.valueOf(AppConfig.getFromId()));
        result.put("device_id", AppInfo.IMEI);
        result.put("mac", AppInfo.mac);
        result.put("screen", AppInfo.screen);
        return result;
    }

    /**
     * Same content as getClientInfoJson, serialized to a JSON string for use as a plain parameter
     * value.
     */
    public static String getOriginalClientInfo(){
        JsonObject resultJson = getClientInfoJson();
        return resultJson.toJsonString();
    }

    /**
     * Produces a signature by sorting the parameter strings, concatenating them without
     * separators, appending key and hashing the whole with MD5; the caller's array is left in
     * sorted order.
     */
    public static String getSig(String[] params, String key) {
        StringBuffer sb_forEncrypt = new StringBuffer();
        //参数按字典序排序（原数组会被改动）后拼接，再加上密钥做MD5

        for (int i = 0; i < params.length; ++i) {
            // Bubble sort: each pass walks from the end toward i and swaps neighbours that are out
            // of order, so the smallest remaining string moves to index i. With
            // {"b=2","c=3","a=1"} the first pass gives {"a=1","b=2","c=3"}. compareTo orders by
            // UTF-16 code units, so uppercase sorts before lowercase and a null element throws
            // NullPointerException.
            for (int j = params.length - 1; j > i; --j) {
                if (params[j].compareTo(params[j - 1]) < 0) {
                    String tmp = params[j];
                    params[j] = params[j - 1];
                    params[j - 1] = tmp;
                }
            }
        }

        // No separator is inserted, so {"a=1","b=2"} yields "a=1b=2"; different splits of the same
        // characters give the same string.
        for (int i = 0; i < params.length; ++i) {
            sb_forEncrypt.append(params[i]);
        }

        // Logged before the key is appended, so the log shows only the sorted parameters.
        Log.d("MAS", "Request SIG String Array:::::::::::" + sb_forEncrypt.toString());
        sb_forEncrypt.append(key);
        // An empty params array leaves only the key here, so the result is the MD5 of key alone.
        return Md5.toMD5(sb_forEncrypt.toString());
    }

    /** get client info String Pair.**/
    public static Pair<String,String> getClientInfoPair(){
        // Delegates with newClientInfo true.
        return getClientInfoPair(true);
    }

    /** get client info String Pair.
     * @param newClientInfo 是否使用外部设定的新的clientInfo
     **/
    public static Pair<String,String> getClientInfoPair(boolean newClientInfo){
        // result is still null when the condition below runs, so the else branch is taken and the
        // pair always carries the key client_info with the output of getOriginalClientInfo.
        String result= null;
        String key;

        if(newClientInfo && !TextUtils.isEmpty(result)){
            key = "uniq_key";
        }else{
            key = "client_info";
            result = getOriginalClientInfo();
        }

        return new Pair<String,String>(key, result);
    }

    /** 向Json Object参数里添加 client info JsonObject项**/
    public static void addClientInfoPram(JsonObject bundle){
        // Delegates with newClientInfo true.
        addClientInfoPram(bundle,true);
    }

    /** 向Json Object参数里添加 client info JsonObject项
     * @param newClientInfo 是否使用外部设定的新的clientInfo **/
    public static void addClientInfoPram(JsonObject bundle,boolean newClientInfo){
        // A null bundle is ignored without an error, and nothing is added.
        if(bundle != null){

            Pair<String,String> p = getClientInfoPair(newClientInfo);

            String key    = p.first;
            String value  = p.second;

            // The value is a serialized JSON string, not a nested object, and put replaces any
            // client_info already in the bundle.
            bundle.put(key,value);

        }
    }

    /**
     * 校验验证码
     * @param verifyCode 手机验证码
     */
    public static void verify_phone(String phone,String verifyCode,INetResponse response){
        // The pattern repeated by the endpoint methods: call-specific fields go into a separate
        // object stored under request_param, next to the common version, api_key, call_id and
        // optional session_key fields.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("verify_code", verifyCode);
        requestParamBundle.put("phone_no", phone);
        bundle.put("request_param", requestParamBundle);

        // The request is only queued here; the result reaches the caller through the INetResponse
        // passed to setResponse, not through a return value.
        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/account/phone/verifycode");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 微博登陆
     * @param token 用户通过微博授权之后取得的授权(accessToken)
     * @param time  accessToken过期时间
     */
    public static void login(String token,long time,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        // Unlike most endpoints here, these fields sit at the top level of the bundle, not under
        // request_param.
        bundle.put("access_token", token);
        bundle.put("expired_time", time);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/account/login/weibo");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }
    /**
     * 意见和反馈
     * @param contactPhone 联系电话
     * @param feedbackContent 反馈内容
     */
    public static void  feedback(String contactPhone,String feedbackContent,INetResponse response){
        // Sends the same fields to the same path as add_feedback.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("contact_phone", contactPhone);
        requestParamBundle.put("feedback_content", feedbackContent);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/setting/user/feedback");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 手机号注册第一步，发送验证码给用户。
     * @param phone 用户手机号
     */
    public static void send_phone_code(String phone,INetResponse response){
        // Only the phone number is sent; verify_phone later submits the code together with the
        // same phone_no.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("phone_no", phone);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/account/phone/sendcode");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }


    /**
     * 向服务器请求相册列表（timestamp之前的数据）
     * @param isnew  true:最新
     * @param timestamp  当前顶部的相册时间,第一次请求发送0
     * @param index  请求的影像列表的开始位置（从0开始）
     * @param count  请求的影像列表的数量
     */
    public static void get_album_feed_list(boolean isnew, long timestamp, int index, int count,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        // is_new, timestamp, index and count go through as given, without range checks, e.g.
        // false, 0, 0 and 20 for a first page of twenty.
        requestParamBundle.put("is_new", isnew);
        requestParamBundle.put("timestamp", timestamp);
        requestParamBundle.put("index", index);
        requestParamBundle.put("count", count);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/show/album/list");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 首页服务推荐
     * @param type  用来标记是首页数据还是发现瞟一眼的数据
     */
    public static void get_recommend_list(int type,INetResponse response){
        // The int type is sent unchanged; its meaning comes from the server.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("type", type);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/show/home");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 标准服务详情
     * @param service_id 标准服务id
     */
    public static void get_service_detail(int service_id,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        // The service id goes out under standard_service_id, the same key used by the calendar,
        // grapher, order and comment calls.
        requestParamBundle.put("standard_service_id", service_id);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/show/service/standard");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 获取服务观看的日历
     * @param service_id 标准服务id
     * @param date_begin   开始时间戳（MMDDYYYY）
     * @param date_end   结束时间戳（MMDDYYYY）
     */
    public static void get_service_calendar(int service_id,String date_begin,String date_end,INetResponse response){
        // Passes null for grapherId, so camer_id is left out of the request.
        get_service_calendar(service_id, null, date_begin, date_end, response);
    }

    /**
     * 获取服务观看的日历
     * @param service_id 标准服务id
     * @param grapherId 摄影师id
     * @param date_begin   开始时间戳（MMDDYYYY）
     * @param date_end   结束时间戳（MMDDYYYY）
     */
    public static void get_service_calendar(int service_id, Integer grapherId, String date_begin, String date_end, INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("standard_service_id", service_id);
        // camer_id is added only when a grapher id is given; the unboxed int is stored, not the
        // Integer object.
        if (grapherId != null) {
            requestParamBundle.put("camer_id", grapherId.intValue());
        }
        // The date strings are sent as given, with no format check.
        requestParamBundle.put("date_begin", date_begin);
        requestParamBundle.put("date_end", date_end);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/show/service/calendar");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }


    /**
     *  获取推荐地点列表
     */
    public static void get_recommand_places(INetResponse response){
        // An empty request_param object is still attached, so the body keeps the same shape as the
        // other calls.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/show/service/place/recom");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     *  获取拍摄地点列表
     */
    public static void get_suggest_places(String order_place,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        // The place string is sent unchanged, and no coordinates are included.
        requestParamBundle.put("order_place", order_place);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/show/service/place/suggest");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 获取该日期-地点的摄影师
     * @param service_id 标准服务id
     * @param order_place   地点
     * @param order_coordinate  坐标
     * @param order_date_num    日期
     */
    public static void get_service_grapher(int service_id,String order_place,String order_coordinate,String order_date_num,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        // All four values are passed through unchanged; order_coordinate and order_date_num are
        // strings, so the caller is responsible for their format.
        requestParamBundle.put("standard_service_id", service_id);
        requestParamBundle.put("order_place", order_place);
        requestParamBundle.put("order_coordinate", order_coordinate);
        requestParamBundle.put("order_date_num", order_date_num);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/show/service/camer");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 生成新订单接口
     * @param camer_id 摄影师id
     * @param standard_service_id   标准服务id
     * @param order_price   价格
     * @param order_description 描述
     * @param order_user_name   预定姓名
     * @param order_user_phone  预定电话
     * @param order_user_address    预定地址
     * @param order_place   观看地点
     * @param order_coordinate  观看坐标
     * @param order_date_num    日期戳(MMDDYYYY)
     */
    public static void add_new_order(int camer_id, int standard_service_id, float order_price, String order_tag, String order_description,
         String order_user_name, String order_user_phone, String order_user_address, String order_place, String order_coordinate,
         String order_date_num,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        // camer_id and standard_service_id are ints here, while later calls such as
        // update_order_receive take order_id as a String.
        requestParamBundle.put("camer_id", camer_id);
        requestParamBundle.put("standard_service_id", standard_service_id);
        // order_price is put as a float, so JSON serialization carries float precision, not an
        // exact decimal.
        requestParamBundle.put("order_price", order_price);
        requestParamBundle.put("order_date_num", order_date_num);
        requestParamBundle.put("order_place", order_place);
        requestParamBundle.put("order_coordinate", order_coordinate);
        // order_tag has no @param line in the Javadoc above but is sent like the other fields.
        requestParamBundle.put("order_tag", order_tag);
        requestParamBundle.put("order_description", order_description);
        requestParamBundle.put("order_user_name", order_user_name);
        requestParamBundle.put("order_user_phone", order_user_phone);
        requestParamBundle.put("order_user_address", order_user_address);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/v2/add");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);



    }

    /**
     * 修改收货信息
     * @param order_id 订单id
     * @param name 客户名
     * @param phone 客户电话
     * @param address 客户地址
     */
    public static void update_order_receive(String order_id,String name,String phone,String address,INetResponse response){
        // Only the receiving name, phone and address change through this call; the order is
        // identified by the string order_id.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("order_id", order_id);
        requestParamBundle.put("order_user_name", name);
        requestParamBundle.put("order_user_phone", phone);
        requestParamBundle.put("order_user_address", address);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/update/receive");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 获取订单列表(摄影师和客户都是用这个接口)
     * @param owner_id 如果摄影师，就填充摄影师的id，如果是客户，就填充客户id
     * @param order_status  按照状态拉取
     * @param date_begin    开始时间戳，0表示不限
     * @param date_end  结束时间戳，0表示不限
     */
    public static void get_order_list(int owner_id,int order_status,int date_begin,int date_end,INetResponse response){
        // The same call serves both owners; owner_id alone selects whose orders are listed, and
        // zero dates are passed through like any other value.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("owner_id", owner_id);
        requestParamBundle.put("order_status", order_status);
        requestParamBundle.put("date_begin", date_begin);
        requestParamBundle.put("date_end", date_end);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/list");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 发表订单评论
     * @param order_id 订单id
     * @param comment_star  评分
     * @param comment_content   评论内容
     */
    public static void add_order_comment(String order_id,float comment_star,String comment_content,INetResponse response){
        // comment_star is a float, sent as given with no range check.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("order_id", order_id);
        requestParamBundle.put("comment_star", comment_star);
        requestParamBundle.put("comment_content", comment_content);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/comment/add");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 获取评论列表
     * @param camer_id 摄影师id，0的话就是全部
     * @param standard_service_id   标准服务id，0的话就是全部
     * @param timestamp 顶部评论的时间，第一次请求打开的时候用0
     * @param index 请求评论的开始位置，从0开始
     * @param count 请求评论的数量
     */
    public static void get_order_comment_list(int camer_id,int standard_service_id,long timestamp,int index,int count,INetResponse response){
        // Zeros for camer_id or standard_service_id are sent as plain values; widening the result
        // to all cameras or services happens on the server.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("camer_id", camer_id);
        requestParamBundle.put("standard_service_id", standard_service_id);
        requestParamBundle.put("timestamp", timestamp);
        requestParamBundle.put("index", index);
        requestParamBundle.put("count", count);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/comment/list");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     *
     * @param camer_id 摄影师id
     * @param is_new    是否是拉取最新数据
     * @param timestamp 如果is_new为true，则设置为客户端当前拥有的最新数据时间戳，否则设置为客户端拥有的最老的数据时间戳
     * @param index 请求影像列表开始位置
     * @param count 影像列表和专辑的数量
     */
    public static void get_grapher_info(int camer_id,boolean is_new,long timestamp,int index, int count,INetResponse response){
        // Paging works like the album feed: is_new together with timestamp sets the direction, and
        // index and count set the window.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("camer_id", camer_id);
        requestParamBundle.put("is_new", is_new);
        requestParamBundle.put("timestamp", timestamp);
        requestParamBundle.put("index", index);
        requestParamBundle.put("count", count);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/profile/info");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 取得关于某个摄影师的单一专辑的内容
     * @param album_id 专辑主键
     */
    public static void get_album_info(int album_id,INetResponse response){
        // Only the album id is sent; paging is not supported on this call.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("album_id", album_id);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/profile/album");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 支付 订单
     * @param order_id 订单id
     * @param pay_channel 支付方式
     */
    public static void pay_order(String order_id,String pay_channel,INetResponse response){
        // pay_channel is passed through as a string, and this call sends no amount.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("order_id", order_id);
        requestParamBundle.put("pay_channel", pay_channel);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/pay/v2/pingpp");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 获取单独一个订单
     * @param order_id 订单id
     */
    public static void get_one_order(String order_id,INetResponse response){
        // Takes the order id as a String, like the other order calls except orderCancelAsk and
        // orderCancelConfirm.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("order_id", order_id);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/one");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 获取支付信息
     * @param pingpp 未使用
     */
    public static void get_pay_notify(String pingpp,INetResponse response){
        // No request_param is attached, so the body holds only the common fields from
        // buildRequestBundle.
        JsonObject bundle = buildRequestBundle(false);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/pay/pingpp/notify");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 更改订单状态
     * @param order_id 订单id
     * @param order_status  订单状态
     */
    public static void update_order_status(String order_id,int order_status,INetResponse response){
        // order_status is a raw int, and the meaning of each value comes from the server.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("order_id", order_id);
        requestParamBundle.put("order_status", order_status);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/update/status");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 获取用户信息
     * @param user_id 用户id
     */
    public static void get_user_info(int user_id,INetResponse response){
        // user_id is taken from the argument, not from the logged-in session, so any user's info
        // can be requested.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("user_id", user_id);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/user/user/info");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 获取图片上传凭证
     */
    public static void getPicToken(String picName,INetResponse response){
        // picName is the only parameter; the upload credential comes back through the response
        // callback.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("pic_name", picName);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/account/register/head/pic/token");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }


    /**
     * 更新用户信息
     * @param user_name   用户名
     * @param user_head_img 头像
     * @param user_sex 性别
     * @param user_birthday 生日
     * @param user_school 学校
     * @param user_address 地址
     * @param user_telephone 电话（不会发送）
     */
    public static void update_user_info(String user_name,String user_head_img,int user_sex,long user_birthday,String user_school,String user_address,String user_telephone,String user_introduction,INetResponse response){
        // All profile fields are sent on every call, so a field the caller leaves null or zero
        // goes out with that value.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("user_name", user_name);
        requestParamBundle.put("user_head_img", user_head_img);
        requestParamBundle.put("user_sex", user_sex);
        requestParamBundle.put("user_birthday", user_birthday);
        requestParamBundle.put("user_school", user_school);
        requestParamBundle.put("user_address", user_address);
        requestParamBundle.put("user_introduction", user_introduction);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/user/user/info/update");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 意见和反馈
     * @param contact_phone 联系方式
     * @param feedback_content 反馈内容
     */
    public static void add_feedback(String contact_phone,String feedback_content,INetResponse response){
        // Shares its path and field names with feedback; the two methods build identical requests.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("contact_phone", contact_phone);
        requestParamBundle.put("feedback_content", feedback_content);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/setting/user/feedback");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * 检查更新
     */
    public static void check_update(INetResponse response){
        // Carries no version argument; the only version data in the body is the API version from
        // buildRequestBundle.
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/setting/user/app/update");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * Sends the given camera id under camer_id, the key used for a photographer id throughout this
     * class, to the friend-add endpoint.
     */
    public static void addFriend(int cameraid,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("camer_id", cameraid);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/contact/friend/add");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * Takes the order id as an int, unlike the String ids used by the other order calls, and sends
     * it under order_id.
     */
    public static void orderCancelAsk(int orderId,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("order_id", orderId);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/cancel/ask");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * Builds the same body as orderCancelAsk and differs only in the endpoint path.
     */
    public static void orderCancelConfirm(int orderId,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("order_id", orderId);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/cancel/confirm");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * Sends an empty request_param; whatever the server returns depends only on the common fields,
     * such as session_key.
     */
    public static void getInviteContent(INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/user/user/share/register");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * user_id comes from the UserInfo singleton at call time, not from an argument, so the coupon
     * list follows whoever is logged in when the request is built.
     */
    public static void getCouponList(int status,int serviceId,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("user_id", UserInfo.getInstance().getUser_id());
        requestParamBundle.put("standard_service_id", serviceId);
        requestParamBundle.put("coupon_status", status);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/user/user/coupon");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * Links one coupon to one order; couponId is an int while orderId is a String.
     */
    public static void updateOrderCoupon(String orderId,int couponId,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("order_id", orderId);
        requestParamBundle.put("coupon_id", couponId);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/order/update/coupon");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * Sends the caller's userId together with the exchange code; unlike getCouponList, it does not
     * read the user id from UserInfo.
     */
    public static void duihuan(int userId,String code,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("user_id", userId);
        requestParamBundle.put("exchange_code", code);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/user/user/exchange/code");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * Sends only the user id; the returned data arrives through the response callback.
     */
    public static void getMyQZPData(int userId,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("user_id", userId);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/user/user/h5");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

    /**
     * Identifies the client by client_unique_id, not by user id; if no session key is stored,
     * buildRequestBundle leaves session_key out, so this request can still be built before login.
     */
    public static void getUnloginChatName(String uniqueId,INetResponse response){
        JsonObject bundle = buildRequestBundle(false);
        JsonObject requestParamBundle = new JsonObject();
        requestParamBundle.put("client_unique_id", uniqueId);
        bundle.put("request_param", requestParamBundle);

        INetRequest request = new HttpRequestWrapper();
        request.setUrl(DEPLOYMENT + "/api/contact/kefu/add");
        request.setData(bundle);
        request.setResponse(response);
        HttpProviderWrapper.getInstance().addRequest(request);
    }

}

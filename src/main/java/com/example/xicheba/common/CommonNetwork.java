/*
 * Holds the shared constants for a client of an HTTP backend: integer status codes, the pieces of
 * the server address, endpoint paths and JSON field keys, along with static helper methods.
 * isNetworkUser runs three checks in order (an active network through ConnectivityManager,
 * reachability of the host, then a TCP connect to host and port) and returns the code of the first
 * check that fails. getErrorStringByErrorCode turns those codes, and the other codes here, into
 * localized strings. The other helpers check phone number formats and report the active network
 * type. Every member is static, and the fields are fixed once the class is loaded.
 */
package com.example.xicheba.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.example.xicheba.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonNetwork {

    /**
     * Log tag used by every Log.d call in this class.
     */
    public final static String TAG = "CommonNetwork";
    /**
     * Codes are grouped by range: 0 and 11 to 14 for network checks, 15 to 16 for loading, 20s for
     * registration, 30s for password recovery, 40s for data fetches, 50s for comments and
     * downloads, and 900s for HTTP reply parsing. Every code except
     * CURRENT_NETWORK_IS_MOBILE_ADVICE_CHANGE has a case in getErrorStringByErrorCode.
     */
    public static final int UNKNOW_ERROR = 1;
    public static final int UNAVAILABLE_NETWORK = 11;
    public static final int UNAVAILABLE_HOST = 12;
    public static final int UNAVAILABLE_HOST_AND_PORT = 13;
    /**
     * Zero is what isNetworkUser returns when all three of its checks pass.
     */
    public static final int CHECK_NET_SUCCESS = 0;
    public static final int CHECK_NET_FAIL = 14;
    public static final int LOADING_SUCCESS = 15;
    public static final int LOADING_FAIL = 16;
    public static final int REGISTER_SUCCESS = 20;
    public static final int REGISTER_FAIL = 21;
    public static final int GET_PASSWORD_SUCCESS = 30;
    public static final int GET_PASSWORD_UNKNOW_USER = 31;
    public static final int GET_PASSWORD_UNACTIVED_USER = 32;
    public static final int GET_PASSWORD_EMAIL_FAIL = 33;
    public static final int GET_PASSWORD_HOST_AND_PORT_FAIL = 34;
    public static final int GET_DATA_FAIL = 40;
    public static final int GET_DATA_END = 41;
    public static final int GET_DATA_EMPTY = 42;
    public static final int COMMENT_SUCCESS = 50;
    public static final int COMMENT_FAIL = 51;
    public static final int DOWNLOAD_FAIL = 52;
    public static final int HTTP_JSON_ANALYSIS_FAIL = 900;
    public static final int HTTP_DATA_EMPTY = 901;
    /**
     * Value 2 has no case in getErrorStringByErrorCode, so it maps to an empty string there.
     */
    public static final int CURRENT_NETWORK_IS_MOBILE_ADVICE_CHANGE = 2;

    //退出应用检查广播
    public static final String EXIT_APP_CHECK_BROADCAST_ACTION = "com.gst.video.exit.check";

    //################### 链接参数 #######################
    public static final String http = "http://";
    // 服务器地址可由系统属性 xicheba.serverIp / xicheba.port 指向本机
    public static final String serverIp = System.getProperty("xicheba.serverIp", "203.0.113.10");
    /**
     * Both serverIp and port are read from system properties only once, during class
     * initialization. Setting the properties after this class has loaded does not change them.
     */
    public static final String port = System.getProperty("xicheba.port", "8080");
    public static final String serverImageParentPath = "icmsService";
    /**
     * Its first segment is the same as serverImageParentPath.
     */
    public static final String serverAppName = "icmsService" + "/interactiveMobile";
    public static final String serverAddress = http + serverIp + ":" + port + "/";
    //违章、城市、车系查询服务地址，可由系统属性 xicheba.haoservice 指定
    public static final String haoServiceAddress = System.getProperty("xicheba.haoservice", "http://apis.haoservice.com/");
    //平台名称 ====
    public static final String platName = "gametek_v1";

    //检测APP版本
    public static final String checkVersion = "apk" + "/" + "getApkVersion";

    //登陆接口
    public static final String loginAction = "user" + "/" + "userlogin";

    //注册接口
    public static final String registerAction = "user" + "/" + "userRegister";

    //查询余额
    public static final String queryUserBalanceAction = "user" + "/" + "userBalance";

    //更新用户头像或昵称
    public static final String userUpdateInfo = "user" + "/" + "userUpdateInfo";

    //更新用户头像
    public static final String userUpdateIcon = "user" + "/" + "userUpdateInfo";

    //查询积分记录
    public static final String queryCreditRecordAction = "credit" + "/" + "queryCreditRecordByUser";

    //查询消费记录
    public static final String queryRecordAction = "trade" + "/" + "queryTradeRecordByUser";

    //保存消费记录
    public static final String saveTradeAction = "trade" + "/" + "saveTradeRecord";

    //保存积分记录
    public static final String saveCredit = "credit" + "/" + "saveCreditRecord";

    //重置密码
    public static final String resetPwdAction = "user" + "/" + "userRestPwd";

    //获取广告大图
    public static final String queryAdverAction = "adv" + "/" + "queryAdvertPic";

    //检测用户是否注册
    public static final String usercheckUserRegedit = "user" + "/" + "checkUserRegedit";

    //用户反馈
    public static final String userFeedBack = "feedback";

    // APK 版本信息的返回值==
    public static final String strApkInfoVersion = "version";
    // APK apk下载的路径==
    public static final String strApkInfoUrl = "dowloadurl";

    // 升级下载的APK路径========
    public static final String DOWNLOAD_URL = "downloadUrl";

    // 状态参数 =====
    public static final int HTTP_STATUS_OK = 200;                         //状态正常
    /**
     * These keys must match the field names in the server's JSON replies exactly, or lookups on
     * the replies will miss.
     */
    public static final String strResultObject = "resultObject";            //返回的数据==jSonObject
    public static final String strUserInfo = "userinfo";                   //用户信息==
    public static final String strStatus = "status";                   //状态==
    public static final String strMsg = "message";                   //消息==


    /**
     * 检查网络是否正常
     */
    public static int isNetworkUser(Context context, String hostname, int port) {
        // Starts as success and is replaced only by the first check that fails. Later checks are
        // skipped after a failure, so an offline device returns 11 without any DNS lookup. The
        // later checks block on network I/O: up to 3000 ms for reachability, plus a connect that
        // has no timeout of its own. Android forbids network calls on the main thread, so this
        // belongs on a background thread.
        int iResults = CHECK_NET_SUCCESS;
        if (!isNetworkAvailable(context)) {
            iResults = UNAVAILABLE_NETWORK;
            return iResults;
        }

        // isReachable uses ICMP or the TCP echo port. A host that blocks both gives
        // UNAVAILABLE_HOST even when its service port would accept connections.
        if (!isReachHost(hostname)) {
            iResults = UNAVAILABLE_HOST;
            return iResults;
        }

        // The hostname is resolved again here, independently of the reachability check.
        if (!isAvailableHostAndPort(hostname, port)) {
            iResults = UNAVAILABLE_HOST_AND_PORT;
            return iResults;
        }
        return iResults;

    }

    /**
     * Returns false for a null context, for no active network, and for any exception, which is
     * only logged.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean bAvailible = false;
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = manager.getActiveNetworkInfo();
                // isAvailable means a connection is possible, not that one is already established.
                if (networkinfo != null && networkinfo.isAvailable()) {
                    Log.d(TAG, " Web------config Success=true");
                    bAvailible = true;
                } else {
                    Log.d(TAG, " Web------config Success=false");
                    bAvailible = false;
                }
            } catch (Exception e) {
                Log.d(TAG, " Bug-----------------config" + e.getMessage().toString());
            }
        }
        return bAvailible;
    }

    public static boolean isReachHost(String hostname) {
        boolean isReach = false;
        try {
            InetAddress addrToPing = InetAddress.getByName(hostname);
            // Waits up to 3000 ms. Both an unresolvable name and an I/O error give false.
            isReach = addrToPing.isReachable(3000);
        } catch (UnknownHostException e) {
            isReach = false;
            Log.d(TAG, "is unReach host . error=" + e.toString());
        } catch (IOException e1) {
            isReach = false;
            Log.d(TAG, "is unReach host . error=" + e1.toString());
        }
        return isReach;
    }

    /**
     * Opens a real TCP connection and closes it straight away. A port that accepts the connection
     * counts as available.
     */
    public static boolean isAvailableHostAndPort(String ip, int port) {
        boolean isAvailable = false;
        Socket server = null;
        try {
            server = new Socket();
            InetSocketAddress address = new InetSocketAddress(ip, port);
            // connect without a timeout waits until the operating system gives up, which can take
            // far longer than the 3000 ms used by isReachHost.
            server.connect(address);
            server.close();
            isAvailable = true;
        } catch (IOException e) {
            isAvailable = false;
            Log.d(TAG, "is isAvailableHostAndPort host . error=" + e.toString());
        } finally {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isAvailable;
    }

    /**
     * Returns true only if the whole string matches. A null number makes matcher throw, which is
     * caught and gives false.
     */
    public static boolean checkMobileNumber(String number) {
        boolean flag = false;
        try {
            // Accepts 11-digit mobile numbers starting with 13x, 15x (except 154), 180 or 185 to
            // 189, and landlines written as 0 plus 2 digits, a dash and 8 digits, or 0 plus 3
            // digits, a dash and 7 digits. For example, "13812345678", "010-12345678" and
            // "0755-1234567" all match, while "15412345678" does not.
            Pattern regex = Pattern.compile("^(((13[0-9])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
            Matcher matcher = regex.matcher(number);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }


    /**
     * 获取当前网络类型，网络不可用时返回 -100
     */
    public static int getNetWorkType(Context context) {
        // -100 is the sentinel for no usable network. Otherwise the result is a
        // ConnectivityManager type constant such as TYPE_MOBILE (0) or TYPE_WIFI (1). Unlike
        // isNetworkAvailable, this method does not guard against a null context.
        int iNetWorkType = -100;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isAvailable()) {
            Log.d(TAG, " Web------config Success=true");
            iNetWorkType = networkinfo.getType();

        } else {
            Log.d(TAG, " Web------config Success=false");

        }
        return iNetWorkType;
    }

    /**
     * Any code without a case returns an empty string, so callers cannot tell an unmapped code
     * from a missing message. The resource numbers do not follow the code order: for example, 900
     * uses str_class_common_20 while 50 uses str_class_common_22.
     */
    public static String getErrorStringByErrorCode(Context context, int errorCode) {
        String errorString = "";
        switch (errorCode) {
            case UNKNOW_ERROR:
                errorString = context.getString(R.string.str_class_common_6);
                break;
            case UNAVAILABLE_NETWORK:
                errorString = context.getString(R.string.str_class_common_3);
                break;
            case UNAVAILABLE_HOST:
                errorString = context.getString(R.string.str_class_common_4);
                break;
            case UNAVAILABLE_HOST_AND_PORT:
                errorString = context.getString(R.string.str_class_common_5);
                break;
            case CHECK_NET_SUCCESS:
                errorString = context.getString(R.string.str_class_common_2);
                break;
            case CHECK_NET_FAIL:
                errorString = context.getString(R.string.str_class_common_7);
                break;
            case LOADING_SUCCESS:
                errorString = context.getString(R.string.str_class_common_8);
                break;
            case LOADING_FAIL:
                errorString = context.getString(R.string.str_class_common_9);
                break;
            case REGISTER_SUCCESS:
                errorString = context.getString(R.string.str_class_common_10);
                break;
            case REGISTER_FAIL:
                errorString = context.getString(R.string.str_class_common_11);
                break;
            case GET_PASSWORD_SUCCESS:
                errorString = context.getString(R.string.str_class_common_12);
                break;
            case GET_PASSWORD_UNKNOW_USER:
                errorString = context.getString(R.string.str_class_common_13);
                break;
            case GET_PASSWORD_UNACTIVED_USER:
                errorString = context.getString(R.string.str_class_common_14);
                break;
            case GET_PASSWORD_EMAIL_FAIL:
                errorString = context.getString(R.string.str_class_common_15);
                break;
            case GET_PASSWORD_HOST_AND_PORT_FAIL:
                errorString = context.getString(R.string.str_class_common_16);
                break;
            case GET_DATA_FAIL:
                errorString = context.getString(R.string.str_class_common_17);
                break;
            case GET_DATA_END:
                errorString = context.getString(R.string.str_class_common_18);
                break;
            case GET_DATA_EMPTY:
                errorString = context.getString(R.string.str_class_common_19);
                break;
            case COMMENT_SUCCESS:
                errorString = context.getString(R.string.str_class_common_22);
                break;
            case COMMENT_FAIL:
                errorString = context.getString(R.string.str_class_common_23);
                break;
            case DOWNLOAD_FAIL:
                errorString = context.getString(R.string.str_class_common_24);
                break;
            case HTTP_JSON_ANALYSIS_FAIL:
                errorString = context.getString(R.string.str_class_common_20);
                break;
            case HTTP_DATA_EMPTY:
                errorString = context.getString(R.string.str_class_common_21);
                break;
            default:
                errorString = "";
                break;
        }
        return errorString;
    }


}

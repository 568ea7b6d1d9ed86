/*
 * Runs a game-SDK sign-in flow for a Cocos2d-x activity. The first getInstance call checks the
 * network and initializes UCGameSDK, and a successful init starts login. On login success, the SDK
 * session id is combined with fixed account fields into JSON and posted over HTTP. The response
 * body, or the literal "null", is then passed to native code through nativePost. setActivity must
 * run before anything else, because every SDK call and dialog uses that static activity, including
 * the separate static entry points startPay and ucSdkEnterUserCenter.
 */
package com.evrifen.ucsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;

public class UCLoginManager {

    private static UCLoginManager mInstance = null;
    private static Cocos2dxActivity mActivity = null;

    /**
     * The first call creates the instance and starts the network check and SDK init, and init then
     * logs in on success. Every later call starts a new login instead, so calling this again works
     * as a re-login trigger.
     */
    public static UCLoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new UCLoginManager();
            mInstance.ucNetworkAndInitUCGameSDK();
        } else {
            mInstance.UCLogin();
        }
        return mInstance;
    }

    /**
     * The activity is shared by all static entry points; the cast means passing an Activity that
     * is not a Cocos2dxActivity throws ClassCastException.
     */
    public static void setActivity(Activity activity) {
        mActivity = (Cocos2dxActivity) activity;
    }

    public UCLoginManager() {
    }

    public void ucNetworkAndInitUCGameSDK() {
        // With no network, a dialog offers system settings or process exit; SDK init is reached
        // only from the else branch, so it is not attempted on this call.
        if (!APNUtil.isNetworkAvailable(mActivity)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
            ab.setMessage("Bad Network status");
            ab.setPositiveButton("Tips", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    mActivity.startActivityForResult(intent, 0);
                }
            });
            ab.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            ab.show();
        } else {
            ucSdkInit();
        }
    }

    private void ucSdkInit() {
        try {
            GameParamInfo gpi = new GameParamInfo();
            gpi.setCpId(UCSdkConfig.cpId);
            gpi.setGameId(UCSdkConfig.gameId);
            gpi.setServerId(UCSdkConfig.serverId);
            // Initialization uses the application context, DEBUG log level, and the ids and
            // debugMode flag from UCSdkConfig; the result arrives asynchronously in the listener.
            UCGameSDK.defaultSDK().initSDK(mActivity.getApplicationContext(), UCLogLevel.DEBUG, UCSdkConfig.debugMode, gpi,
                    new UCCallbackListener<String>() {
                        @Override
                        public void callback(int code, String msg) {
                            Log.e("UCGameSDK", "UCGameSDK msg:" + msg
                                    + ",code:" + code + ",debug:" + UCSdkConfig.debugMode + "\n");
                            // Code 0 moves on to login, and -100 reruns the network check and
                            // init, which repeats for as long as init keeps failing; any other
                            // code is only logged.
                            switch (code) {
                                case 0:
                                    // SDK 初始化成功！ 用户现在可以登陆了。
                                    UCLogin();
                                    break;
                                case -100:
                                    // SDK 初始化失败。 重试
                                    ucNetworkAndInitUCGameSDK();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String ucSdkSidFetch() {
        return "";
    }

    public static void ucSdkEnterUserCenter() {
        try {
            // The callback's status is ignored, so neither the outcome nor any data from the user
            // center is passed on.
            UCGameSDK.defaultSDK().enterUserCenter(mActivity.getApplicationContext(), new UCCallbackListener<String>() {
                @Override
                public void callback(int statuscode, String data) {
                    switch (statuscode) {
                        case 0:
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void UCLogin() {
        try {
            System.out.println("UC-->  登陆！！注意！！登陆！！！------------");
            // Only code 0 reads the session id and posts it; any other code is logged and nothing
            // reaches native code.
            UCGameSDK.defaultSDK().login(mActivity.getApplicationContext(), new UCCallbackListener<String>() {
                @Override
                public void callback(int code, String msg) {
                    Log.e("UCGameSDK", "UCGameSdk code=" + code + ",msg=" + msg);
                    if (code == 0) {
                        Log.e("UCGameSDK", "SUCCESS");
                        String sid = UCGameSDK.defaultSDK().getSid();//这是Session ID.请反馈给Server用作Session验证。
                        System.out.println("UC-->Filepath = " + Environment.getExternalStorageDirectory().getName());
                        postSessionID(sid);
                    }
                }
            });
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field except sessionId is a fixed string, and fastjson serializes the map into a
     * single JSON object for the request body.
     */
    private void postSessionID(String sid) {
        Map<String, String> stringline = new HashMap<String, String>();
        stringline.put("appId", "1");
        stringline.put("channelId", "5");
        stringline.put("serverId", "109");
        stringline.put("accServerId", "1");
        stringline.put("thirdUid", "0");
        stringline.put("sessionId", sid);
        stringline.put("sign", "no sign");

        String jsonstr = JSON.toJSONString(stringline);
        String responseString = "";

        try {
            // Any exception here leaves responseString empty. BasicResponseHandler throws
            // HttpResponseException, a ClientProtocolException, for status 300 or above, so such
            // replies also fall through as empty.
            responseString = HttpPostRequest("http://api.example/api/internal/accountCheckRequest.do", new StringEntity(jsonstr));
            Log.e("resposeString = ", responseString);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty result is turned into the literal "null", so native code receives exactly one
        // nativePost call per successful login whether or not the request worked.
        if (!responseString.equals("")) {
            nativePost(responseString);
        } else {
            nativePost("null");
        }
    }

    /**
     * A new client is built for each request, and the finally block shuts down its connection
     * manager, so connections are released even when execute throws.
     */
    private static String HttpPostRequest(String uri, HttpEntity entity) throws ClientProtocolException, IOException {
        HttpClient httpclient = new DefaultHttpClient();
        String response = null;

        try {
            HttpPost httpPost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            httpPost.setEntity(entity);
            response = httpclient.execute(httpPost, responseHandler);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return response;
    }

    private static native void nativePost(String response);

    //UCSDK支付
    public static void startPay(String quantity) {

        // Expects five space-separated tokens: amount roleId roleName grade customInfo. For
        // example, "60 1001 Hero 12 tag7" gives amount 60, roleId "1001", roleName "Hero", grade
        // "12" and customInfo "tag7". Fewer tokens throw ArrayIndexOutOfBoundsException, and a
        // non-integer amount throws NumberFormatException, both before the try block. A role name
        // that contains spaces shifts every later field.
        String[] arr = quantity.split(" ");
        String roleId = arr[1];
        String roleName = arr[2];
        String grade = arr[3];
        String customInfo = arr[4];
        String amount = arr[0];

        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setRoleId(roleId);
        paymentInfo.setRoleName(roleName);
        paymentInfo.setGrade(grade);
        paymentInfo.setCustomInfo(customInfo);
        paymentInfo.setAmount(Integer.valueOf(amount));
        paymentInfo.setAllowContinuousPay(false);
        try {
            UCGameSDK.defaultSDK().pay(mActivity.getApplicationContext(), paymentInfo, new UCCallbackListener<OrderInfo>() {
                public void callback(int statuscode, OrderInfo orderInfo) {
                    String texts = "";
                    // Status 0 with an order logs amount, id and pay way. -10 means the SDK is not
                    // initialized and -500 means the pay screen was closed, and other codes are
                    // ignored. The results are only logged, and nothing is passed to native code.
                    switch (statuscode) {
                        case 0:
                            if (null != orderInfo) {
                                texts = orderInfo.getOrderAmount() +
                                        "," + orderInfo.getOrderId() +
                                        "," + orderInfo.getPayWay();
                                //orderInfo返回支付相关信息
                                Log.d("UCGameSDK", "UCGameSDK调用支付下订单成功。支付回调信息＝" + texts);
                                System.out.println("UC-->UCGameSDK调用支付下订单成功。支付回调信息＝" + texts);
                            }
                            break;

                        case -10:
                            texts += "UCGameSDK调用支付接口失败，未初始化\n";
                            System.out.println("UC-->UCGameSDK调用支付接口失败，未初始化");
                            Log.e("UCGameSDK", texts);
                            break;

                        case -500:
                            texts += "UCGameSDK支付界面退出\n";
                            System.out.println("UC-->UCUCGameSDK支付界面退出");
                            Log.e("UCGameSDK", texts);
                            break;

                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Log.e("UCGameSDK", "UCGameSDK支付接口调用异常", e);
            System.out.println("UC-->UCGameSDK支付接口调用异常");
        }
    }
}

// Stand-in for the UC game SDK (sign-in and billing), which is not rebuilt: it answers each call with the codes the
// game reads (0 success, -10 not initialised, -500 pay screen left). Login makes a fresh session id; billing answers
// unpaid unless a test's own call to setPayWay has chosen how payments are paid.
package cn.uc.gamesdk;

import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

public class UCGameSDK {

    private static final UCGameSDK sdk = new UCGameSDK();

    private boolean initialised;
    private String sid;
    private int payWay;

    public static UCGameSDK defaultSDK() {
        return sdk;
    }

    public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo gameParamInfo,
            UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        Log.d("UCGameSDK", "initSDK " + gameParamInfo);
        initialised = true;
        listener.callback(0, "initialised");
    }

    public void login(Context context, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        if (ready(listener)) {
            sid = UUID.randomUUID().toString();
            listener.callback(0, "logged in");
        }
    }

    public String getSid() {
        return sid;
    }

    public void enterUserCenter(Context context, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException {
        if (ready(listener)) {
            Log.d("UCGameSDK", "enterUserCenter " + context);
            listener.callback(0, "user center left");
        }
    }

    public void pay(Context context, PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        if (ready(listener)) {
            Log.d("UCGameSDK", "pay " + paymentInfo);
            if (payWay == 0) {
                listener.callback(-500, null);
            } else {
                listener.callback(0, new OrderInfo(UUID.randomUUID().toString(), paymentInfo.getAmount(), payWay));
            }
        }
    }

    /** For tests only: the way later payments are paid; 0, the default, leaves them unpaid. */
    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    private boolean ready(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        if (!initialised) {
            listener.callback(-10, null);
        }
        return initialised;
    }
}

// Stand-in for the UC game SDK (sign-in and billing): the listener each call answers with a code and its data.
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {

    void callback(int code, T data);
}

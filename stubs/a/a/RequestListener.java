// Stand-in for the ad network SDK's RequestListener (package a.a, not rebuilt here): hears when a
// request has finished.
package a.a;

public interface RequestListener {

    void onFinish(int code, String requestName);
}

// Stand-in for the ad network SDK's AdsListener (package a.a, not rebuilt here): ad events.
package a.a;

public interface AdsListener {

    void onLoaded(String adStorageKey);

    void onError(String adStorageKey, String msg);

    void onDismissed(String adStorageKey);
}

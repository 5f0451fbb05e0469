/*
 * Reuses the AppLovin worker unchanged apart from its network key, 6011.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdnetworkWorker_6011 extends AdnetworkWorker_AppLovin {

    public AdnetworkWorker_6011() {
        adnetworkKey = "6011";
    }
}

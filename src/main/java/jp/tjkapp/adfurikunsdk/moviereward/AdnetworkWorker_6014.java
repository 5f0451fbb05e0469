/*
 * Reuses the AppLovin worker unchanged apart from its network key, 6014.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * AppLovin動画リワード用ワーカークラス
 */
public class AdnetworkWorker_6014 extends AdnetworkWorker_AppLovin {

    public AdnetworkWorker_6014() {
        adnetworkKey = "6014";
    }
}

/*
 * Reuses the AppLovin worker unchanged apart from its network key, 6015.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * AppLovin動画リワード用ワーカークラス
 */
public class AdnetworkWorker_6015 extends AdnetworkWorker_AppLovin {

    public AdnetworkWorker_6015() {
        adnetworkKey = "6015";
    }
}

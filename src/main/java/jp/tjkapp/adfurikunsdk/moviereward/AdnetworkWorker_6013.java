/*
 * Reuses the AppLovin worker unchanged apart from its network key, 6013.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * AppLovin動画リワード用ワーカークラス
 */
public class AdnetworkWorker_6013 extends AdnetworkWorker_AppLovin {

    public AdnetworkWorker_6013() {
        adnetworkKey = "6013";
    }
}

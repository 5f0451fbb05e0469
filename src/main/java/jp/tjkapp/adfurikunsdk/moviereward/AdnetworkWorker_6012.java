/*
 * Reuses the AppLovin worker unchanged apart from its network key, 6012.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * AppLovin動画リワード用ワーカークラス
 */
public class AdnetworkWorker_6012 extends AdnetworkWorker_AppLovin {

    public AdnetworkWorker_6012() {
        adnetworkKey = "6012";
    }
}

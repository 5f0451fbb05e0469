/*
 * Wraps one MoviePlayer for an app id and ad type. It answers readiness from the player's ready
 * workers and forwards lifecycle calls and the listener to the player.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * MovieAdを内部で動画再生させるためのWrapperクラス
 */
class RewardAdWrapper {
	protected String appId;
	protected int adType;

	protected MoviePlayer player;

	private RewardListener listener;

	public RewardAdWrapper(String appId, int adType) {
		this.appId = appId;
		this.adType = adType;

		// 動画プレイヤーの追加
		player = new MoviePlayer(this.appId, this.adType);
	}

	/**
	 * 動画広告の準備が完了しているか
	 */
	public boolean isAdReady() {
		// Ready means a player exists and has at least one ready worker.
		return ((player != null) && (!player.getReadyWorkers().isEmpty()));
	}
	
	/**
	 * 動画広告のリスナーを指定
	 */
	public void setListener(RewardListener listener) {
		this.listener = listener;
		
		if (player != null) {
			player.setListener(listener);
		}
	}
	
	/**
	 * 動画が再生可能かの判別
	 * (isPlayingのエイリアス)
	 */
	public boolean isPlayable() {
		if (player == null) {
			return false;
		}

		else {
			return player.isPlaying();
		}
	}

	/**
	 * 動画広告再生
	 */	
	public synchronized void play() {
		// Kept outside the try so the catch can tell whether a worker was picked before the
		// failure.
		AdnetworkWorker worker = null;
		try {
			// Each failed check notifies the player and then throws into the catch below, so the
			// listener also gets onFailedPlaying.
			if (!AdfurikunSdk.isNetworkAvailable()) {
				player.notifyNoNetwork();
				throw new IllegalStateException("ネットワークに接続していません。");
			}

			if (!isAdReady()) {
				player.notifyNotPrepared();
				throw new IllegalStateException("動画の準備ができていません。");
			}

			worker = (AdnetworkWorker) player.getPlayableWorker();
			if (worker == null) {
				player.notifyNotPrepared();
				throw new IllegalStateException("動画の準備ができていません。");
			}

			AdfurikunSdk.getLogger().info("adfurikun", "[" + appId + "] 再生開始: " + worker.getAdnetworkKey());
			worker.play(player);

		} catch (Exception e) {
			AdfurikunSdk.getLogger().logException("adfurikun", e);

			// A play error is reported to the player only when a worker had been chosen.
			if (player != null && worker != null) {
				player.notifyPlayError(worker.getMovieData().adnetworkKey, 0, "");
			}

			if (listener != null) {
				MovieData md;
				if (worker != null) {
					md = worker.getMovieData();
				}
				else {
					// Without a worker, the listener receives placeholder movie data carrying this
					// app id.
					md = new MovieData(appId, "Unknown", "Play error.");
				}
				listener.onFailedPlaying(md);
			}
		}
	}
	
	public void onStart() {
		AdfurikunSdk.getLogger().debug("adfurikun", "onStart()");

		if (player != null) {
			player.start();
		}
	}
	
	public void onResume(Activity activity) {
		AdfurikunSdk.getLogger().debug("adfurikun", "onResume()");

		if (player != null) {
			player.resume(activity);
		}
	}

	public void onPause() {
		AdfurikunSdk.getLogger().debug("adfurikun", "onPause()");

		if (player != null) {
			player.pause();
		}
	}

	public void onStop() {
		AdfurikunSdk.getLogger().debug("adfurikun", "onStop()");

		if (player != null) {
			player.stop();
		}
	}

	public void onDestroy() {
		if (player != null) {
			AdfurikunSdk.getLogger().debug("adfurikun", "onDestroy()");

			try {
				// The listener is detached before destroy so no callbacks reach it during
				// teardown.
				player.setListener(null);
				player.destroy();
				player = null;
			} catch (Exception e) {
				// do nothing.
			}
		}
	}
	
	/**
	 * These two use player directly, so they must not be called after onDestroy sets it to null.
	 */
	protected void setSoundEnabled(boolean isSoundEnable) {
		player.setSoundEnabled(isSoundEnable);
	}
	
	protected void setActivity(Activity activity) {
		player.setActivity(activity);
	}
	
	protected int getAdType() {
		return adType;
	}

	protected void loadAd() {
		if (player != null) {
			player.load();
		}
	}
}

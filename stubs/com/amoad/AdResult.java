package com.amoad;

/**
 * Stand-in for AMoAd's ad load result (its video ad network is not served here).
 */
public enum AdResult {
	Success
}

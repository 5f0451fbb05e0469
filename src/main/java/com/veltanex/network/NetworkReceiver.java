/*
 * Turns connectivity-change broadcasts into callbacks to a single ConnectionListener. onReceive
 * classifies the active network, read through getNetworkInfo, as WIFI, MOBILE, NONE or ERROR, and
 * compares the result with the stored connected flag. The static helpers use the same lookup for
 * one-off checks outside the broadcast path.
 */
package com.veltanex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.a.utils.CommonUtils;
import com.ads.logging.AdsLogger;

public class NetworkReceiver extends BroadcastReceiver
{
  /**
   * Filter for the connectivity-change broadcast action that onReceive handles.
   */
  public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
  public ConnectionListener listener;
  /**
   * Last reported state. It starts false, so a first broadcast that finds no connection stays
   * silent, while the first connected one notifies.
   */
  private boolean connected;

  // Notifies the listener only when the connected state changes
  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean isConnected = true;
    NetworkType networkType = NetworkType.NONE;
    try
    {
      NetworkInfo networkInfo = getNetworkInfo(context);
      // Any connected type other than Wi-Fi is treated as mobile.
      if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && (networkInfo.isConnected()))
        networkType = NetworkType.WIFI;
      else if ((networkInfo == null) || (!networkInfo.isConnected()))
        isConnected = false;
      else
        networkType = NetworkType.MOBILE;
    }
    catch (Exception e)
    {
      // A failed lookup counts as disconnected, so the listener sees ERROR only if the previous
      // state was connected.
      isConnected = false;
      networkType = NetworkType.ERROR;
    }
    // Only the connected flag is compared, not the type. For example, a switch from Wi-Fi to
    // mobile keeps isConnected true and produces no callback.
    if (this.connected != isConnected)
    {
      this.connected = isConnected;
      if (this.listener != null)
        this.listener.onNetworkChanged(networkType);
    }
  }

  /**
   * Returns null when there is no active network or the lookup throws; the exception message is
   * only logged at debug level.
   */
  public static NetworkInfo getNetworkInfo(Context context)
  {
    NetworkInfo networkInfo = null;
    try
    {
      networkInfo = CommonUtils.getActiveNetworkInfo(context);
      return networkInfo;
    }
    catch (Exception e)
    {
      AdsLogger.debug(e.getMessage());
    }
    return networkInfo;
  }

  public static boolean isWifiConnected(Context context)
  {
    boolean result = true;
    NetworkInfo networkInfo = getNetworkInfo(context);
    if (networkInfo != null)
    {
      if ((!networkInfo.isConnected()) || (networkInfo.getType() != ConnectivityManager.TYPE_WIFI))
        result = false;
    }
    else
    {
      result = false;
    }
    return result;
  }

  /**
   * Unlike onReceive, only TYPE_MOBILE counts here, so other connected non-Wi-Fi types give false.
   */
  public static boolean isMobileConnected(Context context)
  {
    NetworkInfo networkInfo = getNetworkInfo(context);
    return (networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
  }

  public void setListener(ConnectionListener connectionListener)
  {
    this.listener = connectionListener;
  }

  public interface ConnectionListener
  {
    void onNetworkChanged(NetworkReceiver.NetworkType networkType);
  }

  public enum NetworkType
  {
    NONE, WIFI, MOBILE, ERROR;
  }
}

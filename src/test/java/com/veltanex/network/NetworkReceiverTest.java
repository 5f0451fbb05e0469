/*
 * Registers NetworkReceiver with its filter and passes a list's add method as its listener. It
 * then switches the shadow ConnectivityManager's active network through connect and broadcasts
 * each change. The test checks the static Wi-Fi and mobile helpers, and checks that the listener
 * heard one type per real change of state.
 */
package com.veltanex.network;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void tellsWhenTheConnectedStateChanges() {
        List<NetworkReceiver.NetworkType> heard = new ArrayList<>();
        NetworkReceiver receiver = new NetworkReceiver();
        // Each NetworkType the receiver reports is appended to heard in order.
        receiver.setListener(heard::add);
        context.registerReceiver(receiver, NetworkReceiver.CONNECTIVITY_FILTER);

        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkReceiver.isWifiConnected(context));
        assertFalse(NetworkReceiver.isMobileConnected(context));
        connect(-1);
        assertFalse(NetworkReceiver.isWifiConnected(context));
        connect(ConnectivityManager.TYPE_MOBILE);
        // Connecting mobile a second time changes nothing, and heard ends with a single MOBILE, so
        // a repeated state is not reported again.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkReceiver.isMobileConnected(context));
        assertEquals("[WIFI, NONE, MOBILE]", heard.toString());
    }

    /** Makes the type the active network (none for -1) and broadcasts the change. */
    private void connect(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the registered receiver before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

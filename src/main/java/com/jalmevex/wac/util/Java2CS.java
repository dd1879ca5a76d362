/*
 * Passes a method name and string argument to a named Unity object via UnityPlayer.
 */
package com.jalmevex.wac.util;

import com.unity3d.player.UnityPlayer;

public class Java2CS {
    public static void Send(String obj, String func, String args) {
        UnityPlayer.UnitySendMessage(obj, func, args);
    }
}

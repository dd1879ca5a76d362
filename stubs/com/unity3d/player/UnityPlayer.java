/*
 * Stand-in for the Unity engine's UnityPlayer, the one outside class that Java2CS calls.
 * It is not Unity: it prints each message and keeps it, so a run shows what Unity would have got.
 * Compiled for the build and the tests only; the SDK's jar leaves it out (a game's Unity build brings the real one).
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message received, as "obj.method(args)". */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String obj, String method, String args) {
        String message = obj + "." + method + "(" + args + ")";
        System.out.println("Unity got: " + message);
        messages.add(message);
    }
}

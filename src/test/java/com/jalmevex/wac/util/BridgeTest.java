/*
 * Robolectric tests of the Java side of the Unity bridge: Java2CS.Send reaching
 * UnityPlayer.messages, and LogUtil.InitConfig setting the log tag and level.
 */
package com.jalmevex.wac.util;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void sendReachesUnity() {
        Java2CS.Send("GameManager", "OnLogin", "{\"code\":0}");
        // The latest entry is expected to read object.method(message).
        assertEquals("GameManager.OnLogin({\"code\":0})", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    /**
     * Lists the tag's entries as priority and text, then clears the log so the next block sees
     * only its own entries.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.type + " " + item.msg);
        }
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void configSetsTagAndLevelAndEachLogNeedsALevelBelowIt() {
        LogUtil.InitConfig("{\"log\":{\"Tag\":\"Game\",\"level\":4}}");
        LogUtil.i("info");
        LogUtil.w("warn");
        LogUtil.e("error");
        // Android priorities are 4 for info, 5 for warn and 6 for error; with level 4, only the
        // two above it are expected.
        assertEquals("[5 warn, 6 error]", logs("Game").toString());

        LogUtil.InitConfig("{\"log\":{\"level\":5}}");
        LogUtil.w("warn");
        LogUtil.e("error");
        assertEquals("missing Tag kept", "[6 error]", logs("Game").toString());

        // An unreadable level is expected to keep the old level while the tag still changes.
        LogUtil.InitConfig("{\"log\":{\"Tag\":\"Bad\",\"level\":\"high\"}}");
        LogUtil.w("warn");
        LogUtil.e("error");
        assertEquals("bad level kept", "[6 error]", logs("Bad").toString());

        // A config without a log section is expected to change nothing.
        LogUtil.InitConfig("{\"other\":1}");
        LogUtil.e("error");
        assertEquals("[6 error]", logs("Bad").toString());
    }
}

/*
 * Tests voice playback from two screens. sendVoice uploads a clip with every byte XOR-ed with 0x80
 * and makes the Robolectric media player shadow identify file data sources by their UTF-8 text.
 * assertPlaying then waits for the shared VoicePlayer to play and checks that its data source
 * equals the original clip, which holds only if the client undid the XOR before handing the file
 * to the player. Each test ends by calling VoicePlayer.onDestroy.
 */
package com.dornemex.eas.eclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatActivityTest;
import com.dornemex.eas.eclite.ui.MergeMsgChatRecordActivity;
import com.dornemex.eas.eclite.ui.XTMessageAdapter;
import com.melvenix.client.R;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

/** 播放一条语音消息：从服务器取下（getFile.action，按位异或 0x80），还原后放出来的是对方录的那段声音；在聊天里与合并转发的聊天记录里点它都能放。 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {

    /**
     * Clip content, used both to build the upload and as the expected data source.
     */
    private static final String VOICE = "#!AMR\n李四的语音";

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void playsAVoiceMessageTappedInTheChat() throws Exception {
        final String msgId = sendVoice();
        final ChatActivity chat = ChatActivityTest.open("g1");
        final ListView list = (ListView) chat.findViewById(R.id.listview);
        // Rows exist only once the list has laid them out, so the test waits for this message's
        // row before clicking its content view.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, msgId) != null;
            }
        }));
        ((XTMessageAdapter.XTViewHolder) row(list, msgId).getTag()).tvContent.performClick();
        assertPlaying();
    }

    @Test
    public void playsAVoiceInAForwardedChatRecord() throws Exception {
        String msgId = sendVoice();
        // Puts a merged-record entry that lists only the uploaded message straight into backend
        // state, where the record screen finds it by mergeId.
        JsonObject merge = new JsonObject();
        merge.addProperty("mergeId", "mg-voice");
        merge.addProperty("groupId", "g1");
        merge.addProperty("time", System.currentTimeMillis());
        JsonArray ids = new JsonArray();
        ids.add(msgId);
        merge.add("msgIds", ids);
        Backend.start().state().array("merges").add(merge);
        final MergeMsgChatRecordActivity record = Robolectric.buildActivity(MergeMsgChatRecordActivity.class,
                new Intent().putExtra("title", "研发部群的聊天记录").putExtra("mergeId", "mg-voice")).setup().get();
        final View[] bubble = new View[1];
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                bubble[0] = record.findViewById(R.id.voice_bubble);
                return bubble[0] != null && bubble[0].isShown();
            }
        }));
        bubble[0].performClick();
        assertPlaying();
    }

    /** 李四在研发部群发来一段语音（客户端上传前按位异或 0x80），返回消息 id；播放器的数据源认作它读到的内容 */
    private static String sendVoice() throws Exception {
        byte[] voice = VOICE.getBytes("UTF-8");
        byte[] sent = new byte[voice.length];
        for (int i = 0; i < voice.length; i++) {
            // XOR with 0x80 flips the top bit, so 0x41 becomes 0xC1, and applying it again
            // restores 0x41.
            sent[i] = (byte) (voice[i] ^ 0x80);
        }
        String answer = Backend.sendFileAs("ot-p2", "g1", 3, "voice.amr", sent);
        // Makes the shadow player name a file-descriptor source by the descriptor's content read
        // as UTF-8, so a correctly restored file matches DataSource.toDataSource(VOICE).
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            public String toString(FileDescriptor fd, long offset) {
                try {
                    return IOUtils.toString(new FileInputStream(fd), "UTF-8");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // Registers that source with a 1000 ms duration and no preparation delay so the shadow
        // player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("msgId").getAsString();
    }

    /** 等播放器放起取下的那段声音 */
    private static void assertPlaying() throws Exception {
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return VoicePlayer.player != null && VoicePlayer.player.isPlaying();
            }
        }));
        assertEquals(DataSource.toDataSource(VOICE), shadowOf(VoicePlayer.player).getDataSource());
        VoicePlayer.onDestroy();
    }

    /** 列表里显示着这条消息的那一行 */
    private static View row(ListView list, String msgId) {
        // Looks only at child views, which a ListView keeps just for rows on screen, so null means
        // the row is not laid out yet or has scrolled away.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof XTMessageAdapter.XTViewHolder && msgId.equals(((XTMessageAdapter.XTViewHolder) tag).msgId)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}

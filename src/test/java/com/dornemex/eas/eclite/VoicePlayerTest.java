package com.dornemex.eas.eclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.google.gson.JsonParser;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.dornemex.eas.eclite.model.RecMessageItem;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

/** M13 播放一条语音消息：从服务器取下（getFile.action，按位异或 0x80），还原后放出来的是对方录的那段声音。 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {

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
    public void playsTheVoiceItFetched() throws Exception {
        // 李四发来一段语音（客户端上传前按位异或 0x80）
        byte[] voice = VOICE.getBytes("UTF-8");
        byte[] sent = new byte[voice.length];
        for (int i = 0; i < voice.length; i++) {
            sent[i] = (byte) (voice[i] ^ 0x80);
        }
        String answer = Backend.sendFileAs("ot-p2", "g1", 3, "voice.amr", sent);
        RecMessageItem item = new RecMessageItem();
        item.msgId = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("msgId").getAsString();
        item.groupId = "g1";
        // 播放器的数据源认作它读到的内容
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            public String toString(FileDescriptor fd, long offset) {
                try {
                    return IOUtils.toString(new FileInputStream(fd), "UTF-8");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // 听的一方：播放开始时记下播放器（getPublicId 为空串，表示不是公共号）
        final MediaPlayer[] playing = new MediaPlayer[1];
        VoicePlayer.OnPlayListener listener = (VoicePlayer.OnPlayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{VoicePlayer.OnPlayListener.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        if (method.getName().equals("onPlayBegin")) {
                            playing[0] = (MediaPlayer) args[0];
                        }
                        return method.getName().equals("getPublicId") ? "" : null;
                    }
                });
        VoicePlayer.play(item, listener, RuntimeEnvironment.getApplication());
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return playing[0] != null;
            }
        }));
        assertEquals(DataSource.toDataSource(VOICE), shadowOf(playing[0]).getDataSource());
        assertTrue(playing[0].isPlaying());
        VoicePlayer.onDestroy();
    }
}

/*
 * Robolectric tests for IniReader, StreamSound, RecordSound and RecordScreen, driven through
 * Android shadows. ShadowAudioTrack listeners capture what StreamSound writes, a ShadowAudioRecord
 * source counts RecordSound reads, and DeviceMediaRecorder makes MediaRecorder.stop throw when
 * nothing is recording. Background work is awaited by polling with WaitFor or by fixed sleeps, so
 * the timing checks assume the worker threads run within tens of milliseconds.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

//程序里没有调用的辅助类：IniReader, StreamSound, RecordSound, RecordScreen
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Polls every 10 ms for at most 300 rounds, about 3 seconds, and returns quietly on timeout;
     * callers assert the condition afterwards.
     */
    static void WaitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
    }

    @Test
    public void IniReaderParsesKeyValueLines() {
        IniReader ini = new IniReader();
        // Splitting at the first '=' keeps later ones in the value: "url=a=b" gives key url, value
        // "a=b". A line without '=' adds no key.
        ini.fromString("name=ShelfLink\r\nurl=a=b\r\nno key here\r\n");
        assertEquals("ShelfLink", ini.getValue("name"));
        assertEquals("a=b", ini.getValue("url"));
        assertTrue(ini.hasKey("url"));
        assertFalse(ini.hasKey("no key here"));
        // With two arguments, a missing first key still yields the empty string rather than the
        // second argument.
        assertEquals("", ini.getValue("other", "name"));
    }

    @Test
    public void IniReaderLoadsAssetElseRelativeFileElseStaysEmpty() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        IniReader fromAsset = new IniReader();
        fromAsset.LoadFromFile(assets, "privacy.html");
        // Any text asset is parsed the same way: the first line of privacy.html splits at its
        // first '=', giving this key and value.
        assertEquals("\"utf-8\"><title>隐私政策</title></head>", fromAsset.getValue("<head><meta charset"));

        // A relative path under the working directory; LoadFromFile reads it when no asset of that
        // name exists.
        File file = new File("storage/sdcard1/test1/local.ini");
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), "level=3\n".getBytes("UTF-8"));
            IniReader fromFile = new IniReader();
            fromFile.LoadFromFile(assets, "local.ini");
            assertEquals("3", fromFile.getValue("level"));
        } finally {
            // File.delete fails on non-empty directories, so this removes the file and then only
            // the directories left empty, up to the relative root, whose parent is null.
            for (File f = file; f != null; f = f.getParentFile())
                f.delete();
        }

        IniReader empty = new IniReader();
        empty.LoadFromFile(assets, "local.ini");
        assertFalse(empty.hasKey("level"));
        assertEquals("", empty.getValue("level"));
    }

    @Test
    public void StreamSoundQueuesBytesAndItsThreadWritesThemToTheTrack() throws Exception {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Each write the StreamSound thread makes to its AudioTrack is appended here, so written
        // shows the bytes and their order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
        StreamSound sound = new StreamSound();
        // 8-bit mono with a 100-byte queue.
        assertTrue(sound.Init(22050, 8, 1, 100));
        sound.SetVolume(0.5f);
        sound.Pause();

        byte[] bytes = new byte[120];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) i;
        assertEquals(60, sound.AddBuffer(Arrays.copyOfRange(bytes, 0, 60)));
        // Only 40 of the 60 bytes fit, since 60 are already queued in the 100-byte queue; the
        // return value counts accepted bytes.
        assertEquals(40, sound.AddBuffer(Arrays.copyOfRange(bytes, 60, 120)));
        assertEquals(0, sound.GetNeedDataSize());
        Thread.sleep(50);
        // While paused the writing thread sends nothing, even with a full queue.
        assertEquals(0, written.size());

        sound.Resume();
        WaitFor(() -> written.size() >= 100);
        assertArrayEquals(Arrays.copyOfRange(bytes, 0, 100), written.toByteArray());
        // Once drained, the whole 100-byte capacity is free again.
        assertEquals(100, sound.GetNeedDataSize());

        sound.Release();
        // After Release, AddBuffer accepts nothing.
        assertEquals(0, sound.AddBuffer(bytes));
    }

    @Test
    public void StreamSoundReleaseWaitsForTheWriteInProgress() throws Exception {
        final Semaphore writing = new Semaphore(0), finish = new Semaphore(0);
        // The listener signals that a write has begun, then blocks that write until finish is
        // released, holding the track busy.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            writing.release();
            finish.acquireUninterruptibly();
        });
        final StreamSound sound = new StreamSound();
        assertTrue(sound.Init(22050, 8, 1, 100));
        sound.AddBuffer(new byte[10]);
        writing.acquire();

        Thread releasing = new Thread(sound::Release);
        releasing.start();
        releasing.join(100);
        // Release is still blocked after 100 ms and the track is kept, so Release waits for the
        // write in progress before dropping the track.
        assertTrue(releasing.isAlive());
        assertNotNull(sound.track);
        finish.release();
        releasing.join();
        assertNull(sound.track);
    }

    @Test
    public void StreamSoundTakesEightOrSixteenBitsMonoOrStereo() {
        ShadowAudioTrack.setMinBufferSize(4096);
        StreamSound sound = new StreamSound();
        // Only 8 or 16 bits and 1 or 2 channels are accepted, so 24 bits and 3 channels both fail.
        assertFalse(sound.Init(44100, 24, 1, 0));
        assertFalse(sound.Init(44100, 16, 3, 0));
        assertTrue(sound.Init(44100, 16, 2, 0));
        // With a requested size of 0, the need equals the 4096-byte minimum buffer size set on the
        // shadow.
        assertEquals(4096, sound.GetNeedDataSize());
        sound.Release();
    }

    @Test
    public void RecordSoundReadsUntilStoppedRefusesASecondStartAndStartsAgainAfterStop() throws Exception {
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                return size;
            }
        });
        RecordSound record = new RecordSound();
        assertTrue(record.startRecord(16000, 16, AudioFormat.CHANNEL_IN_MONO));
        // A second start while recording is refused.
        assertFalse(record.startRecord(16000, 16, AudioFormat.CHANNEL_IN_MONO));
        WaitFor(() -> reads.get() > 0);
        assertTrue(reads.get() > 0);

        record.stopRecord();
        // The 50 ms sleep lets the reader thread finish; the count must then stay still over
        // another 50 ms.
        Thread.sleep(50);
        int n = reads.get();
        Thread.sleep(50);
        assertEquals(n, reads.get());

        assertTrue(record.startRecord(16000, 16, AudioFormat.CHANNEL_IN_MONO));
        record.stopRecord();
    }

    //像设备一样：没有开始录制时stop会抛出IllegalStateException
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Mirrors a device: stop outside the recording state throws, so the destroy below
            // would fail if RecordScreen stopped a recorder it never started.
            if (getState() != STATE_RECORDING)
                throw new IllegalStateException("stop called in an invalid state");
            super.stop();
        }
    }

    @Test
    @Config(shadows = DeviceMediaRecorder.class)
    public void RecordScreenWithoutCaptureConsentFailsAndCanBeDestroyed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordScreen.class)
                .putExtra("resultCode", -1)
                .putExtra("mScreenWidth", 720)
                .putExtra("mScreenHeight", 1280)
                .putExtra("mScreenDensity", 320)
                .putExtra("outputFile", new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.mp4").getPath());
        // No projection data extra accompanies resultCode -1, so the capture cannot start, and the
        // service must show the failure toast and leave s_bRecording false.
        ServiceController<RecordScreen> controller = Robolectric.buildService(RecordScreen.class, intent).create().startCommand(0, 1);
        assertEquals("Record failed", ShadowToast.getTextOfLatestToast());
        assertFalse(RecordScreen.s_bRecording);
        controller.destroy();
    }
}

/*
 * Plays raw PCM pushed by the caller through a streaming AudioTrack. Two byte arrays of BufferSize
 * form a double buffer. AddBuffer appends into the prepare buffer under the lock, and a writer
 * thread polls every 10 ms. When data is waiting and the track is playing, the thread swaps the
 * arrays under the same lock, then writes the swapped-out data to the track without holding the
 * lock. Release stops the thread first and then the track.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StreamSound {
    protected Thread writePCMThread;
    protected AudioTrack track;
    protected Lock lock = new ReentrantLock();
    protected byte [] m_prepairBytes;
    protected int m_prepairBytesAvailableSize;
    protected byte [] m_playingBytes;
    protected int BufferSize;
    /**
     * Returns false without creating anything when channels is above 2, depth is not 8 or 16, or
     * the minimum buffer size query fails; a channels value of 0 or 1 means mono.
     */
    public boolean Init(int rate, int depth, int channels, int buffSize) {
        int mCHANNEL;
        int mFORMATE;

        if(channels<=1)
            mCHANNEL = AudioFormat.CHANNEL_OUT_MONO;
        else
        if(channels==2)
            mCHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
        else return false;

        if(depth==16)
            mFORMATE = AudioFormat.ENCODING_PCM_16BIT;
        else
        if(depth==8)
            mFORMATE = AudioFormat.ENCODING_PCM_8BIT;
            else return false;

        // A buffSize of 0 asks AudioTrack for its minimum size, which then sizes both arrays and
        // the track's own buffer.
        if(buffSize == 0){
            buffSize = AudioTrack.getMinBufferSize(rate, mCHANNEL, mFORMATE);
            if(buffSize < 0)
                return false;
        }
        BufferSize = buffSize;
        m_prepairBytes = new byte[BufferSize];
        m_playingBytes = new byte[BufferSize];
        m_prepairBytesAvailableSize = 0;
        track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, mCHANNEL, mFORMATE, BufferSize, AudioTrack.MODE_STREAM);
        track.setStereoVolume(AudioTrack.getMaxVolume(),AudioTrack.getMaxVolume());
        track.play();

        writePCMThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if(m_prepairBytesAvailableSize > 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ){
                        lock.lock();
                        int readsize = m_prepairBytesAvailableSize;
                        m_prepairBytesAvailableSize = 0;
                        // Swapping rather than copying hands AddBuffer an array it can fill from
                        // the start. The slow track.write runs after unlock, so producers aren't
                        // blocked while it plays.
                        byte[] tmp = m_playingBytes;
                        m_playingBytes = m_prepairBytes;
                        m_prepairBytes = tmp;
                        lock.unlock();
                        track.write(m_playingBytes, 0, readsize);
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // keep the interrupt so the loop ends
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        writePCMThread.start();
        return true;
    }
    public void Release(){
        if (writePCMThread != null) {
            writePCMThread.interrupt();
            try {
                // The thread is joined before the track is stopped and released so no write is
                // still in progress on it.
                writePCMThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writePCMThread = null;
        }

        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    public int AddBuffer(byte[] bytes){
        if (track != null) {
            lock.lock();
            // Copies only what fits and returns that count, so the caller must resend the rest.
            // With BufferSize 4096, 1000 bytes waiting and a 5000-byte array, 3096 bytes are
            // copied and 3096 is returned.
            int writeSize = m_prepairBytes.length - m_prepairBytesAvailableSize;
            if(writeSize > bytes.length)
                writeSize = bytes.length;
            for(int i = 0; i < writeSize; i ++){
                m_prepairBytes[m_prepairBytesAvailableSize+i] = bytes[i];
            }
            m_prepairBytesAvailableSize += writeSize;
            lock.unlock();
            return writeSize;
        }
        return 0;
    }
    public void SetVolume(float vol){
        if (track != null) {
            // vol scales the maximum gain: 0.5 sets each channel to half of it.
            track.setStereoVolume(AudioTrack.getMaxVolume() * vol, AudioTrack.getMaxVolume() * vol);
        }
    }

    public int GetNeedDataSize(){
        lock.lock();
        int need = m_prepairBytes.length - m_prepairBytesAvailableSize;
        lock.unlock();
        return need;
    }

    public void Pause(){
        lock.lock();
        try {
            if (track != null) {
                // While paused, the writer thread stops draining, so AddBuffer fills the prepare
                // buffer and then returns 0 until Resume.
                track.pause();
            }
        } catch (Throwable e) {
        }
        lock.unlock();
    }

    public void Resume(){
        lock.lock();
        try {
            if (track != null) {
                track.play();
            }
        } catch (Throwable e) {
        }
        lock.unlock();
    }
}

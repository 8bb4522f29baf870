package stubs;

import com.lorvolia.sempervidlinksfree.jni.RtmpGateway;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Plain stand-in for the app's native RTMP-to-HTTP gateway (librtmp + librtmpgw, port 1980): it
 * serves nothing; Start() blocks until Stop() is called.
 */
@Implements(RtmpGateway.class)
public class ShadowRtmpGateway {
    private static final Object lock = new Object();
    private static boolean stopped;

    @Implementation
    public static void Start() {
        synchronized (lock) {
            try {
                while (!stopped) lock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            stopped = false;
        }
    }

    @Implementation
    public static void Stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    @Resetter
    public static void reset() {
        synchronized (lock) {
            stopped = false;
        }
    }
}

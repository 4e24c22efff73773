// Stand-in for the short-video engine's background processing (com.qiniu.pili.droid.shortvideo), written
// from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import java.io.File;
import java.io.IOException;

/**
 * One long job on its own thread: builds the output from the inputs, reports onProgressUpdate in ten steps
 * (30 ms apart, so about 0.3 s in all), writes the output file and reports onSaveVideoSuccess(dest).
 * A bad input reports onSaveVideoFailed(code); cancel() stops it before the file is written and reports
 * onSaveVideoCanceled. All reports come on the job's thread.
 */
abstract class EngineJob extends Thread {
    /** Error codes: invalid input (no engine video, nothing to join), missing input file, output not written. */
    static final int ERROR_INVALID = -1;
    static final int ERROR_NO_FILE = -2;
    static final int ERROR_WRITE = -3;
    private static final int STEPS = 10;
    private static final long STEP_MS = 30;

    private final String dest;
    private final PLVideoSaveListener listener;
    private volatile boolean canceled;

    EngineJob(String name, String dest, PLVideoSaveListener listener) {
        super(name);
        this.dest = dest;
        this.listener = listener;
        setDaemon(true);
    }

    static final class Failure extends Exception {
        final int code;

        Failure(int code) {
            super("engine error " + code);
            this.code = code;
        }
    }

    /** The output, built from the inputs. */
    abstract VideoFile build() throws Failure;

    /** Runs after the output is written, before success is reported. */
    void afterWrite() {
    }

    /** An input video: ERROR_NO_FILE when missing, ERROR_INVALID when it is no engine video. */
    static VideoFile input(String path) throws Failure {
        if (path == null || !new File(path).isFile()) {
            throw new Failure(ERROR_NO_FILE);
        }
        VideoFile file = VideoFile.read(path);
        if (file == null) {
            throw new Failure(ERROR_INVALID);
        }
        return file;
    }

    static boolean running(EngineJob job) {
        return job != null && job.isAlive();
    }

    static void cancel(EngineJob job) {
        if (job != null) {
            job.canceled = true;
            job.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            VideoFile output = build();
            for (int step = 1; step <= STEPS && !canceled; step++) {
                try {
                    Thread.sleep(STEP_MS);
                } catch (InterruptedException e) {
                    break;
                }
                if (!canceled) {
                    listener.onProgressUpdate(step / (float) STEPS);
                }
            }
            if (canceled) {
                listener.onSaveVideoCanceled();
                return;
            }
            try {
                output.write(dest);
            } catch (IOException e) {
                throw new Failure(ERROR_WRITE);
            }
            afterWrite();
            listener.onSaveVideoSuccess(dest);
        } catch (Failure failure) {
            listener.onSaveVideoFailed(failure.code);
        }
    }
}

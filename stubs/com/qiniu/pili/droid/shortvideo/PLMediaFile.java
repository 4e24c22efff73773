// Stand-in for the short-video engine's media file reader (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Reads an engine video file (see VideoFile): size, bitrate, rotation and frames. A missing file or one that
 * is no engine video reads as 0 everywhere and has no frames. Key frames come once a second (every fps-th
 * frame). A frame is a plain bitmap of the video's size in one colour that changes with its time. Once
 * released it reads as an empty video.
 */
public class PLMediaFile {
    private VideoFile file;

    public PLMediaFile(String path) {
        VideoFile read = VideoFile.read(path);
        file = read != null ? read : new VideoFile();
    }

    public int getVideoWidth() {
        return file.getInt(VideoFile.WIDTH);
    }

    public int getVideoHeight() {
        return file.getInt(VideoFile.HEIGHT);
    }

    public int getVideoBitrate() {
        return file.getInt(VideoFile.BITRATE);
    }

    public int getVideoRotation() {
        return file.getInt(VideoFile.ROTATION);
    }

    public int getVideoFrameCount(boolean keyFrame) {
        int frames = file.getInt(VideoFile.FRAME_COUNT);
        int fps = Math.max(1, file.getInt(VideoFile.FPS));
        return keyFrame ? (frames + fps - 1) / fps : frames;
    }

    public void release() {
        file = new VideoFile();
    }

    /** The index-th frame (or key frame), or null past the end. */
    public PLVideoFrame getVideoFrameByIndex(int index, boolean isKeyFrame) {
        int frames = file.getInt(VideoFile.FRAME_COUNT);
        int frame = isKeyFrame ? index * Math.max(1, file.getInt(VideoFile.FPS)) : index;
        int width = getVideoWidth();
        int height = getVideoHeight();
        if (index < 0 || frame >= frames || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{360f * frame / frames, 0.6f, 0.9f}));
        return new PLVideoFrame(bitmap);
    }
}

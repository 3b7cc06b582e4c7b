/*
 * Describes one video file by path, duration in milliseconds and size in bytes. newInstance
 * measures these from the file, while the constructors only store given values. equals and
 * hashCode use the path alone, ignoring duration and size. It is Parcelable and writes path,
 * duration and size in that order.
 */
package com.obteza.applocker.ui.model;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

public class VideoBean implements Parcelable {

    @NonNull public final String videoPath;
    public final long duration;
    public final long size;


    /**
     * On any runtime failure, such as a bad path or missing duration metadata making parseInt
     * receive null, duration stays 0 and the error is only printed. release runs in finally, so
     * the retriever is freed either way.
     */
    public static VideoBean newInstance(@NonNull String path) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();//释放解码器资源
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // File.length returns 0 for a missing file, so the size becomes 0 instead of throwing.
        long size = new File(path).length() ;
        return new VideoBean(path, duration, size);
    }

    public VideoBean(@NonNull String videoPath, long duration, long size) {
        this.videoPath = videoPath;
        this.duration = duration;
        this.size = size;
    }

    /**
     * @return 时长，单位：ms
     */
    public long getVideoDuration() {
        return duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getVideoSize() {
        return size;
    }

    @NonNull
    @Override
    public String toString() {
        return videoPath;
    }

    /**
     * Two beans with the same path are equal even if their durations or sizes differ.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof VideoBean && this.videoPath.equals(((VideoBean) obj).videoPath);
    }

    @Override
    public int hashCode() {
        return videoPath.hashCode();
    }

    /**
     * Must read in the order writeToParcel writes: path, duration, size.
     */
    public VideoBean(Parcel in){
        videoPath = in.readString();
        duration = in.readLong();
        size = in.readLong();
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {

        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
        dest.writeLong(duration);
        dest.writeLong(size);
    }

}

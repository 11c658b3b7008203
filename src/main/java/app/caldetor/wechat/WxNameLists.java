/*
 * Groups name lists by media kind: video, photo, audio and document. The fields are public with
 * getters only, so they are assigned directly, and each one stays null until it is assigned.
 * Callers must check for null before reading a list.
 */
package app.caldetor.wechat;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class WxNameLists {

    @Nullable
    public ArrayList<String> videoNames;
    @Nullable
    public ArrayList<String> photoNames;
    @Nullable
    public ArrayList<String> audioNames;
    @Nullable
    public ArrayList<String> docNames;

    @Nullable
    public final ArrayList<String> getVideoNames() {
        return videoNames;
    }

    @Nullable
    public final ArrayList<String> getPhotoNames() {
        return photoNames;
    }

    @Nullable
    public final ArrayList<String> getAudioNames() {
        return audioNames;
    }

    @Nullable
    public final ArrayList<String> getDocNames() {
        return docNames;
    }
}

package app.caldetor.wechat;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface WxScanListener {
    /**
     * One callback per category; each gets its own list, and the total size is reported
     * separately.
     */
    void onVideosReady(@NotNull ArrayList<WxItemBean> videos);

    void onPhotosReady(@NotNull ArrayList<WxItemBean> photos);

    void onAudiosReady(@NotNull ArrayList<WxItemBean> audios);

    void onDocsReady(@NotNull ArrayList<WxItemBean> docs);

    void onTotalSizeChanged(long bytes);
}

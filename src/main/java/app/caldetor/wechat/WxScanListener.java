/*
 * Callbacks through which a scan delivers its item lists by category (junk, moments, emoji, other)
 * and reports its total size in bytes whenever that total changes.
 */
package app.caldetor.wechat;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface WxScanListener {
    void onJunkReady(@NotNull ArrayList<WxItemBean> junkFiles);

    void onMomentsReady(@NotNull ArrayList<WxItemBean> momentsFiles);

    void onEmojiReady(@NotNull ArrayList<WxItemBean> emojiFiles);

    void onOtherReady(@NotNull ArrayList<WxItemBean> otherFiles);

    void onTotalSizeChanged(long bytes);
}

/*
 * Wraps one MMKV instance opened under the ID each subclass passes in, so every store keeps its
 * keys apart from the others.
 */
package app.prefs;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.jetbrains.annotations.NotNull;

public class BaseStore {
    public final MMKV mmkv;
    @NotNull
    public final String storeId;
    public BaseStore(@NotNull String id) {
        super();
        this.storeId = id;
        this.mmkv = MMKV.mmkvWithID(this.storeId, 2);

    }

    public final MMKV getMmkv() {
        return this.mmkv;
    }

    /**
     * 清空存储，返回编辑器
     */
    public final SharedPreferences.Editor clearAll() {
        // Erases every key in this store only; other store IDs are untouched.
        return this.mmkv.clear();
    }
}

/*
 * Keeps cloud-pulled configuration entries as raw JSON text in a key-value store named
 * "cloud_config", reached through BaseStore's getMmkv(). parseAndStore reads a response body,
 * accepts it only when "code" is 0, then walks the "detail" array. Each entry whose "key" is
 * "home" or "ad_resultpage" is stored whole under that same key. getHomeConfig later reads the
 * "home" text back and deserializes it with Gson into HomeConfig, so it reflects whatever
 * parseAndStore last wrote.
 */
package app.feature.core.cloud;

import app.prefs.BaseStore;

import android.text.TextUtils;

import com.android.mango.http.bean.cloud.HomeConfig;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取配置的云端配置项仓库
 */
public final class CloudConfig extends BaseStore {

    @NotNull
    public static final CloudConfig instance = new CloudConfig();

    @NotNull
    public static final String TAG;

    private static final String KEY_HOME_CONFIG = "home";
    private static final String KEY_INSERT_RESULT_PAGE = "ad_resultpage";

    public CloudConfig() {
        super("cloud_config");
    }

    /**
     * 从缓存读取{@link HomeConfig}
     */
    @Nullable
    public final HomeConfig getHomeConfig() {
        HomeConfig homeConfig = null;
        try {
            // The stored text is the whole detail entry, including its "key" field. Any parse
            // exception is swallowed, so the method returns null instead of throwing.
            homeConfig = new Gson().fromJson(getConfig(KEY_HOME_CONFIG), HomeConfig.class);
        } catch (Exception e) {

        }
        return homeConfig;
    }

    /**
     * 解析云端配置并存储
     */

    public final void parseAndStore(@Nullable String body) {

        // A null or empty body returns at once and leaves every stored value as it was.
        if (TextUtils.isEmpty(body)) {
            return;
        }

        if (body != null) {
            try {
                JSONObject json = new JSONObject(body);
                // getInt and getString throw when "code" or "msg" is missing. The catch below
                // absorbs that and nothing is stored.
                int result = json.getInt("code");
                String msg = json.getString("msg");
                // Any code other than 0 leaves the store untouched.
                if (result == 0) {

                    JSONArray tableConfigJsonArray =
                            json.getJSONArray("detail");
                    int length = tableConfigJsonArray.length();
                    // An empty "detail" array stores nothing, so previously saved entries stay in
                    // place.
                    if (length > 0) {
                        int index = 0;

                        while (true) {
                            // Visits entries 0 to length-1; with length 3 the indices are 0, 1, 2,
                            // stopping when nextIndex reaches 3.
                            int nextIndex = index + 1;
                            // Entries are written as they are visited. If a later entry fails to
                            // parse, the ones already written are kept.
                            JSONObject entry = tableConfigJsonArray.getJSONObject(index);
                            String key = entry.getString("key");
                            // Entries with any other key are skipped. A repeated key overwrites
                            // the earlier one, so the last entry wins.
                            if (KEY_INSERT_RESULT_PAGE.equals(key)) {
                                putConfig(KEY_INSERT_RESULT_PAGE, entry.toString());
                            } else if (KEY_HOME_CONFIG.equals(key)) {
                                putConfig(KEY_HOME_CONFIG, entry.toString());
                            }

                            if (nextIndex >= length) {
                                break;
                            }
                            index = nextIndex;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    @Nullable
    public final String getConfig(@NotNull String key) {
        // A key that was never stored yields "", not null.
        return getMmkv().getString(key, "");
    }

    public final void putConfig(String key, String value) {
        getMmkv().putString(key, value);
    }

    static {
        TAG = "CloudConfig";
    }
}

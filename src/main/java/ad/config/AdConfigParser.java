/*
 * Turns an ad configuration JSON array into per-placement entries in AdConfig. parseConfig picks
 * the source and hands the array to parseAdArray. When no content is given and the ICI flag is
 * off, the source is a config decoded from a bundled string resource.
 */
package ad.config;

import app.system.helper.XorBase64Decoder;

import android.text.TextUtils;

import com.android.mango.base.App;
import com.enjoy.wifi.king.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *广告json解析
 */
public final class AdConfigParser {

    public static final boolean parseConfig(@Nullable String iScontent) {
        try {
            //当为空，或空时走本地配置

            if ((TextUtils.isEmpty(iScontent)) && !AdConfig.Companion.getInstance().isIciEnabled()) {

                    // The resource text is decoded with XorBase64Decoder and must be a JSON object
                    // whose "detail" field holds the array as a string.
                    String content = XorBase64Decoder.INSTANCE.decode(App.Companion.getContext().getString(R.string.local_ad_config));
                    boolean localBoolean = !TextUtils.isEmpty(content);
                    if (localBoolean){
                        JSONObject localBeansjson = new JSONObject(content);
                        //本地广告json字符串
                        iScontent=localBeansjson.getString("detail");
                        Intrinsics.stringPlus("写入本地广告配置 ",iScontent);
                        // Setting the flag means a later call with empty content skips this
                        // fallback and returns false.
                        AdConfig.Companion.getInstance().setIciEnabled(true);
                    }

                }

            // Null or empty content returns false without parsing. A malformed array makes new
            // JSONArray throw, and that exception leaves through sneakyThrow.
            return iScontent != null && iScontent.length() != 0 && parseAdArray(new JSONArray(iScontent));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final boolean parseAdArray(JSONArray jb) {
        boolean isSuccess=false;
        try {
            int adId=-1;
            for (int i = 0, len = jb.length(); i < len; i++) {
                String adPlacement;
                final JSONObject jsonObject = jb.getJSONObject(i);
                adPlacement = jsonObject.getString("posid");
                // adId stays -1 until an entry is read, so g_id comes from the first element only,
                // unless that value is negative.
                if (adId<0){
                     adId =jsonObject.getInt("g_id");
                    AdConfig.Companion.getInstance().setAciValue(adId);
                }
                Intrinsics.stringPlus("广告JSON  解析成功   ",adPlacement);
                // Each entry is stored whole, as its JSON text, keyed by its posid.
                AdConfig.Companion.getInstance().putConfig(adPlacement,jsonObject.toString());
            }
            // Reached only when every entry parsed. After an exception, the entries stored before
            // it stay in AdConfig and the result is false.
            isSuccess=true;
        } catch (Exception e) {
            Intrinsics.stringPlus("广告JSON  解析错误：",e.getMessage());
            e.printStackTrace();
        }
   return  isSuccess;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable itself is thrown; the
        // return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}

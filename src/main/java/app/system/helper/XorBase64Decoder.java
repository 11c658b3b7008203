package app.system.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.android.mango.base.App;
import com.enjoy.wifi.king.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class XorBase64Decoder 
{

    @NotNull
    public static final XorBase64Decoder INSTANCE = new XorBase64Decoder();

    @NotNull
    public final String decode(@NotNull String result) 
    {
        Intrinsics.checkNotNullParameter(result, "result");
        if (TextUtils.isEmpty(result)) 
        {
            return "";
        } 
        else 
        {
            String key = App.Companion.getContext().getString(R.string.net_config_key);
            Intrinsics.checkNotNullExpressionValue(key, "App.context.getString(R.string.net_config_key)");
            byte[] bytes = Base64.decode(result, Base64.NO_WRAP);
            Intrinsics.checkNotNullExpressionValue(bytes, "decode(result, Base64.NO_WRAP)");
            String decoded = new String(bytes, kotlin.text.Charsets.UTF_8);
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            int j = 0;

            // XOR each decoded char with the repeating key
            for (int length = decoded.length(); j < length; ++j) {
                char c = decoded.charAt(j);
                int n = key.length();
                char keyChar = key.charAt(i % n);
                int code = c ^ keyChar;
                if (code >= (int) '\u0000' && code <= (int) '\uffff') {
                    stringBuilder.append((char) code);
                    ++i;
                } else {
                    throw new IllegalArgumentException("Invalid Char code: " + code);
                }
            }

            Intrinsics.stringPlus("解密结果: ", stringBuilder);
            String plainText = stringBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(plainText, "stringBuilder.toString()");
            return plainText;
        }
    }
}

package app.system.helper;

import android.provider.Telephony;

import com.android.mango.base.App;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class SystemPackages 
{

    @NotNull
    public static final SystemPackages INSTANCE = new SystemPackages();
    @NotNull
    public static final ArrayList<String> packageNames = new ArrayList<>();

    @NotNull
    public final ArrayList<String> getDefaultPackages()
    {
        // Can be null when no default SMS app is set, and is then left out.
        final String packageName = Telephony.Sms.getDefaultSmsPackage(App.Companion.getContext());
        // Each call refills the same static list, so repeated calls hold each entry once.
        packageNames.clear();
        if (packageName != null) {
            packageNames.add(packageName);
        }
        packageNames.add("com.android.incallui");
        return packageNames;
    }

}

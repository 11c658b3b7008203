/*
 * Looks up app names, icons and ApplicationInfo for installed packages and for APK files on disk
 * through PackageManager. Methods without a Context parameter take it from
 * App.Companion.getContext(), and every PackageManager comes from getPackageManager.
 * getPackageIcon passes a name to getAppInfo, which tries an installed package first and then
 * parses the same string as an archive path, and hands the result to getAppIcon, which turns the
 * icon into a Bitmap. Both getLabel overloads read the application label, trim it, and fall back
 * to the launcher activity's label when it is empty. Lookup failures are caught and turned into
 * null, false, "" or the package name rather than thrown.
 */
package app.clean.storage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.android.mango.base.App;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppPackageUtils {
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * The single shared instance; getInstance() and Companion.getInstance() both return this same
     * object.
     */
    @NotNull
    public static final AppPackageUtils INSTANCE = new AppPackageUtils();

    public static final AppPackageUtils getInstance() {
        return INSTANCE;
    }

    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final @NotNull
        AppPackageUtils getInstance() {
            return AppPackageUtils.getInstance();
        }
    }

    /**
     * Returns null when applicationInfo is null; a null packageManager is replaced by the one from
     * the app context, so callers may pass null.
     */
    public final @Nullable
    Bitmap getAppIcon(@Nullable PackageManager packageManager, @Nullable ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return null;
        }
        if (packageManager == null) {
            packageManager = getPackageManager(App.Companion.getContext());
        }
        try {
            // A bitmap icon is returned as it is; adaptive or vector icons are drawn into a bitmap
            // of their own size.
            Drawable icon = packageManager.getApplicationIcon(applicationInfo);
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // Drawables with no natural size, such as a plain color, report -1 here, and
            // createBitmap then throws IllegalArgumentException, which the catch below turns into
            // a null result.
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw; a drawable's default bounds are empty, so without
            // this the bitmap would stay transparent.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the label through the context-free getLabel; when the package is not installed,
     * getApplicationInfo throws and the package name itself is returned, so an unknown package
     * shows as its package name.
     */
    public final @NotNull
    String getAppName(@NotNull String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        try {
            PackageManager packageManager = getPackageManager(App.Companion.getContext());
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            Intrinsics.checkNotNullExpressionValue(applicationInfo, "pm.getApplicationInfo(packageName, 0)");
            return getLabel(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return packageName;
        }
    }

    /**
     * Accepts either an installed package name or an APK file path. The installed lookup uses
     * GET_META_DATA so metaData is filled, and when it throws, the same string is handed to
     * getApkAppInfo. For example, an installed package name resolves from the installed list,
     * while "/sdcard/x.apk" fails there and is parsed as an archive. Returns null when neither
     * works.
     */
    public final @Nullable
    ApplicationInfo getAppInfo(@NotNull String packageName) {
        ApplicationInfo apkAppInfo;
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        synchronized (Reflection.getOrCreateKotlinClass(AppPackageUtils.class)) {
            PackageManager packageManager = getPackageManager(App.Companion.getContext());
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (info == null) {
                    info = getApkAppInfo(packageName);
                }
                apkAppInfo = info;
            } catch (Exception e) {
                e.printStackTrace();
                // An unknown package throws, so the name is tried as an archive path here.
                return getApkAppInfo(packageName);
            }
        }
        return apkAppInfo;
    }

    /**
     * Same as the single-argument overload, but the given context supplies both the PackageManager
     * and the label lookup.
     */
    public final @NotNull
    String getAppName(@NotNull Context context, @NotNull String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        try {
            PackageManager packageManager = getPackageManager(context);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            Intrinsics.checkNotNullExpressionValue(applicationInfo, "pm.getApplicationInfo(packageName, 0)");
            return getLabel(context, applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return packageName;
        }
    }

    /**
     * Returns null when the name is neither an installed package nor a readable archive; otherwise
     * returns the icon bitmap, which is itself null when drawing fails.
     */
    public final @Nullable
    Bitmap getPackageIcon(@NotNull String packageName) {
        PackageManager packageManager;
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        synchronized (AppPackageUtils.class) {
            ApplicationInfo appInfo = getAppInfo(packageName);
            if (appInfo == null) {
                return null;
            }
            packageManager = getPackageManager(App.Companion.getContext());
            return getAppIcon(packageManager, appInfo);
        }
    }

    /**
     * Lists every activity declaring MAIN with the LAUNCHER category, so a package with several
     * launcher activities contributes one ResolveInfo per activity.
     */
    public final @NotNull
    List<ResolveInfo> queryLauncherActivities(@NotNull PackageManager packageManager) {
        Intrinsics.checkNotNullParameter(packageManager, "packageManager");
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        Intrinsics.checkNotNullExpressionValue(queryIntentActivities, "packageManager.queryIntentActivities(intent, 0)");
        return queryIntentActivities;
    }

    /**
     * Every lookup in this class gets its PackageManager here; the context's own manager is
     * returned, read under the class lock.
     */
    public final @NotNull
    PackageManager getPackageManager(@NotNull Context context) {
        PackageManager packageManager;
        Intrinsics.checkNotNullParameter(context, "context");
        synchronized (Reflection.getOrCreateKotlinClass(AppPackageUtils.class)) {
            packageManager = context.getPackageManager();
            Intrinsics.checkNotNullExpressionValue(packageManager, "context.packageManager");
        }
        return packageManager;
    }

    /**
     * Differs from getLabel(ApplicationInfo) only in taking the PackageManager from the given
     * context instead of the app context.
     */
    public final String getLabel(Context context, ApplicationInfo applicationInfo) {
        PackageManager packageManager = getPackageManager(context);
        CharSequence trimSpaceBothSides = packageManager.getApplicationLabel(applicationInfo);
        Intrinsics.checkNotNullExpressionValue(trimSpaceBothSides, "pm.getApplicationLabel(info)");
        // An empty label uses the launch activity's label; with no launch intent or component,
        // the package name.
        if (trimSpaceBothSides.length() == 0) {
            // getActivityInfo throws when the component is unknown, and that case yields an empty
            // string rather than the package name.
            try {
                // fall back to the label of the launcher activity
                Intent ai = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                ComponentName cn = ai != null ? ai.getComponent() : null;
                ActivityInfo it = cn != null ? packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA) : null;
                return String.valueOf(it != null ? it.loadLabel(packageManager) : applicationInfo.packageName);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            // trim characters <= ' ' from both ends
            String trimSpaceBothSides2 = trimSpaceBothSides.toString();
            // Trace for "  Foo \n": start moves past the two blanks to 2, the flag then switches
            // to the back, and end steps from 6 down to 4, giving subSequence(2, 5) = "Foo". An
            // all-blank label ends with start past end and returns "" without the activity-label
            // fallback.
            int start = 0;
            int end = trimSpaceBothSides2.length() - 1;
            boolean startFlag = false;
            while (start <= end) {
                // One loop scans both ends: the flag picks whether this check reads the front or
                // the back, so control characters and spaces alike count as blank.
                boolean match = Intrinsics.compare(trimSpaceBothSides2.charAt(startFlag ? end : start), 32) <= 0;
                if (startFlag) {
                    if (!match) {
                        break;
                    }
                    end--;
                } else if (match) {
                    start++;
                } else {
                    startFlag = true;
                }
            }
            return trimSpaceBothSides2.subSequence(start, end + 1).toString();
        }
    }

    /**
     * Reports the package name declared inside an APK file, or null when the archive can't be
     * parsed or the manufacturer check skips parsing.
     */
    public final @Nullable
    String getApkPackageName(@NotNull Context context, @NotNull String apkPath) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(apkPath, "apkPath");
        ApplicationInfo applicationInfo = getArchiveInfo(context, apkPath);
        if (applicationInfo != null) {
            return applicationInfo.packageName;
        }
        return null;
    }

    public final @Nullable
    ApplicationInfo getArchiveInfo(@NotNull Context context, @NotNull String apkPath) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(apkPath, "apkPath");
        // archive parsing is skipped on Xiaomi devices
        if (StringsKt.equals("xiaomi", Build.MANUFACTURER, true)) {
            return null;
        }
        ApplicationInfo info = null;
        try {
            // GET_ACTIVITIES also fills the activity list of the PackageInfo; only its
            // applicationInfo is kept.
            PackageInfo packageInfo = getPackageManager(context).getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if ((packageInfo == null ? null : packageInfo.applicationInfo) != null) {
                info = packageInfo.applicationInfo;
            }
            if (info != null) {
                // Pointing both source paths at the APK lets getApplicationIcon and
                // getApplicationLabel read resources from the archive file itself.
                info.sourceDir = apkPath;
                info.publicSourceDir = apkPath;
            }
        } catch (Exception e) {
        }
        // Any parsing exception is swallowed without logging, so a broken or unreadable file
        // simply returns null.
        return info;
    }

    /**
     * Same archive parse as getArchiveInfo but with the app-wide context; getAppInfo calls it with
     * whatever string failed the installed lookup.
     */
    public final @Nullable
    ApplicationInfo getApkAppInfo(@NotNull String apkPath) {
        Intrinsics.checkNotNullParameter(apkPath, "apkPath");
        // archive parsing is skipped on Xiaomi devices
        if (StringsKt.equals("xiaomi", Build.MANUFACTURER, true)) {
            return null;
        }
        ApplicationInfo info = null;
        try {
            PackageInfo packageInfo = getPackageManager(App.Companion.getContext()).getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if ((packageInfo == null ? null : packageInfo.applicationInfo) != null) {
                info = packageInfo.applicationInfo;
            }
            if (info != null) {
                info.sourceDir = apkPath;
                info.publicSourceDir = apkPath;
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Works for installed and archive-derived infos alike, using the app context; a non-empty
     * label is trimmed, and an empty one falls back as in the Context overload.
     */
    public final @NotNull
    String getLabel(@NotNull ApplicationInfo applicationInfo) {
        Intrinsics.checkNotNullParameter(applicationInfo, "info");
        PackageManager packageManager = getPackageManager(App.Companion.getContext());
        CharSequence trimSpaceBothSides = packageManager.getApplicationLabel(applicationInfo);
        Intrinsics.checkNotNullExpressionValue(trimSpaceBothSides, "pm.getApplicationLabel(info)");
        if (trimSpaceBothSides.length() == 0) {
            try {
                // fall back to the label of the launcher activity
                Intent ai = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                ComponentName cn = ai != null ? ai.getComponent() : null;
                ActivityInfo it = cn != null ? packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA) : null;
                // The launcher activity's label is returned untrimmed; with no launch intent or no
                // component, the package name is returned instead.
                return String.valueOf(it != null ? it.loadLabel(packageManager) : applicationInfo.packageName);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            // trim characters <= ' ' from both ends
            String trimSpaceBothSides2 = trimSpaceBothSides.toString();
            int start = 0;
            int end = trimSpaceBothSides2.length() - 1;
            boolean startFlag = false;
            while (start <= end) {
                boolean match = Intrinsics.compare(trimSpaceBothSides2.charAt(startFlag ? end : start), 32) <= 0;
                if (startFlag) {
                    if (!match) {
                        break;
                    }
                    end--;
                } else if (match) {
                    start++;
                } else {
                    startFlag = true;
                }
            }
            return trimSpaceBothSides2.subSequence(start, end + 1).toString();
        }
    }

    /**
     * Treats any exception from getPackageInfo, including the not-found case, as not installed;
     * the activity data requested by GET_ACTIVITIES is discarded.
     */
    public final boolean isPackageInstalled(@NotNull Context context, @NotNull String pkgName) {
        boolean installed;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pkgName, "pkgName");
        synchronized (Reflection.getOrCreateKotlinClass(AppPackageUtils.class)) {
            PackageManager pm = getPackageManager(context);
            try {
                pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (Exception e) {
                installed = false;
            }
        }
        return installed;
    }
}

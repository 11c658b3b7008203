/*
 * Host shim, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
 * its method signatures, and the SDK 35 android-all has no such class, so WallpaperManager could not
 * load at all under Robolectric. This empty class lets the shadow load; nothing calls it.
 */
package android.app.wallpaper

/**
 * Must keep exactly this package and name, or the shadow still cannot find the class.
 */
class WallpaperDescription

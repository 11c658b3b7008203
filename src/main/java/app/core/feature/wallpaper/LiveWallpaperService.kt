/*
 * Fills the whole wallpaper surface with one fixed colour each time its size or format changes;
 * nothing else is drawn.
 */
package app.core.feature.wallpaper

import android.graphics.Color
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

/**
 * The app's live wallpaper: one solid colour.
 */
class LiveWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = object : Engine() {
        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // With no canvas the surface isn't ready, so that frame is skipped.
            val canvas = holder.lockCanvas() ?: return
            canvas.drawColor(Color.rgb(0x1E, 0x88, 0xE5))
            holder.unlockCanvasAndPost(canvas)
        }
    }
}

package com.android.mango.notify

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row whose last child (the content) slides toward the start to uncover the first child (the
 * menu, at the row's end). [TouchListener] moves the rows of a RecyclerView.
 */
class SwipeItemLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * The content is the last child, so it is drawn over the menu and hides it when closed.
     */
    private val content get() = getChildAt(childCount - 1)
    private val menuWidth get() = getChildAt(0).width.toFloat()

    fun drag(dx: Float) {
        // dx is the offset from the touch-down point; with a 200 px menu, -350 gives -200 and +40
        // gives 0.
        content.translationX = dx.coerceIn(-menuWidth, 0f)
    }

    /** Ends a drag: open when more than half the menu shows, closed otherwise; true when open. */
    fun settle(): Boolean {
        // With a 200 px menu, an offset of -120 opens (past -100) and -80 closes.
        val open = content.translationX < -menuWidth / 2
        content.translationX = if (open) -menuWidth else 0f
        return open
    }

    fun close() {
        content.translationX = 0f
    }

    /**
     * Takes over a drag toward the start that begins on a SwipeItemLayout row; other gestures (a tap,
     * a vertical scroll, a swipe toward the end) go on to the list. A touch on another row closes the
     * open one.
     */
    class TouchListener(context: Context) : RecyclerView.OnItemTouchListener {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var row: SwipeItemLayout? = null
        private var openRow: SwipeItemLayout? = null
        private var dragging = false

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    dragging = false
                    row = rv.findChildViewUnder(e.x, e.y) as? SwipeItemLayout
                    // A touch on the open row itself leaves it open, so it can be dragged back.
                    if (openRow != row) {
                        openRow?.close()
                        openRow = null
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = e.x - downX
                    // Only a move toward the start past the touch slop, more horizontal than
                    // vertical, is taken over; from then on onTouchEvent gets the events.
                    dragging = row != null && dx < -touchSlop && Math.abs(dx) > Math.abs(e.y - downY)
                }
            }
            return dragging
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val target = row ?: return
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> target.drag(e.x - downX)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Only a row left open is remembered, so the next touch elsewhere closes it.
                    openRow = if (target.settle()) target else null
                    dragging = false
                }
            }
        }

        /**
         * Left empty, so a child's request doesn't clear the drag state.
         */
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }
}

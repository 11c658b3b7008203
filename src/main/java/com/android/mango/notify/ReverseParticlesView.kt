/*
 * A custom View that fills itself with coloured circles placed along the edges of its measured
 * area and draws each one at the position it was given. onMeasure stores the measured size and,
 * while particlesReady is false, calls fillParticles, which asks resetParticle for new particles
 * until particleCount is reached and then sets the flag. Attaching or detaching clears
 * particlesReady, so the next measure pass tops the set up again; the set itself is never emptied.
 * Each particle carries its own paint, taken from defaultColor or, when randomColors is set, from
 * the three-colour palette.
 */
package com.android.mango.notify

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.system.helper.ColorCompat
import app.util.dpToPxInt
import com.android.mango.R.styleable
import com.enjoy.wifi.king.R
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

class ReverseParticlesView : View {

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    private var randomColors: Boolean = false
    private var particleCount: Int = 0
    private var offsetY: Float = 0f
    private var offsetX: Float = 0f

    /**
     * Particle does not override equals or hashCode, so every new instance is a distinct entry and
     * the size check in fillParticles can reach particleCount.
     */
    private val particles = HashSet<Particle>()
    private val isAttached = AtomicBoolean(true)
    /**
     * Gates fillParticles in onMeasure; it is set once filling finishes and cleared on attach and
     * detach.
     */
    private val particlesReady = AtomicBoolean(false)
    private val running = AtomicBoolean(false)
    private val paint = Paint()
    private val palette = arrayOf(
            Color.parseColor("#2995E9"),
            Color.parseColor("#3FF3FE"),
            Color.parseColor("#31FA86"))

    /**
     * Set before readAttributes runs, so an XML colour overrides it; both the shared paint and new
     * particles read it.
     */
    private var defaultColor: Int = ColorCompat.INSTANCE.getColor(context, R.color.color_009B39)
    private var particleRadius: Int = 3
    private val viewContext: Context

    /**
     * Particle drawed on ReverseParticlesView
     */

    private inner class Particle {
        var x: Double = 0.0
        var y: Double = 0.0
        var angle: Double = 0.0
        /**
         * Drawn between 5 and 12 dp, both inclusive, for each particle; particleRadius plays no
         * part here.
         */
        var radius: Int = randomInt(viewContext.dpToPxInt(5), viewContext.dpToPxInt(12))
        var speed: Double = 0.0

        /* Init this variable in reset method */
        lateinit var paint: Paint

        var quadrant: Int = 0
    }

    /**
     * Skips readAttributes and the paint setup, so particleCount stays 0 and fillParticles adds
     * nothing.
     */
    constructor(context: Context) : super(context) {
        viewContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        viewContext = context

        readAttributes(attrs)

        paint.color = defaultColor
        paint.strokeWidth = 2f
        paint.isAntiAlias = true
    }

    /**
     * Half the time the point sits on the top or bottom edge with a random x, otherwise on the
     * left or right edge with a random y. For example, on a 200x100 view with zero offsets, the
     * top/bottom branch gives y = 100 or 0 and x in 0..200. The result is never null.
     */
    private fun resetParticle(particle: Particle? = null): Particle? {
        val viewWidthDelta = viewWidth.toFloat() - offsetX
        val viewHeightDelta = viewHeight.toFloat() - offsetY
        var starty: Double
        var startx: Double
        if (Math.random() >= 0.5) {
            // top or bottom edge
            starty = if (Math.random() >= 0.5) viewHeightDelta.toDouble() else -offsetY.toDouble()
            startx = randomInt(-offsetX.toInt(), viewWidthDelta.toInt()).toDouble()
        } else {
            startx = if (Math.random() >= 0.5) viewWidthDelta.toDouble() else -offsetX.toDouble()
            starty = randomInt(-offsetY.toInt(), viewHeightDelta.toInt()).toDouble()
        }
        // Keeps the division below finite when the point lies on x = 0.
        if (startx == 0.0)
            startx = 1.0
        // Signs are dropped, so the angle is always in 0..pi/2; the start point (3, 4) gives angle
        // atan(4/3) and speed 5, its distance from the origin.
        val angle = Math.atan(Math.abs(starty / startx))

        val paint = Paint().apply {

            // Both bounds are inclusive, so every palette colour can be picked.
            color = if (randomColors) palette[randomInt(0, palette.size -1)]
            else defaultColor

            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 255
        }

        // Reuses the passed particle if there is one, otherwise makes a new one.
        return (particle ?: Particle()).apply {
            x = startx
            y = starty

            speed = Math.sqrt(startx * startx + starty * starty)
            this.angle = angle
            this.paint = paint

            // set quadrant...
            if (startx >= 0 && starty >= 0) {
                quadrant = 1
            } else if (startx < 0 && starty >= 0) {
                quadrant = 2
            } else if (startx < 0 && starty < 0) {
                quadrant = 3
            } else if (startx >= 0 && starty < 0) {
                quadrant = 4
            }
        }
    }

    /**
     * max must be at least min, otherwise nextInt gets a non-positive bound and throws
     * IllegalArgumentException.
     */
    fun randomInt(min: Int, max: Int): Int {
        // Both bounds are inclusive, so a zero-sized view with zero offsets gets randomInt(0, 0),
        // which is 0.
        return Random().nextInt(max - min + 1) + min
    }

    /**
     * XML attributes processing
     */

    private fun readAttributes(attrs: AttributeSet) {
        // Each index is read only when present, so the field defaults above stay otherwise.
        val typedArray = context.obtainStyledAttributes(attrs, styleable.ReverseParticlesView, 0, 0)

        if (typedArray.hasValue(3)) {
            particleCount = typedArray.getInteger(3, 0)
        }

        if (typedArray.hasValue(2)) {
            particleRadius = typedArray.getInteger(2, 3)
        }

        if (typedArray.hasValue(1)) {
            defaultColor = typedArray.getColor(1, ColorCompat.INSTANCE.getColor(context, R.color.color_009B39))
        }

        if (typedArray.hasValue(0)) {
            randomColors = typedArray.getBoolean(0, false)
        }

        typedArray.recycle()
    }

    private fun fillParticles() {
        // With particleCount 0 or below, the loop does not run and the flag is still set.
        while (particles.size < particleCount) {
            resetParticle()?.let(particles::add)
        }
        particlesReady.compareAndSet(false, true)
    }

    /**
     * Life cycle processing
     */

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached.compareAndSet(false, true)
        particlesReady.compareAndSet(true, false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached.compareAndSet(true, false)
        particlesReady.compareAndSet(true, false)
    }

    /**
     * Drawing / updaing view
     */

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (particles.size <= 0 || canvas == null) {
            return
        }

        // Matches resetParticle, whose coordinates run from minus the offset up to the size minus
        // the offset.
        canvas.translate(offsetX, offsetY)

        for (particle in particles) {
            canvas.drawCircle(particle.x.toFloat(), particle.y.toFloat(), particle.radius.toFloat(), particle.paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewWidth = measuredWidth
        viewHeight = measuredHeight
        // Runs on the first measure after construction and again after each attach or detach.
        if (!particlesReady.get()) fillParticles()
    }

}

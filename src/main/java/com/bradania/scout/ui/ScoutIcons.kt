/*
 * Builds a fixed set of 24 by 24 vector icons as read-only properties, created in declaration
 * order when the object is first used. Each stroked icon passes a path-drawing lambda to icon,
 * which runs it on a fresh PathBuilder and wraps the resulting nodes in one black path with a
 * round 1.8 stroke. Only compass goes through filled, which gives a solid black fill and no
 * stroke. Icons with a ring call circle on their own receiver builder first, so the ring and the
 * later strokes share one path.
 */
package com.bradania.scout.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

object ScoutIcons {
    /**
     * The ring has radius 9 around the box centre, leaving a 3 unit margin on each side, and the
     * hands run from (12,7) to the centre and then down to the right.
     */
    val clock: ImageVector = icon("clock") {
        circle(this, 12f, 12f, 9f)
        moveTo(12f, 7f)
        lineTo(12f, 12f)
        lineTo(15.5f, 14f)
    }

    val info: ImageVector = icon("info") {
        circle(this, 12f, 12f, 9f)
        moveTo(12f, 11f)
        lineTo(12f, 16.5f)
        // This 0.1 unit segment shows as a dot because each round cap adds half the 1.8 width at
        // both ends, making a mark about 1.9 by 1.8 units.
        moveTo(12f, 7.6f)
        lineTo(12f, 7.7f)
    }

    val book: ImageVector = icon("book") {
        moveTo(12f, 6.5f)
        curveTo(10f, 5f, 6.5f, 4.5f, 3f, 5f)
        lineTo(3f, 18.5f)
        curveTo(6.5f, 18f, 10f, 18.5f, 12f, 20f)
        curveTo(14f, 18.5f, 17.5f, 18f, 21f, 18.5f)
        lineTo(21f, 5f)
        curveTo(17.5f, 4.5f, 14f, 5f, 12f, 6.5f)
        close()
        // The close above ends the outline at (12,6.5), and this move starts a separate open
        // stroke for the spine so it is not joined to the outline.
        moveTo(12f, 6.5f)
        lineTo(12f, 20f)
    }

    /**
     * Inside the icon lambdas, close() resolves to the PathBuilder receiver's method rather than
     * this property, because the receiver is the innermost scope.
     */
    val close: ImageVector = icon("xmark") {
        moveTo(6f, 6f)
        lineTo(18f, 18f)
        moveTo(18f, 6f)
        lineTo(6f, 18f)
    }

    val done: ImageVector = icon("done") {
        circle(this, 12f, 12f, 9f)
        moveTo(8f, 12.3f)
        lineTo(10.8f, 15f)
        lineTo(16.2f, 9.2f)
    }

    val books: ImageVector = icon("books") {
        moveTo(4f, 4f)
        lineTo(8f, 4f)
        lineTo(8f, 20f)
        lineTo(4f, 20f)
        close()
        moveTo(9.5f, 4f)
        lineTo(13.5f, 4f)
        lineTo(13.5f, 20f)
        lineTo(9.5f, 20f)
        close()
        // The third spine is a slanted quadrilateral rather than an upright rectangle, so it reads
        // as a leaning book.
        moveTo(15f, 5.2f)
        lineTo(18.7f, 4.2f)
        lineTo(21.8f, 19f)
        lineTo(18.1f, 20f)
        close()
    }

    val number: ImageVector = icon("number") {
        moveTo(10f, 4f)
        lineTo(8f, 20f)
        moveTo(16f, 4f)
        lineTo(14f, 20f)
        moveTo(5f, 9f)
        lineTo(20f, 9f)
        moveTo(4f, 15f)
        lineTo(19f, 15f)
    }

    val tray: ImageVector = icon("tray") {
        moveTo(3f, 13f)
        lineTo(6f, 5f)
        lineTo(18f, 5f)
        lineTo(21f, 13f)
        lineTo(21f, 19f)
        lineTo(3f, 19f)
        close()
        moveTo(3f, 13f)
        lineTo(8f, 13f)
        lineTo(9.5f, 15.5f)
        lineTo(14.5f, 15.5f)
        lineTo(16f, 13f)
        lineTo(21f, 13f)
    }

    /**
     * Each star is four cubic curves between its tips, with control points pulled toward the
     * centre to make concave sides: the large star spans 3 to 17 around (10,10), and the small one
     * spans 15 to 21 around (18,17.5).
     */
    val sparkles: ImageVector = icon("sparkles") {
        moveTo(10f, 3f)
        curveTo(10.6f, 7.5f, 12.5f, 9.4f, 17f, 10f)
        curveTo(12.5f, 10.6f, 10.6f, 12.5f, 10f, 17f)
        curveTo(9.4f, 12.5f, 7.5f, 10.6f, 3f, 10f)
        curveTo(7.5f, 9.4f, 9.4f, 7.5f, 10f, 3f)
        close()
        moveTo(18f, 14f)
        curveTo(18.3f, 16.2f, 19f, 17f, 21f, 17.5f)
        curveTo(19f, 18f, 18.3f, 18.8f, 18f, 21f)
        curveTo(17.7f, 18.8f, 17f, 18f, 15f, 17.5f)
        curveTo(17f, 17f, 17.7f, 16.2f, 18f, 14f)
        close()
    }

    /**
     * With autoMirror set, the arrow is flipped horizontally in right-to-left layouts.
     */
    val why: ImageVector = icon("why", autoMirror = true) {
        moveTo(6f, 4f)
        lineTo(6f, 11f)
        curveTo(6f, 13f, 7f, 14f, 9f, 14f)
        lineTo(19f, 14f)
        moveTo(15f, 10f)
        lineTo(19f, 14f)
        lineTo(15f, 18f)
    }

    val calendar: ImageVector = icon("calendar") {
        moveTo(4f, 6f)
        lineTo(20f, 6f)
        lineTo(20f, 20f)
        lineTo(4f, 20f)
        close()
        moveTo(4f, 10f)
        lineTo(20f, 10f)
        moveTo(8f, 3.5f)
        lineTo(8f, 7.5f)
        moveTo(16f, 3.5f)
        lineTo(16f, 7.5f)
    }

    /**
     * The tray's top edge sits at y 8 here instead of 5, which leaves room for the two stacked
     * lines at y 5 and 2.5.
     */
    val trayFull: ImageVector = icon("tray.full") {
        moveTo(3f, 13f)
        lineTo(5f, 8f)
        lineTo(19f, 8f)
        lineTo(21f, 13f)
        lineTo(21f, 19f)
        lineTo(3f, 19f)
        close()
        moveTo(3f, 13f)
        lineTo(8f, 13f)
        lineTo(9.5f, 15.5f)
        lineTo(14.5f, 15.5f)
        lineTo(16f, 13f)
        lineTo(21f, 13f)
        moveTo(7f, 5f)
        lineTo(17f, 5f)
        moveTo(8.5f, 2.5f)
        lineTo(15.5f, 2.5f)
    }

    /**
     * The box outline stops at x 11 on the top edge and the arrow's corner starts at 14, leaving a
     * gap where the diagonal arrow leaves the box.
     */
    val openApp: ImageVector = icon("open.app", autoMirror = true) {
        moveTo(11f, 4f)
        lineTo(6f, 4f)
        curveTo(4.9f, 4f, 4f, 4.9f, 4f, 6f)
        lineTo(4f, 18f)
        curveTo(4f, 19.1f, 4.9f, 20f, 6f, 20f)
        lineTo(18f, 20f)
        curveTo(19.1f, 20f, 20f, 19.1f, 20f, 18f)
        lineTo(20f, 13f)
        moveTo(14f, 4f)
        lineTo(20f, 4f)
        lineTo(20f, 10f)
        moveTo(20f, 4f)
        lineTo(11f, 13f)
    }

    val download: ImageVector = icon("download") {
        moveTo(12f, 3.5f)
        lineTo(12f, 14.5f)
        moveTo(7.5f, 10f)
        lineTo(12f, 14.5f)
        lineTo(16.5f, 10f)
        moveTo(4f, 15f)
        lineTo(4f, 19f)
        lineTo(20f, 19f)
        lineTo(20f, 15f)
    }

    /**
     * The two triangles are point-symmetric about (12,12); for example, (14.6,4.2) maps to
     * (9.4,19.8). Together they form the needle.
     */
    val compass: ImageVector = filled("compass") {
        moveTo(14.6f, 4.2f)
        lineTo(15.9f, 12.6f)
        lineTo(11.6f, 11.2f)
        close()
        moveTo(9.4f, 19.8f)
        lineTo(8.1f, 11.4f)
        lineTo(12.4f, 12.8f)
        close()
    }

    // Outlined 24x24 icon drawn with a round 1.8 stroke and no fill.
    private fun icon(name: String, autoMirror: Boolean = false, block: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f, autoMirror = autoMirror).addPath(
            pathData = PathBuilder().apply(block).nodes,
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        ).build()

    // Solid 24x24 icon with a black fill and no stroke.
    private fun filled(name: String, block: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).addPath(
            pathData = PathBuilder().apply(block).nodes,
            fill = SolidColor(Color.Black),
        ).build()

    // Full circle made of two half-circle arcs.
    private fun circle(pathBuilder: PathBuilder, cx: Float, cy: Float, r: Float) {
        pathBuilder.moveTo(cx + r, cy)
        // An arc whose end equals its start draws nothing under SVG arc rules, so the ring is
        // split into two half arcs, from the rightmost point to the leftmost and back.
        pathBuilder.arcTo(r, r, 0f, isMoreThanHalf = true, isPositiveArc = true, cx - r, cy)
        pathBuilder.arcTo(r, r, 0f, isMoreThanHalf = true, isPositiveArc = true, cx + r, cy)
        // After close, the current point is back at (cx+r, cy), so callers begin their next stroke
        // with moveTo.
        pathBuilder.close()
    }
}

/*
 * Serializable holder for a video path, width, height, bitratePos and angle; toString prints all
 * five fields.
 */
package com.ralledor.shortvideo.ui.bean

import java.io.Serializable

class VideoConfig(var path: String, var width: Int, var height: Int, var bitratePos: Int, var angle: Int) : Serializable {
    override fun toString(): String {
        return "VideoConfig(path='$path', width=$width, height=$height, bitratePos=$bitratePos, angle=$angle)"
    }
}

package com.cynonex.app

/** One battery observation: wall-clock time, %, charging state. */
data class BatterySample(val time: Long, val level: Int, val charging: Boolean)

// Stand-in for com.roc.baselibrary's Kotlin view extensions (not served).
package com.roc.baselibrary.kt.extend

import android.view.View

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

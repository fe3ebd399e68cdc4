package com.zennenor.android.rasmobile.add

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The add-site wizard pager: pages change only through setCurrentItem (Previous / Next), never by
 * a swipe.
 */
class NonSwipeableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    constructor(context: Context) : this(context, null)

    /**
     * Never intercepting leaves touches to the page's own views.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false

    /**
     * Refusing touches on the pager itself means a swipe never turns the page.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = false
}

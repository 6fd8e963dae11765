/*
 * Adds a blank gap below every list item.
 */
package com.misanex.secureinc.menu

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 리스트 항목 사이에 구분 간격을 둔다.
 */
class ViewItemDecoration(private val divider: Int = 1) : RecyclerView.ItemDecoration() {

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		// Only the bottom is set, in pixels, so the last item also gets the gap.
		outRect.bottom = divider
	}
}

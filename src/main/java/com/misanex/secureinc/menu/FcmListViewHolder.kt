/*
 * Holds one action row's icon and name views, which are looked up once from item_fcm_link, and on
 * each bind wires a row click to pass that row's action key to the callback.
 */
package com.misanex.secureinc.menu

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.misanex.secureinc.R

class FcmListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
	var icon: ImageView = itemView.findViewById(R.id.imgIcon)
	var name: TextView = itemView.findViewById(R.id.txtName)

	fun bind(action: String, clickListener: (String) -> Unit) {
		itemView.setOnClickListener {
			clickListener(action)
		}
	}
}

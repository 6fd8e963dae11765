/*
 * Turns each action key into a row label and icon for the list in FcmLinkActivity and hands row
 * clicks back through clickListener. Keys "unlock" and "lock" get their own label and icon, and
 * every other key, such as "add", becomes the Enroll Guest row.
 */
package com.misanex.secureinc.menu

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.misanex.secureinc.R

class FcmListAdapter(
	private var context: Context,
	private var itemList: ArrayList<String>,
	private val clickListener: (String) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view =  LayoutInflater.from(viewGroup.context).inflate(R.layout.item_fcm_link, viewGroup, false)
		return FcmListViewHolder(view)
	}

	override fun getItemCount(): Int {
		return itemList.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// The cast holds because onCreateViewHolder only ever creates FcmListViewHolder.
		holder as FcmListViewHolder
		when (itemList[position]) {
			"unlock" -> {
				holder.name.text = "Door Unock"
				holder.icon.setImageResource(R.drawable.ic_open_door)
			}
			"lock" -> {
				holder.name.text = "Door Lock"
				holder.icon.setImageResource(R.drawable.ic_close_door)
			}
			else -> {
				holder.name.text = "Enroll Guest"
				holder.icon.setImageResource(R.drawable.ic_addguest)
			}
		}
		// The background and the click handler are set on every bind, so a recycled row shows
		// white and reports its current key.
		holder.itemView.setBackgroundColor(Color.WHITE)
		holder.bind(itemList[position], clickListener)
	}

}

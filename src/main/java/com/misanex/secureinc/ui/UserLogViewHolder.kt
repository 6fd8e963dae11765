package com.misanex.secureinc.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misanex.secureinc.R

/**
 * Caches a log row's child views once when the holder is created, so each bind only sets their
 * text and image. Every id must exist in the inflated layout; if one is missing, assigning null to
 * these non-null properties throws during init.
 */
class UserLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var alias: TextView
    var did: TextView
    var deviceType: TextView
    var regDate : TextView
    var regDateHour: TextView
    var imgTnA : ImageView

    init {
        alias = itemView.findViewById(R.id.txtAlias)
        did = itemView.findViewById(R.id.txtDeviceId)
        deviceType = itemView.findViewById(R.id.txtDeviceType)
        regDate = itemView.findViewById(R.id.txtDate)
        regDateHour = itemView.findViewById(R.id.txtDateHour)
        imgTnA = itemView.findViewById(R.id.imgTnA)
    }
}

/*
 * Displays a list of user log records in a RecyclerView, one item_log row per record. Each row is
 * wrapped in a UserLogViewHolder, and that holder's views are filled from the record at the row's
 * position. Shared helpers convert the device type and registration date, and the formatted date
 * is shown as separate day and time fields. The row count always follows the size of the list
 * passed in.
 */
package com.misanex.secureinc.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misanex.secureinc.R
import com.misanex.secureinc.common.convertUTCtoDate
import com.misanex.secureinc.common.convertDeviceType
import com.misanex.secureinc.data.UserLogJSON

class RecyclerAdapter(private var itemList: ArrayList<UserLogJSON>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflatedView =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_log, viewGroup, false)
        return UserLogViewHolder(inflatedView)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only because onCreateViewHolder creates every holder; any other holder
        // type would throw ClassCastException.
        val viewHolder = holder as UserLogViewHolder
        val item = itemList[position]
        viewHolder.alias.text = item.alias
        viewHolder.deviceType.text = convertDeviceType(item.dev_type)
        viewHolder.did.text = item.did.toString()

        // Split the formatted date into its date and time parts
        val toDate = convertUTCtoDate(item.regdate, "yyyy-MM-dd HH:mm:ss").split(" ").toTypedArray()
        // The pattern has one space, so a result like "2021-03-04 09:15:00" splits into the day
        // and the time; a result with no space would make index 1 throw.
        viewHolder.regDate.text = toDate[0]
        viewHolder.regDateHour.text = toDate[1]
        // Modes 1 and 2 pick the enter and exit icons; any other value leaves the image a recycled
        // view already had.
        if(item.tna_mode == 1)
            viewHolder.imgTnA.setImageResource(R.drawable.icon_enter)
        else if(item.tna_mode == 2)
            viewHolder.imgTnA.setImageResource(R.drawable.icon_exit)
        // Set on every bind so each reused row gets the same white background.
        holder.itemView.setBackgroundColor(Color.WHITE)
    }


}

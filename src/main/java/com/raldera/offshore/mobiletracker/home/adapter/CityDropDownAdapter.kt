/*
 * Lists city entries with their STD codes as a RecyclerView drop-down and narrows them by text
 * typed into its Filter. performFiltering builds a new list that matches on either field, and
 * publishResults swaps it into filterSTDCodesModel and refreshes. Binding, item count and
 * getCityData all read that swapped list, so a clicked position must be resolved through
 * getCityData rather than through the original list.
 */
package com.raldera.offshore.mobiletracker.home.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity
import com.raldera.offshore.mobiletracker.utility.GlobalFunction

class CityDropDownAdapter(var activity: Activity, private val stdCodesModel: List<STDCodesEntity>, var isFilterByName: Boolean) : RecyclerView.Adapter<CityDropDownAdapter.CityDropDownViewHolder>(), Filterable {

    var globalFunction = GlobalFunction(activity)
    /**
     * Holds the full list until a filter runs. Positions in binding and in getCityData refer to
     * this current, possibly filtered, list.
     */
    private var filterSTDCodesModel = stdCodesModel

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityDropDownViewHolder {

        return CityDropDownViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_drop_down_list, parent, false))

    }

    override fun getItemCount(): Int {
        return filterSTDCodesModel.size
    }

    override fun onBindViewHolder(holder: CityDropDownViewHolder, position: Int) {

        // Both visibilities are set on every bind because a recycled holder may come from any row;
        // the flag image is always hidden in this adapter.
        holder.tv_list_item1.visibility = View.VISIBLE
        holder.ivFlag.visibility = View.GONE
        // The code gets a leading "+", so a stdcode of "44" shows as "+44".
        holder.tv_list_item1.text = "+" + filterSTDCodesModel[position].stdcode
        holder.tvListItem.text = filterSTDCodesModel[position].city

        // The divider is hidden only under the last row of the current list, so with 3 matches,
        // position 2 has no divider.
        if (position == filterSTDCodesModel.size - 1) {
            holder.viewListItem.visibility = View.GONE
        } else {
            holder.viewListItem.visibility = View.VISIBLE
        }
    }

    /**
     * Resolves a position in the filtered list: after filtering to 2 rows, position 1 is the
     * second match, not the second city overall.
     */
    fun getCityData(position: Int): STDCodesEntity {
        return filterSTDCodesModel[position]
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // An empty constraint restores the full list. The shown list is replaced only in
                // publishResults, on the main thread.
                val filteredResult = if (constraint.toString() == "") {
                    stdCodesModel
                } else {
                    val filteredList: ArrayList<STDCodesEntity> = ArrayList()
                    for (row in stdCodesModel) {
                        // match on city name or STD code
                        if (row.city.toLowerCase().contains(constraint.toString().toLowerCase()) || row.stdcode.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = filteredResult
                // count mirrors the list size; publishResults reads only values.
                filterResults.count = filteredResult.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                filterSTDCodesModel = results!!.values as ArrayList<STDCodesEntity>
                // A full refresh is used because the whole backing list is replaced, with no
                // per-item change tracking.
                notifyDataSetChanged()
            }
        }

    }


    inner class CityDropDownViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvListItem: TextView = itemView.findViewById(R.id.tv_list_item)
        val viewListItem: View = itemView.findViewById(R.id.view_list_item)
        val tv_list_item1: TextView = itemView.findViewById(R.id.tv_list_item1)
        val ivFlag: ImageView = itemView.findViewById(R.id.ivFlag)
    }
}

/*
 * Shows ISD code rows (country name, "+" code and a flag) in a RecyclerView and narrows them with
 * a text filter. The constructor list stays whole, while filterISDCodesModel holds the rows on
 * screen. That list starts as the whole list and is swapped by the filter's publishResults, which
 * then redraws. Every row lookup, including getCountryData, reads the shown list, so positions
 * always refer to filtered rows.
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
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import java.util.Locale

class CountryDropDownAdapter(
    var activity: Activity, private val isdCodesModel: List<ISDCodesEntity>,
    var isFilterByName: Boolean
) : RecyclerView.Adapter<CountryDropDownAdapter.CountryDropDownViewHolder>(), Filterable {
    var globalFunction = GlobalFunction(activity)
    /**
     * Rows currently displayed, set to the full list in init and replaced only by publishResults.
     */
    private var filterISDCodesModel: List<ISDCodesEntity>

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CountryDropDownViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_drop_down_list, parent, false)
        return CountryDropDownViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterISDCodesModel.size
    }

    override fun onBindViewHolder(
        holder: CountryDropDownViewHolder,
        position: Int
    ) {
        // Both views are made visible on each bind, so a recycled holder shows the code and flag
        // whatever state it held before.
        holder.tv_list_item1.visibility = View.VISIBLE
        holder.ivFlag.visibility = View.VISIBLE
        holder.tv_list_item1.text =
            "+" + filterISDCodesModel[position].isdcode
        holder.tvListItem.text = filterISDCodesModel[position].country
        // The flag is fetched by the alpha2 value lowercased with the default locale, so "IN" is
        // looked up as "in".
        holder.ivFlag.setImageDrawable(globalFunction.getDrawableFromName(filterISDCodesModel[position].alpha2.lowercase(
            Locale.getDefault())))
        // The divider is hidden only on the last shown row: with three filtered rows, positions 0
        // and 1 show it and position 2 does not.
        if (position == filterISDCodesModel.size - 1) {
            holder.viewListItem.visibility = View.GONE
        } else {
            holder.viewListItem.visibility = View.VISIBLE
        }
    }
    /**
     * Indexes the filtered list, so a position taken from the shown list maps to the matching
     * entity; an index beyond the shown size throws.
     */
    fun getCountryData(position: Int): ISDCodesEntity {
        return filterISDCodesModel[position]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // An empty query restores the full list instead of matching every row. The shown
                // list is replaced only in publishResults, on the main thread.
                val filteredResult = if (constraint.toString() == "") {
                    isdCodesModel
                } else {
                    // Keep rows whose country name or ISD code contains the query
                    val filteredList = ArrayList<ISDCodesEntity>()
                    // Matching is a case-insensitive substring test on either field: the query
                    // "in" keeps "India" and also "Spain", and "1" keeps codes "1" and "91".
                    for (row in isdCodesModel) {
                        if (row.country.lowercase(Locale.getDefault())
                                .contains(constraint.toString().lowercase(
                                        Locale.getDefault()
                                    ))
                            || row.isdcode.lowercase(
                                Locale.getDefault()
                            ).contains(constraint.toString().lowercase(
                                    Locale.getDefault()
                                ))
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredResult
                filterResults.count = filteredResult.size
                return filterResults
            }

            override fun publishResults(
                constraint: CharSequence?,
                results: FilterResults?
            ) {
                filterISDCodesModel = results!!.values as ArrayList<ISDCodesEntity>
                // Every row is redrawn, because the old and new lists are not compared.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs after the property initializers above, so the shown list starts as the full list and
     * getItemCount equals isdCodesModel.size until a filter is applied.
     */
    init {
        filterISDCodesModel = isdCodesModel
    }

    inner class CountryDropDownViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvListItem: TextView
        val viewListItem: View
        val tv_list_item1: TextView
        val ivFlag: ImageView

        init {
            tvListItem = itemView.findViewById(R.id.tv_list_item)
            viewListItem = itemView.findViewById(R.id.view_list_item)
            tv_list_item1 = itemView.findViewById(R.id.tv_list_item1)
            ivFlag = itemView.findViewById(R.id.ivFlag)
        }
    }
}

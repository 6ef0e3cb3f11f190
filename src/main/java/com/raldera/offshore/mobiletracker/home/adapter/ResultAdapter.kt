/*
 * Binds a fixed list of title and value pairs to row_result rows, one row per entry. Each title is
 * shown followed by " :". An empty value is replaced with the not_available string from the
 * activity's resources, so no value cell is left blank.
 */
package com.raldera.offshore.mobiletracker.home.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.ResultDataModel

class ResultAdapter(
    var activity: Activity, private val resultDataModel: List<ResultDataModel>
) : RecyclerView.Adapter<ResultAdapter.ResultViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_result, parent, false)
        return ResultViewHolder(view)
    }

    override fun getItemCount(): Int {
        return resultDataModel.size
    }

    override fun onBindViewHolder(
        holder: ResultViewHolder,
        position: Int
    ) {

        holder.tvTitle.text = resultDataModel[position].title + " :"
        // Only an empty string falls back; a value made of spaces counts as non-empty and is shown
        // as it is.
        if (resultDataModel[position].value.isNotEmpty()) {
            holder.tvValue.text = resultDataModel[position].value
        } else {
            holder.tvValue.text = activity.getString(R.string.not_available)
        }

    }


    /**
     * Looks up the title and value views once per holder, so binds reuse them without searching
     * the layout again.
     */
    inner class ResultViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView
        val tvValue: TextView

        init {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvValue = itemView.findViewById(R.id.tvValue)
        }
    }

}

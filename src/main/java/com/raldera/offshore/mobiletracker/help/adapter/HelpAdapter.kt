/*
 * Shows a fixed list of HelpModel entries in a RecyclerView, inflating one row_help row per entry
 * and binding only each entry's title; the activity passed in is stored but not read here.
 */
package com.raldera.offshore.mobiletracker.help.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.HelpModel

class HelpAdapter(var activity: Activity, private val helpModel: List<HelpModel>) : RecyclerView.Adapter<HelpAdapter.HelpViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {

        return HelpViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_help, parent, false))

    }

    override fun getItemCount(): Int {
        return helpModel.size
    }

    override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
        // Position indexes straight into the constructor list, which also sets getItemCount, so
        // every bound row maps to exactly one entry.
        holder.tvTitle.text = helpModel[position].title

    }

    inner class HelpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)


    }
}

/*
 * Shows one color swatch per ThemeModel in a RecyclerView, using three cards per row. cvThemeColor
 * is always filled with the model's color. cvSelected and cvRing change with two things: whether
 * the item is selected, and whether its color is exactly opaque white. The adapter keeps the
 * caller's list object, so edits to that list show up on the next bind.
 */
package com.raldera.offshore.mobiletracker.theme.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.ThemeModel

/**
 * activity is used only to resolve color resources in onBindViewHolder.
 */
class ThemeAdapter(var activity: Activity, themeModel: MutableList<ThemeModel>) : RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {
    /**
     * Same list object the caller passed in, exposed here only through the read-only List type.
     */
    private val themeModel: List<ThemeModel>

    init {
        this.themeModel = themeModel
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_theme_color, parent, false)
        return ThemeViewHolder(view)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        // An empty list yields zero rows.
        return themeModel.size
    }

    /**
     * Four cases. Selected white: both cards black. Selected other: cvSelected gets the color and
     * cvRing turns white. Unselected white: cvSelected is black and cvRing white. Unselected
     * other: cvSelected gets the color and cvRing is transparent.
     */
    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {

        if (themeModel[position].isSelected) {
            // The check is an exact int match with opaque white (0xFFFFFFFF), so a near-white
            // color or a white with any transparency takes the else branch.
            if (themeModel[position].colorCode == Color.parseColor("#ffffff")) {
                holder.cvSelected.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.black))
                holder.cvRing.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.black))
            } else {
                holder.cvSelected.setCardBackgroundColor(themeModel[position].colorCode)
                holder.cvRing.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white))
            }
        } else {
            if (themeModel[position].colorCode == Color.parseColor("#ffffff")) {
                holder.cvSelected.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.black))
                holder.cvRing.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white))
            } else {
                holder.cvSelected.setCardBackgroundColor(themeModel[position].colorCode)
                holder.cvRing.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.transperent))
            }

        }
        // Each bind sets all three cards, so a recycled holder keeps no colors from its previous
        // item.
        holder.cvThemeColor.setCardBackgroundColor(themeModel[position].colorCode)

    }


    inner class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if the row layout lacks any of these ids.
         */
        val cvThemeColor: CardView = itemView.findViewById<CardView>(R.id.cvThemeColor)!!
        val cvSelected: CardView = itemView.findViewById<CardView>(R.id.cvSelected)!!
        val cvRing: CardView = itemView.findViewById<CardView>(R.id.cvRing)!!
    }


}

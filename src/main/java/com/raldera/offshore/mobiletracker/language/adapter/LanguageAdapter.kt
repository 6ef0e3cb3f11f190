/*
 * Binds a list of language entries to rows inflated from the row_language layout, each showing a
 * title, a flag image and a tick. The tick is visible only on rows whose language code equals the
 * language held by the shared preference manager, so one stored value decides which row looks
 * selected. Each view holder looks up its three views once, and binding then only fills them.
 */
package com.raldera.offshore.mobiletracker.language.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.LanguageModel
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager

class LanguageAdapter(
    var activity: Activity,
    private val languageModel: List<LanguageModel>) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {
    /**
     * Its language value is read again on every bind, so rows bound after a change show the new
     * selection.
     */
    var sharedPreferenceManager: SharedPreferenceManager =
        SharedPreferenceManager(activity)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.row_language, parent, false)
        return LanguageViewHolder(v)
    }

    override fun getItemCount(): Int {
        return languageModel.size
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        if (languageModel[position].language_code.equals(sharedPreferenceManager.language)) {
            holder.ivTick.visibility = View.VISIBLE
        } else {
            holder.ivTick.visibility = View.GONE
        }
        holder.tvLanguage.text = languageModel[position].title

        // The flag drawable is resolved by the lowercased flag name
        try {
            val context: Context = activity.applicationContext
            val resources = context.resources
            // A null flag or a name with no matching drawable (getIdentifier returns 0, so
            // getDrawable throws) ends in the catch, and no image is set.
            val resourceId = resources.getIdentifier(
                languageModel[position].flag!!.toLowerCase(),
                "drawable", context.packageName
            )
            holder.ivLanguage.setImageDrawable(resources.getDrawable(resourceId))
        } catch (ignore: Exception) {
        }


    }

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLanguage: TextView

        val ivLanguage: ImageView

        val ivTick: ImageView

        /**
         * The views are found once per holder, so binding needs no further lookups.
         */
        init {


            tvLanguage = itemView.findViewById(R.id.tvLanguage)
            ivLanguage = itemView.findViewById(R.id.ivLanguage)
            ivTick = itemView.findViewById(R.id.ivTick)
        }
    }
}

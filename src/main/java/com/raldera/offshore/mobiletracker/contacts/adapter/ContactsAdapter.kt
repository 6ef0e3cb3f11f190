/*
 * Lists contacts in a RecyclerView, each row showing name, phone and either the contact's photo or
 * a colored initial, and narrows the list by a name search. The list passed in is never altered.
 * filterContactModel holds the rows on screen: it starts as that same list and is replaced only
 * when the filter publishes a result, after which every row is redrawn. Item count, binding and
 * getContactData all index filterContactModel, so a position refers to the rows currently shown.
 */
package com.raldera.offshore.mobiletracker.contacts.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.ContactModel
import android.net.Uri
import android.provider.MediaStore
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.Random

class ContactsAdapter(
    var activity: Activity,
    private val contactModel: List<ContactModel>
) : RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder>(), Filterable {

    /**
     * Until a filter result is published this is the very list passed in, so positions match the
     * full list.
     */
    private var filterContactModel: List<ContactModel> = contactModel

    /**
     * Looks up the four row views once per inflated row, so binding only sets their content.
     */
    inner class ContactsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById(R.id.tvName) as TextView
        val tvNumber = itemView.findViewById(R.id.tvNumber) as TextView
        val ivContact = itemView.findViewById(R.id.ivContact) as ImageView
        val tvContactName = itemView.findViewById(R.id.tvContactName) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_contacts, parent, false)
        return ContactsViewHolder(v)
    }

    override fun getItemCount(): Int {
        return filterContactModel.size
    }

    override fun onBindViewHolder(holder: ContactsViewHolder, position: Int) {
        holder.tvName.text = filterContactModel[position].name
        holder.tvNumber.text = filterContactModel[position].phone

        // Null and empty photo strings both end in the colored-initial placeholder. Only a
        // non-empty string is parsed as a URI and read.
        if (filterContactModel[position].photo != null) {
            val photo = filterContactModel[position].photo
            if (photo != null && photo.isNotEmpty()) {
                // Until the photo is read, and if it cannot be, the row shows the initial letter
                // instead of what a recycled row held.
                holder.ivContact.setImageResource(0)
                // Requires a non-null name. take(1) gives an empty text for an empty name instead
                // of throwing, and "ann" gives "A".
                holder.tvContactName.text = filterContactModel[position].name!!.take(1).uppercase(Locale.getDefault())
                holder.tvContactName.visibility = View.VISIBLE
                try {
                    // Reads and decodes the whole image synchronously while the row is being
                    // bound; either caught exception leaves the initial showing.
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        activity.contentResolver,
                        Uri.parse(filterContactModel[position].photo)
                    )
                    Glide.with(activity)
                        .load(bitmap)
                        .into(holder.ivContact)
                    // The initial is hidden only after the bitmap was read and handed to Glide.
                    holder.tvContactName.visibility = View.GONE
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                // The color array must not be empty, or nextInt throws. With five colors the index
                // is 0 to 4, drawn anew on every bind, so a contact's color can change when its
                // row is rebound.
                val androidColors = activity.resources.getIntArray(R.array.contact_color)
                val randomAndroidColor = androidColors[Random().nextInt(androidColors.size)]

                holder.ivContact.setBackgroundColor(randomAndroidColor)
                // Clears any recycled image so the background color shows behind the initial.
                holder.ivContact.setImageResource(0)
                // Requires a non-null name. An empty name shows "#" because substring(0, 1) would
                // throw on it.
                if (filterContactModel[position].name!!.isNotEmpty()) {
                    holder.tvContactName.text =
                        filterContactModel[position].name!!.substring(0, 1).uppercase(Locale.getDefault())
                    holder.tvContactName.visibility = View.VISIBLE
                } else {
                    holder.tvContactName.text = "#"
                    holder.tvContactName.visibility = View.VISIBLE
                }
            }
        }else {
            // Same placeholder as for an empty photo string, used when the photo is null.
            val androidColors = activity.resources.getIntArray(R.array.contact_color)
            val randomAndroidColor = androidColors[Random().nextInt(androidColors.size)]

            holder.ivContact.setBackgroundColor(randomAndroidColor)
            holder.ivContact.setImageResource(0)
            if (filterContactModel[position].name!!.isNotEmpty()) {
                holder.tvContactName.text =
                    filterContactModel[position].name!!.substring(0, 1).uppercase(Locale.getDefault())
                holder.tvContactName.visibility = View.VISIBLE
            } else {
                holder.tvContactName.text = "#"
                holder.tvContactName.visibility = View.VISIBLE
            }
        }

    }

    /**
     * The position indexes the filtered rows: after a search leaves two matches, position 1 is the
     * second match, not the second contact overall.
     */
    fun getContactData(position: Int): ContactModel {
        return filterContactModel[position]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the filter's worker thread, so it reads only the unchanging contactModel and
             * leaves filterContactModel alone.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // An empty query restores every contact. The shown list is replaced only in
                // publishResults, on the main thread.
                val filteredList = if (constraint.toString().isEmpty()) {
                    contactModel
                } else {
                    val resultList = ArrayList<ContactModel>()
                    for (row in contactModel) {
                        // Case-insensitive substring match on the name only; for example "AN"
                        // matches "Joanna", and phone numbers are never searched. A null name
                        // throws here.
                        if (row.name!!.lowercase(Locale.getDefault())
                                .contains(constraint.toString().lowercase(Locale.getDefault()))
                        ) {
                            resultList.add(row)
                        }
                    }
                    resultList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                filterResults.count = filteredList.size
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Replaces the shown rows and redraws all of them, since any position may now hold
                // a different contact.
                filterContactModel = results!!.values as ArrayList<ContactModel>
                notifyDataSetChanged()
            }
        }
    }
}

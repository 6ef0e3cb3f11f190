/*
 * Shows one row per PremiumDataModel item, with an image picked by the item's id, its title and
 * description, and either its price or a "purchased" label. The list is read by position both when
 * a row is bound and when it is clicked, so the rows follow the list's order and size. Tapping the
 * price of an item not yet bought passes the item's id to FragmentPremium.purchase, but only if
 * GlobalFunction reports a connection. Without a connection, a no-internet toast is shown instead.
 */
package com.raldera.offshore.mobiletracker.premium.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.PremiumDataModel
import com.raldera.offshore.mobiletracker.premium.FragmentPremium
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager

class PremiumAdapter(
  var activity: Activity,
  private val premiumDataModel: List<PremiumDataModel>,
  var fragmnet: FragmentPremium
) :
  RecyclerView.Adapter<PremiumAdapter.CityDropDownViewHolder>() {
  /**
   * onBindViewHolder compares each item's id with these four strings to choose the row image, and
   * only these four ids get an image.
   */
  val SKU_INAPPITEM1 = "full_combo"
  val SKU_INAPPITEM2 = "ad_unlimited"
  val SKU_INAPPITEM3 = "theme_unlimited"
  val SKU_INAPPITEM4 = "unlimited_query"
  /**
   * Both helpers are built once for each adapter from the activity and are shared by every row.
   */
  val globalFunction: GlobalFunction = GlobalFunction(activity)
  val sharedPreferenceManager: SharedPreferenceManager = SharedPreferenceManager(activity)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityDropDownViewHolder {
    return CityDropDownViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.row_premium, parent, false)
    )
  }

  override fun getItemCount(): Int {
    return premiumDataModel.size
  }


  /**
   * Rows are recycled, so each bind sets the price view's text, colour and background in both
   * branches. If the purchased look did not replace the theme look, or the other way round, a
   * reused row would keep the other item's state.
   */
  override fun onBindViewHolder(holder: CityDropDownViewHolder, position: Int) {
    when {
      premiumDataModel[position].id == SKU_INAPPITEM1 -> {
        Glide.with(activity).load(R.drawable.premium_fullcombo).into(holder.ivPremium)
      }
      premiumDataModel[position].id == SKU_INAPPITEM2 -> {
        Glide.with(activity).load(R.drawable.premium_removead).into(holder.ivPremium)
      }
      premiumDataModel[position].id == SKU_INAPPITEM3 -> {
        Glide.with(activity).load(R.drawable.premium_theme).into(holder.ivPremium)
      }
      premiumDataModel[position].id == SKU_INAPPITEM4 -> {
        Glide.with(activity).load(R.drawable.premium_query).into(holder.ivPremium)
      }
    }
    holder.tvTitle.text = premiumDataModel[position].title
    holder.tvDesc.text = premiumDataModel[position].desc
    // A bought item gets a green label with a green 2-pixel border instead of its price and the
    // theme colours.
    if (premiumDataModel[position].isPurchased) {
      holder.tvPrice.text = activity.getString(R.string.purchased)
      holder.tvPrice.setTextColor(ContextCompat.getColor(activity, R.color.green))
      // The cast throws ClassCastException unless corner_dialog inflates to a GradientDrawable.
      // The stroke width is 2 pixels, on a copy, so other users of corner_dialog keep theirs.
      var gradientDrawable = activity.getDrawable(R.drawable.corner_dialog)!!.mutate() as GradientDrawable
      gradientDrawable.setStroke(2, ContextCompat.getColor(activity, R.color.green))
      holder.tvPrice.setBackgroundDrawable(gradientDrawable)
    } else {
      holder.tvPrice.text = premiumDataModel[position].price
      holder.tvPrice.setTextColor(sharedPreferenceManager.themeColor)
      globalFunction.setThemeTextviewbgColor(holder.tvPrice)
    }
    // The listener reads the position back from the view's tag, not from a captured value, so it
    // always uses the row last bound to this view. For example, a view rebound from position 5 to
    // position 2 has tag 2, and a tap on it buys item 2.
    holder.tvPrice.tag = position
    holder.tvPrice.setOnClickListener {
      val pos = it.tag as Int
      // Taps on bought items do nothing, and the connection is checked before purchase is called.
      if (!premiumDataModel[pos].isPurchased) {
        if (globalFunction.isConnectingToInternet()) {
          fragmnet.purchase(premiumDataModel[pos].id)
        } else {
          globalFunction.showToast(activity.getString(R.string.no_internet))
        }

      }
    }
  }

  /**
   * The four views are looked up once, when the holder is created, and every later bind reuses
   * them.
   */
  inner class CityDropDownViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
    val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
    val ivPremium: ImageView = itemView.findViewById(R.id.ivPremium)
  }
}

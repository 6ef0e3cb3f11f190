/*
 * Builds a two-page screen: a ViewPager holding FragmentByCityName and FragmentByCityCode, two
 * LinearLayouts that act as tabs, and a banner ad. Tapping a tab moves the pager to its page. Any
 * page change, by tap or swipe, runs onPageSelected, which shows the indicator under the chosen
 * tab, hides the other one and swaps the two tab text colours. rootView is set in onCreateView
 * before setupViewPager runs, because the setup and the listener find their views through it.
 */
package com.raldera.offshore.mobiletracker.std

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.utility.GlobalFunction

class FragmentStd : Fragment() {

  /**
   * Set in onCreateView, and read later by the click and page listeners.
   */
  lateinit var rootView: View
  lateinit var globalFunction: GlobalFunction

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    // activity!! throws NullPointerException if the fragment is not attached to an activity.
    globalFunction = GlobalFunction(activity!!)
    rootView = inflater.inflate(R.layout.fragment_std, container, false)

    // Both indicators get the theme colour once here, and after that only their visibility is
    // switched.
    globalFunction.setThemeColor(rootView.findViewById(R.id.viewTab1))
    globalFunction.setThemeColor(rootView.findViewById(R.id.viewTab2))
    var llDynamicAdview = rootView.findViewById<LinearLayout>(R.id.llDynamicAdview)
    globalFunction.loadDynamicBannerAd(true,llDynamicAdview )

    var viewpager = rootView.findViewById<ViewPager>(R.id.viewpagerSTD)
    setupViewPager(viewpager)

    // Tab 1 opens page 0 and tab 2 opens page 1, which matches the order of the addFragment calls
    // in setupViewPager.
    rootView.findViewById<LinearLayout>(R.id.llTab1).setOnClickListener {
      rootView.findViewById<ViewPager>(R.id.viewpagerSTD).setCurrentItem(0)
    }

    rootView.findViewById<LinearLayout>(R.id.llTab2).setOnClickListener {
      rootView.findViewById<ViewPager>(R.id.viewpagerSTD).setCurrentItem(1)
    }
    return rootView
  }

  /**
   * Fragments and titles are kept in two parallel lists that addFragment grows together, so a
   * single position indexes both. getItem returns the stored instance, not a new one. With this
   * behaviour flag, only the current page's fragment is resumed.
   */
  class ViewPagerAdapter(manager: FragmentManager) :
    FragmentStatePagerAdapter(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragmentList: MutableList<Fragment> = ArrayList()
    private val mFragmentTitleList: MutableList<String> = ArrayList()
    override fun getItem(position: Int): Fragment {
      return mFragmentList[position]
    }

    override fun getCount(): Int {
      return mFragmentList.size
    }

    fun addFragment(fragment: Fragment, title: String) {
      mFragmentList.add(fragment)
      mFragmentTitleList.add(title)
    }

    /**
     * A position beyond the added titles throws IndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence? {
      return mFragmentTitleList[position]
    }

  }

  private fun setupViewPager(viewPager: ViewPager) {
    // childFragmentManager makes the page fragments children of this fragment, so they follow its
    // lifecycle.
    var adapter = ViewPagerAdapter(childFragmentManager)
    adapter.addFragment(FragmentByCityName(), getString(R.string.by_city_name))
    adapter.addFragment(FragmentByCityCode(), getString(R.string.by_std_code))
    viewPager.adapter = adapter
    // onPageSelected runs only when the selected page changes, so the tab look shown at start
    // comes from the layout, not from this code.
    rootView.findViewById<ViewPager>(R.id.viewpagerSTD)
      .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
          position: Int,
          positionOffset: Float,
          positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {
          // Position 0 is the city-name page, and every other position is styled as the STD-code
          // tab.
          if (position == 0) {
            rootView.findViewById<View>(R.id.viewTab1).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.viewTab2).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.tvTab1)
              .setTextColor(
                ContextCompat.getColor(
                  activity!!,
                  R.color.text1
                )
              )
            rootView.findViewById<TextView>(R.id.tvTab2)
              .setTextColor(
                ContextCompat.getColor(
                  activity!!,
                  R.color.text3
                )
              )
          } else {
            rootView.findViewById<View>(R.id.viewTab1).visibility = View.GONE
            rootView.findViewById<View>(R.id.viewTab2).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvTab1)
              .setTextColor(
                ContextCompat.getColor(
                  activity!!,
                  R.color.text3
                )
              )
            rootView.findViewById<TextView>(R.id.tvTab2)
              .setTextColor(
                ContextCompat.getColor(
                  activity!!,
                  R.color.text1
                )
              )
          }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
      })
  }

}

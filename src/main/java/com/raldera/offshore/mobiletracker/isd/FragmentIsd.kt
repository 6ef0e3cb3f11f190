/*
 * Shows two lookup pages in a ViewPager under a pair of custom tab headers. The two are wired both
 * ways: tapping a header sets the pager's current item, and the pager's page-change listener
 * redraws both headers. The adapter keeps two parallel lists, one of page fragments and one of
 * titles, filled in setupViewPager. The page indices 0 and 1 that the click handlers use depend on
 * the order in which pages are added there.
 */
package com.raldera.offshore.mobiletracker.isd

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

class FragmentIsd : Fragment() {

    lateinit var rootView: View
    lateinit var globalFunction: GlobalFunction

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // activity!! throws if the fragment is not attached; the helper is built first because the
        // calls below use it.
        globalFunction = GlobalFunction(activity!!)

        rootView = inflater.inflate(R.layout.fragment_isd, container, false)

        globalFunction.setThemeColor(rootView.findViewById(R.id.viewTab1))
        globalFunction.setThemeColor(rootView.findViewById(R.id.viewTab2))

        globalFunction.loadDynamicBannerAd(true, rootView.findViewById(R.id.llDynamicAdview))

        val viewPager = rootView.findViewById<ViewPager>(R.id.viewpagerISD)
        setupViewPager(viewPager)

        // Index 0 is the by-country-name page only because setupViewPager adds it first; changing
        // the current item fires onPageSelected, which restyles the headers.
        rootView.findViewById<LinearLayout>(R.id.llTab1).setOnClickListener {
            rootView.findViewById<ViewPager>(R.id.viewpagerISD).currentItem = 0
        }

        rootView.findViewById<LinearLayout>(R.id.llTab2).setOnClickListener {
            rootView.findViewById<ViewPager>(R.id.viewpagerISD).currentItem = 1
        }

        return rootView
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // childFragmentManager nests the page fragments in this fragment's lifecycle rather than
        // the activity's.
        val adapter = ViewPagerAdapter(childFragmentManager)

        adapter.addFragment(FragmentByCountryName(), getString(R.string.by_country_name))
        adapter.addFragment(FragmentByCountryCode(), getString(R.string.by_country_code))

        viewPager.adapter = adapter

        // Only selection is handled; the other two overrides exist because the interface requires
        // them.
        rootView.findViewById<ViewPager>(R.id.viewpagerISD).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Any position other than 0 is treated as the second tab. Position 0 shows the
                // first indicator and gives its label the text1 color, while the second tab gets
                // text3. The else branch mirrors this.
                if (position == 0) {
                    rootView.findViewById<View>(R.id.viewTab1).visibility = View.VISIBLE
                    rootView.findViewById<View>(R.id.viewTab2).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.tvTab1).setTextColor(ContextCompat.getColor(activity!!,R.color.text1))
                    rootView.findViewById<TextView>(R.id.tvTab2).setTextColor(ContextCompat.getColor(activity!!,R.color.text3))

                } else {
                    rootView.findViewById<View>(R.id.viewTab1).visibility = View.GONE
                    rootView.findViewById<View>(R.id.viewTab2).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.tvTab1).setTextColor(ContextCompat.getColor(activity!!,R.color.text3))
                    rootView.findViewById<TextView>(R.id.tvTab2).setTextColor(ContextCompat.getColor(activity!!,R.color.text1))

                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }

    /**
     * manager!! throws on a null manager. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * page on screen reaches the resumed state.
     */
    class ViewPagerAdapter(manager: FragmentManager?) : FragmentStatePagerAdapter(manager!!,  FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Index i in mFragmentList and mFragmentTitleList belongs to the same page; only
         * addFragment keeps the two lists the same length.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Returns the stored instance instead of building a new one; a position past the list size
         * throws IndexOutOfBoundsException.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList.get(position)
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Called only from setupViewPager, before the adapter is attached to the pager.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

}

/*
 * Builds a theme screen with two tabs, "primary color" and "text color", each backed by a child
 * fragment in a ViewPager. onCreateView inflates the layout, tints both tab underline views
 * through GlobalFunction and loads a banner into llDynamicAdview. It then fills a ViewPagerAdapter
 * and attaches it to the pager. A page-change listener toggles which underline is visible and
 * which label uses text1 versus text3. Tab clicks only set the pager's current item, so the
 * listener does the highlighting.
 */
package com.raldera.offshore.mobiletracker.theme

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
import java.util.ArrayList

class FragmentTheme : Fragment() {
    /**
     * Set in onCreateView; the page listener and click lambdas read it later, so it must be
     * assigned before any of them run.
     */
    lateinit var rootView: View
    lateinit var globalFunction: GlobalFunction

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // activity!! throws if the fragment is not attached when the view is created.
        globalFunction = GlobalFunction(activity!!)
        rootView = inflater.inflate(R.layout.fragment_theme, container, false)
        // Both underlines are colored once here; later page changes switch only their visibility,
        // never their color.
        globalFunction.setThemeColor(rootView.findViewById(R.id.viewTab1))
        globalFunction.setThemeColor(rootView.findViewById(R.id.viewTab2))

        val llDynamicAdview = rootView.findViewById<LinearLayout>(R.id.llDynamicAdview)
        globalFunction.loadDynamicBannerAd(true, llDynamicAdview)

        // childFragmentManager is used because the pages are fragments nested inside this one.
        val adapter = ViewPagerAdapter(childFragmentManager)
        // The order of addFragment calls fixes the page indexes (0 primary, 1 text) that
        // onPageSelected and the tab click handlers rely on.
        adapter.addFragment(FragmentThemePrimary(), getString(R.string.primary_color))
        adapter.addFragment(FragmentThemeText(), getString(R.string.text_color))
        rootView.findViewById<ViewPager>(R.id.viewpagerTHEME).adapter = adapter

        // Highlight the tab matching the selected page
        rootView.findViewById<ViewPager>(R.id.viewpagerTHEME).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Only index 0 is tested; every other position is treated as the second tab, e.g.
            // position 1 shows viewTab2 and colors tvTab2 with text1.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    rootView.findViewById<View>(R.id.viewTab1).visibility = View.VISIBLE
                    rootView.findViewById<View>(R.id.viewTab2).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.tvTab1).setTextColor(ContextCompat.getColor(activity!!, R.color.text1))
                    rootView.findViewById<TextView>(R.id.tvTab2).setTextColor(ContextCompat.getColor(activity!!, R.color.text3))
                } else {
                    rootView.findViewById<View>(R.id.viewTab1).visibility = View.GONE
                    rootView.findViewById<View>(R.id.viewTab2).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.tvTab1).setTextColor(ContextCompat.getColor(activity!!, R.color.text3))
                    rootView.findViewById<TextView>(R.id.tvTab2).setTextColor(ContextCompat.getColor(activity!!, R.color.text1))

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Setting currentItem to a different page makes ViewPager call onPageSelected, which
        // applies the tab highlight.
        rootView.findViewById<LinearLayout>(R.id.llTab1).setOnClickListener {
            rootView.findViewById<ViewPager>(R.id.viewpagerTHEME).currentItem = 0
        }
        rootView.findViewById<LinearLayout>(R.id.llTab2).setOnClickListener {
            rootView.findViewById<ViewPager>(R.id.viewpagerTHEME).currentItem = 1
        }

        return rootView
    }

    /**
     * manager!! throws on a null manager; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page is moved to the resumed state.
     */
    class ViewPagerAdapter(manager: FragmentManager?) : FragmentStatePagerAdapter(manager!!, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * This list and mFragmentTitleList stay index-aligned because addFragment is the only
         * method that adds to them.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        override fun getItem(position: Int): Fragment {
            // Returns the stored instance rather than creating one; an index past the list size
            // throws.
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }


        override fun getPageTitle(position: Int): CharSequence {
            // Gives the title added together with the fragment at the same index.
            return mFragmentTitleList[position]
        }
    }

}

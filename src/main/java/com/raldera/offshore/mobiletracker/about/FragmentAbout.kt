/*
 * Builds the About screen from the about_us layout: it themes its views, shows the app version and
 * wires four click targets. The rows let the user rate the app in the store, share it through
 * GlobalFunction, send feedback email, or open ActivityMoreFromUs. A GlobalFunction created from
 * the host activity supplies the theme colors and the version name. All behaviour is set up in
 * onCreateView.
 */
package com.raldera.offshore.mobiletracker.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import kotlinx.android.synthetic.main.about_us.view.*

class FragmentAbout : Fragment() {

    lateinit var rootView: View
    lateinit var globalFunction: GlobalFunction

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.about_us, container, false)
        // Needs a host activity, because the !! throws when activity is null.
        globalFunction = GlobalFunction(activity!!)
        // tvMore is themed twice, once here for its background and again below for its text color.
        globalFunction.setThemeColor(rootView.llAbout)
        globalFunction.setThemeColor(rootView.tvMore)
        globalFunction.setThemeTextColor(rootView.tvAppName)
        globalFunction.setThemeTextColor(rootView.tvVersion)
        globalFunction.setThemeTextColor(rootView.tvMore)
        // For example, if the version string is "Version" and the version name is "1.2", the label
        // reads "Version 1.2".
        rootView.tvVersion.text = (getString(R.string.version) + " " + globalFunction.getAppVersionName())

        rootView.llRate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tries the Play Store app through the market scheme first. If no activity can
                // handle that scheme, ActivityNotFoundException leads to the web store address
                // below.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity!!.packageName)
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity!!.packageName)
                        )
                    )
                }

            }
        })
        rootView.llShare.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                globalFunction.shareApp()
            }

        })
        rootView.llFeedback.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // ACTION_SENDTO with a mailto URI narrows the handlers to email apps. The
                // recipient comes from the feedback_url string resource.
                val intent = Intent(
                        Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.feedback_url), null))
                // For example, an app name of "Tracker" and version "2.0" give the subject
                // "Tracker(v2.0)".
                intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        resources.getString(R.string.app_name) + "(v" + globalFunction.getAppVersionName()
                                + ")")
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.please_give_your_feedback))
                // The chooser lists the matching email apps instead of going straight to a default
                // handler.
                startActivity(Intent.createChooser(intent, getString(R.string.send_email)))

            }

        })


        rootView.tvMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val i = Intent(activity!!, ActivityMoreFromUs::class.java)
                startActivity(i)
            }
        })


        return rootView

    }
}

/*
 * Shows a help screen in which each string of the help_array resource becomes a HelpModel row in a
 * RecyclerView. A button, tinted through GlobalFunction, navigates to the number submission
 * destination.
 */
package com.raldera.offshore.mobiletracker.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.HelpModel
import com.raldera.offshore.mobiletracker.help.adapter.HelpAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import java.util.ArrayList

class FragmentHelp : Fragment() {

    lateinit var rootView: View
    var helpModel:MutableList<HelpModel> = ArrayList<HelpModel>()
    lateinit var helpAdapter: HelpAdapter
    lateinit var globalFunction: GlobalFunction


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        globalFunction = GlobalFunction(activity!!)
        rootView = inflater.inflate(R.layout.fragment_help, container, false)
        val btnSubmitNumber=rootView.findViewById<AppCompatButton>(R.id.btnSubmitNumber)
        globalFunction.setThemeButtonColor(btnSubmitNumber)

        val stringArray = activity!!.resources.getStringArray(R.array.help_array)
        // Cleared first because this list field outlives the view: when the fragment comes back
        // from the back stack, onCreateView runs again on the same instance and would otherwise
        // append every string a second time.
        helpModel.clear()
        for (help in stringArray) {
            helpModel.add(HelpModel(help))
        }

        helpAdapter = HelpAdapter(activity!!,helpModel)
        rootView.findViewById<RecyclerView>(R.id.rvHelp).adapter = helpAdapter
        rootView.findViewById<AppCompatButton>(R.id.btnSubmitNumber).setOnClickListener(View.OnClickListener {
            // Uses an action id from the navigation graph; calling it from a destination where
            // this action is not defined throws IllegalArgumentException.
            Navigation.findNavController(rootView).navigate(R.id.action_nav_menu_help_to_nav_menu_number_submission)
        })

        return rootView
    }

}

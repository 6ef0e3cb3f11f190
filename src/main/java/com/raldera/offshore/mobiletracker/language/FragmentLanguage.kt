/*
 * Lists the app's languages and switches the app to the one the user confirms. onCreateView builds
 * the list from three string arrays and shows it in a RecyclerView. A tap opens a confirm dialog
 * for that row. Apply stores the row's language code in preferences and calls setLanguage. It then
 * relaunches SplashActivity and finishes the current task's activities, so every screen is rebuilt
 * in the new language.
 */
package com.raldera.offshore.mobiletracker.language

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.SplashActivity
import com.raldera.offshore.mobiletracker.api.LanguageModel
import com.raldera.offshore.mobiletracker.language.adapter.LanguageAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager

class FragmentLanguage : Fragment() {

    lateinit var rootView: View
    lateinit var globalFunction: GlobalFunction
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    lateinit var languageAdapter: LanguageAdapter
    var languageModel: MutableList<LanguageModel> = ArrayList<LanguageModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        globalFunction = GlobalFunction(activity!!)
        sharedPreferenceManager = SharedPreferenceManager(activity!!)

        rootView = inflater.inflate(R.layout.fragment_language, container, false)

        // The three arrays are matched by index. The loop runs over language.indices, so a shorter
        // flag or code array throws ArrayIndexOutOfBoundsException.
        val language = activity!!.resources.getStringArray(R.array.language)
        val language_flag = activity!!.resources.getStringArray(R.array.language_flag)
        val language_code = activity!!.resources.getStringArray(R.array.language_code)

        // The field outlives the view, so onCreateView can run again on the same instance;
        // clearing first stops the rows from doubling.
        languageModel.clear()
        for (i in language.indices) {
            languageModel.add(LanguageModel(language[i], language_flag[i], language_code[i]))
        }

        // The adapter gets the same list instance that dialogLanguage later reads by position, so
        // row N on screen is languageModel[N].
        languageAdapter = LanguageAdapter(activity!!, languageModel)
        rootView.findViewById<RecyclerView>(R.id.rvLanguage).adapter = languageAdapter

        globalFunction.loadDynamicBannerAd(false, rootView.findViewById(R.id.llDynamicAdview))

        // Taps are caught by a touch listener on the list rather than by the adapter. The tapped
        // position is passed on to the dialog.
        rootView.findViewById<RecyclerView>(R.id.rvLanguage).addOnItemTouchListener(RecyclerItemClickListener(
            activity!!,
            rootView.findViewById<RecyclerView>(R.id.rvLanguage),
            object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    dialogLanguage(position)
                }

                override fun onLongItemClick(view: View, position: Int) {

                }
            }))

        return rootView
    }

    /**
     * The dialog_theme layout is reused here, with its title and message replaced by
     * language-change text.
     */
    private fun dialogLanguage(position: Int) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_theme)
        globalFunction.set_dialog_params(dialog)

        globalFunction.setThemeButtonColor(dialog.findViewById<AppCompatButton>(R.id.btnCancel))
        globalFunction.setThemeButtonColor(dialog.findViewById<AppCompatButton>(R.id.btnApply))

        dialog.findViewById<TextView>(R.id.tvTitle).text = activity!!.getString(R.string.change_language)
        dialog.findViewById<TextView>(R.id.tvMessage).text = activity!!.getString(R.string.are_you_sure_want_to_change_language)

        // The order matters: the new code is stored before setLanguage is called, and both happen
        // before the restart that rebuilds the UI.
        dialog.findViewById<AppCompatButton>(R.id.btnApply).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            sharedPreferenceManager.language = languageModel.get(position).language_code
            globalFunction.setLanguage()

            // Restart from the splash screen so the new locale applies everywhere
            startActivity(Intent(activity!!, SplashActivity::class.java))
            // finishAffinity finishes this activity and the ones below it in the task that share
            // its affinity, so the new splash screen is left as the entry point.
            activity!!.finishAffinity()
        })

        // Cancel only closes the dialog and leaves the stored language unchanged.
        dialog.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        dialog.show()
    }

}

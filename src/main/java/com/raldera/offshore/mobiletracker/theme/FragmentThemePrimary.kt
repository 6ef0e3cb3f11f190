/*
 * Lets the user pick the app's primary theme color from a preset palette resource and, when
 * themeUnlimited is set, from custom colors stored in the database. onCreateView builds two
 * ThemeModel lists, one from the palette and one from the database rows, marks any entry equal to
 * the saved themeColor as selected, and binds each list to its own ThemeAdapter. Tapping an item
 * whose color differs from the saved text color opens dialogTheme. On apply, that dialog moves the
 * selection flag to the tapped item, clears the other list's flags, stores the color and restarts
 * from SplashActivity. The add card opens dialogColorPicker, which appends a picked color to both
 * the custom list and the database.
 */
package com.raldera.offshore.mobiletracker.theme

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.SplashActivity
import com.raldera.offshore.mobiletracker.api.ThemeModel
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.database.entitiy.PrimaryColorEntity
import com.raldera.offshore.mobiletracker.theme.adapter.ThemeAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.listeners.ColorListener

class FragmentThemePrimary : Fragment() {

    lateinit var sharedPreferenceManager: SharedPreferenceManager
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    lateinit var globalFunction: GlobalFunction
    lateinit var rootView: View
    private lateinit var themeAdapter: ThemeAdapter
    private lateinit var themeCustomAdapter: ThemeAdapter
    /**
     * Backs themeAdapter by reference, so edits made here reach the screen after
     * notifyDataSetChanged rather than through a new list.
     */
    val themeModel: MutableList<ThemeModel> = ArrayList()
    /**
     * Backs themeCustomAdapter the same way; it holds the database colors plus any added in
     * dialogColorPicker during this view's life.
     */
    val themeCustomModel: MutableList<ThemeModel> = ArrayList()

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Each activity!! throws if the fragment is not attached, so these helpers need a host
        // activity when the view is created.
        globalFunction = GlobalFunction(activity!!)
        sharedPreferenceManager = SharedPreferenceManager(activity!!)
        mobileTrackerDatabase = MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)
        rootView = inflater.inflate(R.layout.fragment_theme_primary, container, false)

        globalFunction.setThemeCardColor(rootView.findViewById<CardView>(R.id.cvAdd))

        themeAdapter = ThemeAdapter(activity!!, themeModel)
        rootView.findViewById<RecyclerView>(R.id.rvTheme).adapter = themeAdapter

        themeCustomAdapter = ThemeAdapter(activity!!, themeCustomModel)
        rootView.findViewById<RecyclerView>(R.id.rvCustomTheme).adapter = themeCustomAdapter

        // The locked branch below reads indices 0 and 1 directly, so this array must hold at least
        // two colors.
        val primaryArray = resources.getIntArray(R.array.theme_color)
        // Rebuilt each time the view is created, like the custom list below.
        themeModel.clear()

        if (sharedPreferenceManager.themeUnlimited){
            primaryArray.forEach {
                // For example, if the saved themeColor equals the third palette entry, only that
                // ThemeModel gets true. If the saved color is a custom one, no palette entry is
                // selected.
                if (it == sharedPreferenceManager.themeColor) themeModel.add(ThemeModel(it, true))
                else themeModel.add(ThemeModel(it, false))
            }

            rootView.findViewById<CardView>(R.id.cvAdd).visibility = View.VISIBLE

            val primaryColorDao = mobileTrackerDatabase.primaryColorDao()

            val colorListDb = primaryColorDao.getAllPrimaryColor()

            themeCustomModel.clear()

            // When there are no stored rows, the custom header and list keep their layout
            // visibility. They are shown here only when at least one stored color exists.
            if (colorListDb.isNotEmpty()) {
                for (i in colorListDb.indices) {

                    // The same equality test as the palette loop; a color present in both sources
                    // would be marked selected in both lists.
                    if (colorListDb[i].color_code == sharedPreferenceManager.themeColor) {
                        themeCustomModel.add(ThemeModel(colorListDb[i].color_code, true))
                    } else {
                        themeCustomModel.add(ThemeModel(colorListDb[i].color_code, false))
                    }

                }
                rootView.findViewById<TextView>(R.id.tvCustom).visibility = View.VISIBLE
                rootView.findViewById<RecyclerView>(R.id.rvCustomTheme).visibility = View.VISIBLE
            }


        } else {

            // Without the unlimited theme option only the first two colors are offered
            for (i in 0..1){

                if (primaryArray[i] == sharedPreferenceManager.themeColor) themeModel.add(ThemeModel(primaryArray[i], true))
                else themeModel.add(ThemeModel(primaryArray[i], false))

            }

            // GONE also stops the click listener set below from firing, so the picker is reachable
            // only in unlimited mode.
            rootView.findViewById<CardView>(R.id.cvAdd).visibility = View.GONE

        }

        rootView.findViewById<CardView>(R.id.cvAdd).setOnClickListener {
            dialogColorPicker()
        }

        rootView.findViewById<RecyclerView>(R.id.rvTheme).addOnItemTouchListener(
            RecyclerItemClickListener(
                activity!!,
                rootView.findViewById<RecyclerView>(R.id.rvTheme),
                object : RecyclerItemClickListener.OnItemClickListener {
                    // position indexes themeModel directly; this matches the rows because
                    // themeAdapter was built on this same list.
                    override fun onItemClick(view: View, position: Int) {

                        // The theme color may not equal the saved text color. A matching tap only
                        // shows a toast, and dialogTheme checks the same rule again on apply.
                        if (themeModel[position].colorCode!= sharedPreferenceManager.textColor){
                            dialogTheme(true, position)
                        } else globalFunction.showToast(getString(R.string.color_cannot_dame))
                    }

                    override fun onLongItemClick(view: View, position: Int) {

                    }
                })
        )

        rootView.findViewById<RecyclerView>(R.id.rvCustomTheme).addOnItemTouchListener(
            RecyclerItemClickListener(
                activity!!,
                rootView.findViewById<RecyclerView>(R.id.rvCustomTheme),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        // Same guard as the preset list, but it indexes the custom list and passes
                        // false so dialogTheme reads themeCustomModel.
                        if (themeCustomModel[position].colorCode!= sharedPreferenceManager.textColor){
                            dialogTheme(false, position)
                        } else globalFunction.showToast(getString(R.string.color_cannot_dame))

                    }

                    override fun onLongItemClick(view: View, position: Int) {

                    }
                })
        )

        return rootView
    }

    /**
     * Shows a color picker dialog. The chosen color goes to the custom list only when the user
     * presses Add after picking.
     */
    private fun dialogColorPicker() {

        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_color_picker)

        globalFunction.setThemeButtonColor(dialog.findViewById<AppCompatButton>(R.id.btnAdd))

        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)
        globalFunction.setThemeDialogColor(dialog)
        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation

        dialog.window!!.setDimAmount(0.6f)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        // The width is the screen width minus 40dp. For example, if the conversion gives 120 px on
        // a 1080 px screen, the dialog is 960 px wide.
        lp.width = globalFunction.getScreenWidth() - globalFunction.convertDpToPixel(40F).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        // Holds the last color the user picked. 0 means nothing has been picked yet.
        var temp = 0

        dialog.findViewById<ColorPickerView>(R.id.colorPickerView)
            .setColorListener(object : ColorListener {
                override fun onColorSelected(color: Int, fromUser: Boolean) {
                    // Callbacks not caused by the user only update the preview swatch and leave
                    // temp unchanged.
                    if (fromUser)
                        temp = color

                    dialog.findViewById<View>(R.id.viewSelectedColor).setBackgroundColor(color)

                }
            })

        dialog.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<AppCompatButton>(R.id.btnAdd).setOnClickListener {

            // With temp still 0, Add does nothing and the dialog stays open. A color whose int
            // value is 0 is treated the same as no pick.
            if (temp != 0){

                // The new entry is unselected and goes to the end of the list. The database insert
                // below makes it reappear the next time onCreateView builds the list.
                themeCustomModel.add(ThemeModel(temp, false))

                val primaryColorDao = mobileTrackerDatabase.primaryColorDao()
                val primaryColorEntity = PrimaryColorEntity(temp)
                primaryColorDao.insertPrimaryColor(primaryColorEntity)

                // Reveals the custom section in case it was hidden because the database had no
                // rows.
                rootView.findViewById<TextView>(R.id.tvCustom).visibility = View.VISIBLE
                rootView.findViewById<RecyclerView>(R.id.rvCustomTheme).visibility = View.VISIBLE
                themeCustomAdapter.notifyDataSetChanged()

                dialog.dismiss()

            }

        }

        dialog.show()

    }

    /**
     * fromDefault picks which list position refers to: true means themeModel, false means
     * themeCustomModel.
     */
    private fun dialogTheme(fromDefault: Boolean, position: Int) {

        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_theme)

        globalFunction.set_dialog_params(dialog)

        globalFunction.setThemeButtonColor(dialog.findViewById<AppCompatButton>(R.id.btnCancel))
        globalFunction.setThemeButtonColor(dialog.findViewById<AppCompatButton>(R.id.btnApply))

        dialog.findViewById<TextView>(R.id.tvTitle).text = activity!!.getString(R.string.change_theme)
        dialog.findViewById<TextView>(R.id.tvMessage).text = activity!!.getString(R.string.are_you_sure_want_to_change_theme_color)

        dialog.findViewById<AppCompatButton>(R.id.btnApply)
            .setOnClickListener {

            dialog.dismiss()

                if (fromDefault){

                    // For example, applying position 1 of the presets sets only item 1 to true and
                    // saves its color. The custom loop below then clears every custom flag, so at
                    // most one item across both lists stays marked.
                    if (themeModel[position].colorCode != sharedPreferenceManager.textColor){
                        for (i in themeModel.indices){
                            if (i == position) {
                                themeModel[i].isSelected = true
                                sharedPreferenceManager.setThemeColor(themeModel[i].colorCode)
                            } else themeModel[i].isSelected = false
                        }
                    } else globalFunction.showToast(getString(R.string.color_cannot_dame))

                    // Cleared on both the apply path and the toast path, so custom flags end false
                    // either way.
                    for (i in themeCustomModel.indices){ themeCustomModel[i].isSelected = false }

                    themeAdapter.notifyDataSetChanged()
                    themeCustomAdapter.notifyDataSetChanged()

                } else {

                    // Preset flags are cleared before the custom check, so they end false even
                    // when only the toast is shown.
                    for (i in themeModel.indices){ themeModel[i].isSelected = false }

                    if (themeCustomModel[position].colorCode != sharedPreferenceManager.textColor){
                        for (i in themeCustomModel.indices){
                            if (i == position) {
                                themeCustomModel[i].isSelected = true
                                sharedPreferenceManager.setThemeColor(themeCustomModel[i].colorCode)
                            } else themeCustomModel[i].isSelected = false
                        }
                    } else globalFunction.showToast(getString(R.string.color_cannot_dame))

                    // Both adapters are refreshed because both lists may have changed.
                    themeAdapter.notifyDataSetChanged()
                    themeCustomAdapter.notifyDataSetChanged()
                }

                // Restart the app so the new theme color is applied everywhere
                val intent = Intent(activity!!, SplashActivity::class.java)
                startActivity(intent)
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity. This runs on the toast path too, since it sits outside the
                // branches.
                activity!!.finishAffinity()

        }

        dialog.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

    }

}

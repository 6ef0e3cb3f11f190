/*
 * Lets the user choose the app's text color from a built-in palette or from custom colors stored
 * in the local database, and add new custom colors with a color picker. onCreateView fills two
 * ThemeModel lists and marks the entry equal to the stored text color as selected. Each list goes
 * to its own ThemeAdapter, which holds the same list object that the fragment later changes in
 * place. Tapping a row opens a confirm dialog. Applying it writes the color to
 * SharedPreferenceManager, resets the selection flags in both lists and restarts the app from
 * SplashActivity.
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
import com.raldera.offshore.mobiletracker.database.entitiy.TextColorEntity
import com.raldera.offshore.mobiletracker.theme.adapter.ThemeAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.listeners.ColorListener

class FragmentThemeText : Fragment() {
    lateinit var rootView: View
    lateinit var globalFunction: GlobalFunction
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase

    private lateinit var themeAdapter: ThemeAdapter
    private lateinit var themeCustomAdapter: ThemeAdapter

    /**
     * Backs rvTheme. The adapter keeps this exact list, so any change here needs
     * notifyDataSetChanged on themeAdapter before it shows.
     */
    val themeModel = mutableListOf<ThemeModel>()
    /**
     * Backs rvCustomTheme. It holds colors loaded from the text color table, plus any added
     * through the picker while this view exists.
     */
    val themeCustomModel = mutableListOf<ThemeModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        globalFunction = GlobalFunction(activity!!)
        sharedPreferenceManager = SharedPreferenceManager(activity!!)
        mobileTrackerDatabase = MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)

        rootView = inflater.inflate(R.layout.fragment_theme_primary, container, false)
        globalFunction.setThemeCardColor(rootView.findViewById(R.id.cvAdd))

        // The palette comes from the text_color array resource. A row is marked selected when its
        // int equals the stored textColor exactly.
        val colorList = resources.getIntArray(R.array.text_color)
        // Rebuilt each time the view is created, so no color is listed twice.
        themeModel.clear()

        // With the unlimited theme, every palette color is listed and the add card is shown, so
        // custom colors can be created.
        if (sharedPreferenceManager.themeUnlimited) {
            for (color in colorList) {
                if (color == sharedPreferenceManager.textColor) {
                    themeModel.add(ThemeModel(color, true))
                } else {
                    themeModel.add(ThemeModel(color, false))
                }
            }
            rootView.findViewById<CardView>(R.id.cvAdd).visibility = View.VISIBLE
        } else {
            // Without the unlimited theme only the first two colors are offered
            for (i in 0..1) {
                // This loop reads indices 0 and 1, so the text_color array must hold at least two
                // entries.
                if (colorList[i] == sharedPreferenceManager.textColor) {
                    themeModel.add(ThemeModel(colorList[i], true))
                } else {
                    themeModel.add(ThemeModel(colorList[i], false))
                }
            }
            // The add card is hidden here, so dialogColorPicker cannot be opened in this mode.
            rootView.findViewById<CardView>(R.id.cvAdd).visibility = View.GONE
        }

        themeAdapter = ThemeAdapter(activity!!, themeModel)
        rootView.findViewById<RecyclerView>(R.id.rvTheme).adapter = themeAdapter

        var textColorDao = mobileTrackerDatabase.textColorDao()
        // Custom colors are read back in the order the DAO returns them. Selection uses the same
        // equality test as the palette.
        val customTextColor = textColorDao.getAllTextColor()
        themeCustomModel.clear()
        // When the table is empty, the custom header and list keep whatever visibility the layout
        // gives them.
        if (customTextColor.size > 0) {
            for (i in customTextColor.indices) {
                if (customTextColor[i].color_code == sharedPreferenceManager.textColor) {
                    themeCustomModel.add(ThemeModel(customTextColor[i].color_code, true))
                } else {
                    themeCustomModel.add(ThemeModel(customTextColor[i].color_code, false))
                }
            }
            rootView.findViewById<TextView>(R.id.tvCustom).visibility = View.VISIBLE
            rootView.findViewById<RecyclerView>(R.id.rvCustomTheme).visibility = View.VISIBLE
        }

        // The adapter is attached even to an empty list, so colors added later from the picker can
        // appear in it.
        themeCustomAdapter = ThemeAdapter(activity!!, themeCustomModel)
        rootView.findViewById<RecyclerView>(R.id.rvCustomTheme).adapter = themeCustomAdapter

        rootView.findViewById<CardView>(R.id.cvAdd).setOnClickListener(View.OnClickListener {
            dialogColorPicker()
        })

        rootView.findViewById<RecyclerView>(R.id.rvTheme).addOnItemTouchListener(RecyclerItemClickListener(activity!!, rootView.findViewById(R.id.rvTheme), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // A tap is refused with a toast when the row's color equals the stored theme
                // color. Otherwise the confirm dialog opens for this row.
                if (themeModel[position].colorCode != sharedPreferenceManager.themeColor) {
                    dialogTheme(true, position)
                } else {
                    globalFunction.showToast(getString(R.string.color_cannot_dame))
                }
            }

            override fun onLongItemClick(view: View?, position: Int) {

            }
        }))

        rootView.findViewById<RecyclerView>(R.id.rvCustomTheme).addOnItemTouchListener(RecyclerItemClickListener(activity!!, rootView.findViewById(R.id.rvCustomTheme), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // This is the same check as in the palette list, but the custom list is indexed.
                // fromDefault = false tells dialogTheme which list the position refers to.
                if (themeCustomModel[position].colorCode != sharedPreferenceManager.themeColor) {
                    dialogTheme(false, position)
                } else {
                    globalFunction.showToast(getString(R.string.color_cannot_dame))
                }
            }

            override fun onLongItemClick(view: View?, position: Int) {

            }
        }))
        return rootView
    }

    private fun dialogColorPicker() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_color_picker)
        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnAdd))
        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)
        globalFunction.setThemeDialogColor(dialog)
        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.6f)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        // The dialog is 40dp narrower than the screen. For example, on a 1080px screen where 40dp
        // converts to 120px, the width is 960px.
        lp.width = globalFunction.getScreenWidth() - globalFunction.convertDpToPixel(40f).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        // Color picked by the user; 0 until one is chosen
        var temp = 0
        dialog.findViewById<ColorPickerView>(R.id.colorPickerView).setColorListener(object : ColorListener {
            override fun onColorSelected(color: Int, fromUser: Boolean) {
                // The preview is updated for every callback. Only changes made by the user are
                // stored in temp, so a callback the picker fires on its own does not count as a
                // choice.
                if (fromUser) {
                    temp = color
                }
                dialog.findViewById<View>(R.id.viewSelectedColor).setBackgroundColor(color)
            }
        })

        dialog.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        dialog.findViewById<AppCompatButton>(R.id.btnAdd).setOnClickListener(View.OnClickListener {
            // A picked color whose int value is 0 is treated the same as no choice, and the button
            // does nothing.
            if (temp != 0) {
                // The new color goes into the in-memory list and the database together,
                // unselected. A color already present is added again.
                themeCustomModel.add(ThemeModel(temp, false))
                var textColorDao = mobileTrackerDatabase.textColorDao()
                textColorDao.insertTextColor(TextColorEntity(temp))
                // The custom section may have been hidden when the list was empty, so it is shown
                // here before the adapter refreshes.
                rootView.findViewById<TextView>(R.id.tvCustom).visibility = View.VISIBLE
                rootView.findViewById<RecyclerView>(R.id.rvCustomTheme).visibility = View.VISIBLE
                themeCustomAdapter.notifyDataSetChanged()
                dialog.dismiss()
            }
        })

        dialog.show()
    }


    /**
     * Shows a confirm dialog for changing the text color. fromDefault chooses whether position
     * indexes themeModel or themeCustomModel.
     */
    private fun dialogTheme(fromDefault: Boolean, position: Int) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_theme)
        globalFunction.set_dialog_params(dialog)
        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnCancel))
        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnApply))
        dialog.findViewById<TextView>(R.id.tvTitle).text = activity!!.getString(R.string.change_text)
        dialog.findViewById<TextView>(R.id.tvMessage).text = activity!!.getString(R.string.are_you_sure_want_to_change_text_color)
        dialog.findViewById<AppCompatButton>(R.id.btnApply).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            if (fromDefault) {
                // For example, with three palette rows and position 1, rows 0 and 2 become
                // unselected, row 1 becomes selected, and its color is saved as the text color.
                if (themeModel[position].colorCode != sharedPreferenceManager.themeColor) {
                    for (i in 0 until themeModel.size) {
                        if (i == position) {
                            themeModel[i].isSelected = true
                            sharedPreferenceManager.setTextColor(themeModel[i].colorCode)
                        } else {
                            themeModel[i].isSelected = false
                        }
                    }
                } else {
                    globalFunction.showToast(getString(R.string.color_cannot_dame))
                }
                // Custom rows are always cleared in this branch, so that at most one row across
                // both lists stays marked.
                for (i in 0 until themeCustomModel.size) {
                    themeCustomModel[i].isSelected = false
                }

                themeAdapter.notifyDataSetChanged()
                themeCustomAdapter.notifyDataSetChanged()
            } else {
                // This mirrors the palette branch. Palette rows are cleared first, and then only
                // the chosen custom row is marked and saved.
                for (i in 0 until themeModel.size) {
                    themeModel[i].isSelected = false
                }
                if (themeCustomModel[position].colorCode != sharedPreferenceManager.themeColor) {
                    for (i in 0 until themeCustomModel.size) {
                        if (i == position) {
                            themeCustomModel[i].isSelected = true
                            sharedPreferenceManager.setTextColor(themeCustomModel[i].colorCode)
                        } else {
                            themeCustomModel[i].isSelected = false
                        }
                    }
                } else {
                    globalFunction.showToast(getString(R.string.color_cannot_dame))
                }
                themeAdapter.notifyDataSetChanged()
                themeCustomAdapter.notifyDataSetChanged()
            }

            // After the flags are updated, the app is restarted from SplashActivity.
            // finishAffinity then closes this activity and the ones below it in the task that
            // share its affinity.
            val intent = Intent(activity!!, SplashActivity::class.java)
            startActivity(intent)
            activity!!.finishAffinity()

        })

        dialog.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        dialog.show()
    }
}

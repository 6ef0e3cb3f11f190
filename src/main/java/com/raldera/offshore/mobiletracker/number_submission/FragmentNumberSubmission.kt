/*
 * Collects a mobile number and an email, lets the user pick a country dialing code from ISD code
 * rows in the local database, and sends all three values to a remote endpoint. onCreateView
 * inflates the layout, calls getCurrentCountryData to load the rows and preselect the device's
 * country, and wires the country picker and the submit button. The picker dialog writes
 * countryCode, countryName and alpha2 into shared fields. The submit handler validates the inputs
 * and copies them into mobile and email, then numberSubmit strips formatting characters and
 * enqueues the request. A 200 response with a non-empty status clears both the fields and the
 * inputs.
 */
package com.raldera.offshore.mobiletracker.number_submission

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.APIClient
import com.raldera.offshore.mobiletracker.api.APIInterface
import com.raldera.offshore.mobiletracker.api.ResponseGeneral
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity
import com.raldera.offshore.mobiletracker.home.adapter.CountryDropDownAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentNumberSubmission : Fragment() {

    lateinit var rootView: View

    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    lateinit var countryDropDownAdapter: CountryDropDownAdapter
    /**
     * All ISD code rows from the database, replaced as a whole in getCurrentCountryData; the
     * picker opens only while this list is non-empty.
     */
    var isdCodesModel= mutableListOf<ISDCodesEntity>()
    lateinit var globalFunction:GlobalFunction

    /**
     * The selected country; these stay empty until either the device's alpha2 matches a row or the
     * user picks one in the dialog.
     */
    var countryCode=""
    var countryName=""
    var alpha2=""
    /**
     * Set only after validation passes, read by numberSubmit, and reset after a successful
     * submission.
     */
    var mobile=""
    var email=""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        globalFunction=GlobalFunction(activity!!)
        mobileTrackerDatabase = MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)
        rootView= inflater.inflate(R.layout.fragment_number_submission, container, false)

        globalFunction.setThemeButtonColor(rootView.findViewById(R.id.btnSubmit))


        val llDynamicAdview: LinearLayout = rootView.findViewById(R.id.llDynamicAdview)
        globalFunction.loadDynamicBannerAd(false, llDynamicAdview)

        // Must run after rootView and mobileTrackerDatabase are assigned, because it reads both.
        getCurrentCountryData()

        rootView.findViewById<RelativeLayout>(R.id.rlCountryCode).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if(isdCodesModel.size>0){
                    dialogCountry()
                }
            }

        })

        rootView.findViewById<TextView>(R.id.tvCountryCode).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if(isdCodesModel.size>0){
                    dialogCountry()
                }
            }

        })

        rootView.findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // This local shadows the field of the same name; validation checks the raw text,
                // and the field receives a trimmed copy only once every check passes.
                val mobile = rootView.findViewById<EditText>(R.id.etMobile).text.toString()
                if (mobile.trim().isEmpty()) {
                    globalFunction.showToast(getString(R.string.enter_mobile))
                } else if(!globalFunction.isValidPhoneNumber(rootView.findViewById<EditText>(R.id.etMobile).text.toString())){
                    globalFunction.showToast(getString(R.string.enter_valid_mobile))
                } else {
                    val email = rootView.findViewById<EditText>(R.id.etEmail).text.toString()
                    if (email.trim().isEmpty()) {
                        globalFunction.showToast(getString(R.string.enter_email))
                    } else if (!globalFunction.isValidMail(rootView.findViewById<EditText>(R.id.etEmail).text.toString())) {
                        globalFunction.showToast(getString(R.string.enter_valid_email))
                    } else if (globalFunction.isConnectingToInternet()) {
                        // The this@ qualifier writes the fragment's fields rather than the
                        // shadowing locals declared above.
                        this@FragmentNumberSubmission.mobile = requireView().findViewById<EditText>(R.id.etMobile).text.toString().trim()
                        this@FragmentNumberSubmission.email = requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()

                        numberSubmit()
                    }
                }

            }

        })

        return rootView
    }

    /**
     * Builds a fresh dialog each time it opens: a searchable list over isdCodesModel whose click
     * handler stores the chosen country and updates the header views.
     */
    fun dialogCountry() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_drop_down)
        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)

        globalFunction.setThemeDialogColor(dialog)
        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.6f)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        val displayWidth =  globalFunction.getScreenWidth()
        lp.width = displayWidth - globalFunction.convertDpToPixel(20F).toInt()
        // The height allows 50dp per row plus one extra row, for example 3 codes give 50 × 4 =
        // 200dp; from 5 codes upward it is capped at 6 rows, or 300dp, and the list scrolls.
        if (isdCodesModel.size < 5) {
            lp.height = (globalFunction.convertDpToPixel(50F) * (isdCodesModel.size + 1)).toInt()
        } else {
            lp.height = (globalFunction.convertDpToPixel(50F) * 6).toInt()
        }
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp


        val layoutManager = LinearLayoutManager(activity!!)
        // A new adapter is made for each opening over the same list, so search text does not carry
        // over between openings.
        countryDropDownAdapter = CountryDropDownAdapter(
            activity!!,
            isdCodesModel, true
        )
        dialog.findViewById<RecyclerView>(R.id.rv_drop_down).layoutManager = layoutManager
        dialog.findViewById<RecyclerView>(R.id.rv_drop_down).adapter = countryDropDownAdapter

         dialog.findViewById<TextInputEditText>(R.id.et_search_drop_down_data).visibility=View.VISIBLE
        dialog.findViewById<TextInputEditText>(R.id.et_search_drop_down_data).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Each edit in the search box re-runs the adapter's filter with the full current
                // text.
                countryDropDownAdapter.filter.filter(dialog.findViewById<TextInputEditText>(R.id.et_search_drop_down_data).text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })


        dialog.findViewById<RecyclerView>(R.id.rv_drop_down).addOnItemTouchListener(
            RecyclerItemClickListener(
                activity!!,
            dialog.findViewById<RecyclerView>(R.id.rv_drop_down),
                object : RecyclerItemClickListener.OnItemClickListener {

                    override fun onItemClick(view: View?, position: Int) {
                        // Reads the clicked row through the adapter, which is the list the search
                        // filter acts on.
                        countryCode= countryDropDownAdapter.getCountryData(position).isdcode
                        countryName= countryDropDownAdapter.getCountryData(position).country
                        alpha2=countryDropDownAdapter.getCountryData(position).alpha2


                        rootView.findViewById<TextView>(R.id.tvCountryCode).setText("+"+countryCode)
                        rootView.findViewById<TextView>(R.id.tvCountryName).setText(countryName)
                        // The flag drawable is looked up by the lowercased alpha2 code.
                        rootView.findViewById<ImageView>(R.id.ivCountryFlag).setImageDrawable(globalFunction.getDrawableFromName(alpha2.lowercase(Locale.getDefault())))


                        dialog.dismiss()
                    }

                    override fun onLongItemClick(view: View?, position: Int) {

                    }
                })
        )
        dialog.show()
    }
    /**
     * Shows the loader before the call and hides it in both callbacks, so it stays visible for the
     * whole request.
     */
    private fun numberSubmit() {
        globalFunction.show_loader()
         var responseCode=0
        val retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(APIInterface::class.java)

        // Strips dashes, parentheses, asterisks, hashes and spaces; for example "(555) 123-4567"
        // becomes "5551234567".
        var Mobilenumeberformat=mobile.replace("-","").replace("(","").replace(")","").replace("*","").replace("#","")
        Mobilenumeberformat=Mobilenumeberformat.replace(" ","")

        // countryCode is sent without the "+" that the header view shows.
        val call = apiInterface.numberSubmit(countryCode,Mobilenumeberformat.trim(),email)
        call.enqueue(object : Callback<ResponseGeneral> {

            override fun onFailure(call: Call<ResponseGeneral>, t: Throwable) {
                t.printStackTrace()
                globalFunction.hide_loader()
                // Transport failures go to handleFailure with the fixed code 111 rather than an
                // HTTP status.
                globalFunction.handleFailure(111, "")
            }

            override fun onResponse(
                call: Call<ResponseGeneral>,
                response: Response<ResponseGeneral>
            ) {

                globalFunction.hide_loader()
                responseCode= response.code()

                // Any status other than 200, including other 2xx codes, is routed to
                // handleFailure.
                if (responseCode != 200) {
                    globalFunction.handleFailure(response.code(), "")
                } else {

                    // The inputs are cleared only when the status string is non-empty, but the
                    // server message is shown as a toast in either case.
                    if(response.body()?.status!!.length>0){

                        mobile=""
                        email=""
                        rootView.findViewById<EditText>(R.id.etMobile).setText("")
                        rootView.findViewById<EditText>(R.id.etEmail).setText("")
                    }

                    globalFunction.showToast(response.body()!!.message)
                }
            }
        })

    }

    /**
     * Runs the DAO queries directly on the calling thread, so here they run while the view is
     * being created. If no row matches the current alpha2, it returns early and leaves the country
     * fields and header views at their defaults.
     */
    fun getCurrentCountryData(){

        isdCodesModel.clear()
        isdCodesModel = mobileTrackerDatabase.isdCodesDAO().getAllIsdCode() as MutableList<ISDCodesEntity>

        val ISDCode=mobileTrackerDatabase.isdCodesDAO().getISDCodebyAlpha2(globalFunction.getCurrentalpha2()) ?: return
        countryCode=ISDCode.isdcode
        countryName=ISDCode.country
        alpha2=ISDCode.alpha2


        rootView.findViewById<TextView>(R.id.tvCountryCode).setText("+"+countryCode)
        rootView.findViewById<TextView>(R.id.tvCountryName).setText(countryName)
        rootView.findViewById<ImageView>(R.id.ivCountryFlag).setImageDrawable(globalFunction.getDrawableFromName(alpha2.lowercase(Locale.getDefault())))

    }
}

/*
 * Carries a package name, a type, an app id and one key per ad format, all as mutable non-null
 * strings.
 */
package com.raldera.offshore.mobiletracker.api

data class keyData(var package_name:String,var type:String,var app_id:String,
                   var app_open_key:String,var banner_key:String,var interstitial_key:String,
                   var native_key:String,
                   var reward_key:String)

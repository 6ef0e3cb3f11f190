/*
 * Pairs an Int colorCode with an isSelected flag, and both can be changed in place.
 */
package com.raldera.offshore.mobiletracker.api

data class ThemeModel(var colorCode:Int, var isSelected:Boolean)

/*
 * A view model with no state of its own, for screens that need none.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.base

import android.app.Application

class EmptyViewModel(application: Application) : BaseViewModel(application)

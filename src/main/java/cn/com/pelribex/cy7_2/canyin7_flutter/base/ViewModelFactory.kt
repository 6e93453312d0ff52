/*
 * Application-aware factory used by both base activities to create their view models.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.base

import android.app.Application

import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(application: Application) : ViewModelProvider.AndroidViewModelFactory(application)

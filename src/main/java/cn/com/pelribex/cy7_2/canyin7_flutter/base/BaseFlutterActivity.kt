/*
 * Gives Flutter-hosted screens the same view-model setup as BaseActivity. onCreate asks the
 * subclass for its model, and lookups use a ViewModelProvider backed by this activity's own store,
 * which is created on the first request.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.base

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import io.flutter.embedding.android.FlutterActivity

abstract class BaseFlutterActivity<VM : BaseViewModel> : FlutterActivity(), ViewModelStoreOwner {

    lateinit var mModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mModel = createViewModel()
    }

    fun generateViewModel(vm: Class<VM>): VM {
        return ViewModelProvider(this, ViewModelFactory(application)).get(vm)
    }

    protected abstract fun createViewModel(): VM

    fun emptyViewModel(): EmptyViewModel {
        return ViewModelProvider(this, ViewModelFactory(application)).get(EmptyViewModel::class.java)
    }

    private var viewModelStore: ViewModelStore? = null

    // Created lazily and kept so view models survive repeated lookups
    override fun getViewModelStore(): ViewModelStore {
        return viewModelStore ?: ViewModelStore().also { viewModelStore = it }
    }

    override fun onDestroy() {
        // Unlike BaseActivity, this calls the model's onDestroy even when the activity is only
        // being recreated for a configuration change.
        mModel?.onDestroy()
        super.onDestroy()
    }

}

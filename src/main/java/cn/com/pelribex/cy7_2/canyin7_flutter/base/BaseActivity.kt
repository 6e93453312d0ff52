/*
 * Base for data-binding screens. onCreate inflates the layout from getContentView into mBinding
 * and gets the subclass's view model. It then sends the model's messages to short toasts and calls
 * initView and then initData. View models come from a ViewModelProvider scoped to this activity
 * with the application-aware factory. The page helpers put an optional bundle under KEY_BUNDLE,
 * and getIntentBundle reads it back from the same key.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.base

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

abstract class BaseActivity<T : ViewDataBinding, VM : BaseViewModel> : AppCompatActivity() {

    companion object {
        val KEY_BUNDLE: String = "bundle"
    }

    lateinit var mBinding: T

    lateinit var mModel: VM

    @LayoutRes
    abstract fun getContentView(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, getContentView())
        // Runs after the binding exists and before the observers below, which need mModel;
        // subclasses usually return generateViewModel or emptyViewModel here.
        mModel = createViewModel()
        mModel.loadingObserver.observe(this, Observer<Boolean> {  })
        mModel.messageObserver.observe(this, Observer {
            showMessageShort(it)
        })
        // Both hooks run only after mBinding and mModel are set, so either may use them.
        initView()
        initData()
    }

    /**
     * The provider is scoped to this activity, so each call with the same class returns the same
     * instance while the activity's store lives.
     */
    fun generateViewModel(vm: Class<VM>): VM {
        return ViewModelProvider(this, ViewModelFactory(application)).get(vm)
    }

    protected abstract fun createViewModel(): VM

    fun emptyViewModel(): EmptyViewModel {
        return ViewModelProvider(this, ViewModelFactory(application)).get(EmptyViewModel::class.java)
    }

    protected abstract fun initView()

    protected abstract fun initData()

    override fun onDestroy() {
        // A view model kept for the recreated activity stays usable.
        if (!isChangingConfigurations) mModel?.onDestroy()
        super.onDestroy()
    }

    open fun <AC> startPage(target: Class<AC>) {
        startActivity(Intent().setClass(this, target))
    }

    open fun <AC> startPage(target: Class<AC>, bundle: Bundle) {
        val intent = Intent().setClass(this, target)
        bundle?.also { intent.putExtra(KEY_BUNDLE, it) }
        startActivity(intent)
    }

    open fun <AC> startPageForResult(target: Class<AC>, bundle: Bundle, requestCode: Int) {
        val intent = Intent().setClass(this, target)
        if (bundle != null) intent.putExtra(KEY_BUNDLE, bundle)
        startActivityForResult(intent, requestCode)
    }

    open fun getIntentBundle(): Bundle? {
        return getIntentBundle(intent)
    }

    open fun getIntentBundle(intent: Intent): Bundle? {
        // Returns null when the intent has no extra under KEY_BUNDLE, as for pages opened with the
        // one-argument startPage.
        return intent.getBundleExtra(KEY_BUNDLE)
    }

    fun showMessageShort(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showMessageLong(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}

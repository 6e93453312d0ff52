/*
 * Gives screen view models a shared base for running coroutine work and reporting loading state
 * and error text through two LiveData fields. Work runs either on a main-thread scope or on a
 * scope backed by a private five-thread pool, and most launch helpers install a handler that sends
 * uncaught exceptions to dispatchCommonError. The Flow helpers wrap a flow with loading and error
 * hooks, and the launchFlow variants collect it on the main scope. onDestroy cancels both scopes
 * and closes the pool.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.base

import android.app.Application
import android.content.res.Resources
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * A failed launch reaches the UI only as a loading value of false plus a message, so observers of
 * the two fields see every outcome.
 */
abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {

    var loadingObserver = MutableLiveData<Boolean>()
    var messageObserver = MutableLiveData<String>()

    /**
     * A dedicated pool of five threads; it must be closed, as onDestroy does, or its threads
     * outlive the view model.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val fixedPool = newFixedThreadPoolContext(5,"Fixed")
    /**
     * SupervisorJob lets one failing child fail alone without cancelling the other jobs in the
     * scope.
     */
    val fixedScope = CoroutineScope(SupervisorJob() + fixedPool)

    val mainScope = MainScope()

    /**
     * Default handler for the launch helpers; passing null instead installs no handler at all.
     */
    private val commonHandler = CoroutineExceptionHandler { _, exception ->
        dispatchCommonError(exception)
    }
    /**
     * load error
     *
     */
    fun dispatchCommonError(e: Throwable, errorTitle: String? = null) {
        e.printStackTrace()
        // postValue rather than setValue, because this runs from whichever thread threw, including
        // pool threads.
        loadingObserver.postValue(false)
        // With no title, the text is built from the exception, e.g. "Load error: timeout" for a
        // message of "timeout".
        messageObserver.postValue(errorTitle?:"Load error: ${e.message}")
    }

    open fun onDestroy() {
        // After this, new launches on either scope are cancelled at once, and the pool's threads
        // end.
        mainScope.cancel()
        fixedScope.cancel()
        fixedPool.close()
    }

    fun showLoading(show:Boolean){
        // setValue needs the main thread; use dispatchCommonError from other threads.
        loadingObserver.value = show
    }

    fun getResource(): Resources = getApplication<Application>().resources

    /**
     * 主线程执行一次
     */
    fun launchMain(
        exceptionHandler: CoroutineExceptionHandler? = commonHandler,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = mainScope.launch(exceptionHandler ?: EmptyCoroutineContext) {
        block()
    }

    /**
     * 子线程 独立开启协程执行
     */
    fun launchThread(
        exceptionHandler: CoroutineExceptionHandler? = commonHandler,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = fixedScope.launch(exceptionHandler ?: EmptyCoroutineContext) {
        block()
    }

    /**
     * 主线程执行一次
     */
    fun <T> launchSingle(
        block: suspend () -> T,
        exceptionHandler: CoroutineExceptionHandler? = commonHandler,
        withLoading: Boolean = false,
        onComplete: (T) -> Unit,
    ): Job = launchMain(exceptionHandler) {
        if (withLoading) {
            loadingObserver.setValue(true)
        }
        // Suspends on the main dispatcher; block itself chooses any thread switch.
        val t = block()
        if (withLoading) {
            loadingObserver.setValue(false)
        }
        // Skips onComplete if the job was cancelled after block returned.
        if (isActive) {
            onComplete(t)
        }
    }

    /**
     * 子线程 独立开启协程执行
     */
    fun <T> launchSingleThread(
        block: suspend () -> T,
        exceptionHandler: CoroutineExceptionHandler? = commonHandler,
        withLoading: Boolean = false,
        onComplete: (T) -> Unit,
    ): Job = launchMain(exceptionHandler) {
        if (withLoading) {
            loadingObserver.setValue(true)
        }
        // Only block moves to the pool; loading updates and onComplete stay on the main thread, so
        // setValue is allowed there.
        val t = withContext(fixedPool) {
            block()
        }
        if (withLoading) {
            loadingObserver.setValue(false)
        }
        if (isActive) {
            onComplete(t)
        }
    }

    /**
     * 将当前协程进行Flow，最终结果在主线程
     */
    fun <T> launchFlow(
        flow: Flow<T>,
        errorHandler: (Throwable) -> Unit = { dispatchCommonError(it) },
        withLoading: Boolean = false,
        action: suspend (T) -> Unit,
    ) {
        launchMain {
            // Collection, and therefore action, runs on the main thread; an exception from action
            // bypasses the flow's catch and goes to commonHandler.
            flowCurrent(flow, errorHandler, withLoading).collect { action(it) }
        }
    }

    /**
     * 将协程进行Flow转换放到子线程，最终结果在主线程
     */
    fun <T> launchFlowThread(
        flow: Flow<T>,
        errorHandler: (Throwable) -> Unit = { dispatchCommonError(it) },
        withLoading: Boolean = false,
        action: suspend (T) -> Unit,
    ) {
        launchMain {
            flowThread(flow, errorHandler, withLoading).collect { action(it) }
        }
    }

    /**
     * 将协程进行Flow转换，最终结果在协程内部
     */
    fun <T> flowCurrent(
        flow: Flow<T>,
        errorHandler: (Throwable) -> Unit = { dispatchCommonError(it) },
        withLoading: Boolean = false,
    ): Flow<T> = flow.onStart {
        if (withLoading) {
            loadingObserver.setValue(true)
        }
    }.catch {
        errorHandler(it)
    }.onCompletion {
        if (withLoading) {
            loadingObserver.setValue(false)
        }
    }

    /**
     * 将协程进行Flow转换，上游放到子线程执行
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> flowThread(
        flow: Flow<T>,
        errorHandler: (Throwable) -> Unit = { dispatchCommonError(it) },
        withLoading: Boolean = false,
    ): Flow<T> = flow.flowOn(fixedPool).onStart {
        if (withLoading) {
            loadingObserver.setValue(true)
        }
    }.catch {
        errorHandler(it)
    }.onCompletion {
        if (withLoading) {
            loadingObserver.setValue(false)
        }
    }
}

/*
 * Checks that Hilt's components are in place for PickBoardActivity. The app must be a component
 * manager, the activity's injected field must be filled with a singleton, and its view model must
 * come from HiltViewModelFactory.
 */
package com.belberen.xdorders

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.pick_board.PickBoardActivity
import com.belberen.xdorders.ui.pick_board.PickBoardViewModel
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pt.xd.xdmapi.entities.MobileAction

/**
 * The hand-written Hilt pieces (Hilt_Application, DaggerApplication_HiltComponents_SingletonC,
 * Hilt_PickBoardActivity) inject an entry point and serve its @HiltViewModel through Hilt's factory.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HiltInjectionTest {

    private fun pickBoardIntent(): Intent =
        // PickBoardActivity.onCreate casts the "ACTION" extra to MobileAction; type 1 = new order
        Intent(RuntimeEnvironment.getApplication(), PickBoardActivity::class.java)
            .putExtra(PickBoardActivity.PARAMETER_ACTION, MobileAction(mobileUserId = 1, action = 1))

    /**
     * Robolectric builds the configured Application, so the Hilt component exists before any
     * activity is created.
     */
    @Test
    fun pickBoardActivityIsInjectedAndGetsItsViewModelFromHilt() {
        assertTrue(RuntimeEnvironment.getApplication() is GeneratedComponentManager<*>)

        // create() runs onCreate, which is where the injection must already have happened.
        val activity = Robolectric.buildActivity(PickBoardActivity::class.java, pickBoardIntent()).create().get()

        // @Inject field, set by Hilt_PickBoardActivity.inject() before onCreate runs
        assertNotNull(activity.offlineDataProvider)
        // @Singleton binding (OfflineDataProviderModule): a second activity gets the same instance
        val other = Robolectric.buildActivity(PickBoardActivity::class.java, pickBoardIntent()).create().get()
        // The same object in two activities shows the binding is app-wide, not per activity.
        assertSame(activity.offlineDataProvider, other.offlineDataProvider)

        // by viewModels() -> getDefaultViewModelProviderFactory() -> HiltViewModelFactory -> ViewModelC
        assertTrue(activity.defaultViewModelProviderFactory is HiltViewModelFactory)
        // by viewModels() stores its Lazy in this private field; reading it directly checks what
        // the delegate actually produced.
        val delegate = PickBoardActivity::class.java.getDeclaredField("pickBoardViewModel\$delegate")
            .apply { isAccessible = true }
            .get(activity) as Lazy<*>
        val viewModel = delegate.value
        assertTrue(viewModel is PickBoardViewModel)
        // ViewModelProvider returns the instance already stored for the activity, so this proves
        // the delegate used the activity's store.
        assertSame(viewModel, ViewModelProvider(activity)[PickBoardViewModel::class.java])
    }
}

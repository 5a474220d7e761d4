/*
 * Launches the app under Robolectric and checks that the splash hands over to home within bounded
 * simulated time. The main looper moves forward in 500 ms steps, at most 40 times (20 s), with no
 * further steps once home is current. The screen reached and its visible texts are then printed.
 */
package ralretia.tech.pdfconverter

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * The app's start under Robolectric, its host here: launches MainActivity, lets the splash run
 * and prints the screen it reaches with its visible texts (`mvn -B test -Dtest=StartTest`).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashReachesHome() {
        ShadowEnvironment.addExternalDir("sdcard") // a device's shared storage, which Home asks about
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = Navigation.findNavController(activity, R.id.fragmentContainerMain)
        // Right after setup the graph must still be on splash, so the hand-over is shown to come
        // from advancing time.
        assertEquals(R.id.splashFragment, nav.currentDestination?.id)
        // idleFor advances the looper's clock and runs whatever falls due, so delayed splash work
        // happens without real waiting.
        repeat(40) {
            if (nav.currentDestination?.id != R.id.homeFragment) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            }
        }
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
        println("Screen: ${activity.resources.getResourceEntryName(nav.currentDestination!!.id)}")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
    }

    /**
     * Walks the view tree depth-first. isShown also checks ancestors, so a hidden view hides its
     * whole subtree. Blank texts are skipped.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

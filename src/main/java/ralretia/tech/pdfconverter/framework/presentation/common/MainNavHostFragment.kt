/*
 * Installs the Hilt-injected MainFragmentFactory on the child fragment manager in onAttach, so
 * fragments created inside this nav host are built by that factory.
 */
package ralretia.tech.pdfconverter.framework.presentation.common

import android.content.Context

import androidx.navigation.fragment.NavHostFragment
import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint(NavHostFragment::class)
class MainNavHostFragment : Hilt_MainNavHostFragment() {

    @Inject
    lateinit var fragmentFactory: MainFragmentFactory

    override fun onAttach(context: Context) {
        super.onAttach(context)
        childFragmentManager.fragmentFactory = fragmentFactory
    }

}

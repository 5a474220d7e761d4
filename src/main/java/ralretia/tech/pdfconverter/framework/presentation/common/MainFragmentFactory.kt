/*
 * Fragment factory that builds the app's screens with an injected Glide RequestManager and
 * PrefUtil, because the default factory can only call no-argument constructors. FragmentManager
 * passes a class name to instantiate, also when it recreates fragments, and the name is matched
 * against each known fragment class to pick the constructor. Any other name falls back to the
 * default reflective creation.
 */
package ralretia.tech.pdfconverter.framework.presentation.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.bumptech.glide.RequestManager
import javax.inject.Inject
import ralretia.tech.pdfconverter.framework.presentation.converted_done.ConvertedDoneFragment
import ralretia.tech.pdfconverter.framework.presentation.home.HomeFragment
import ralretia.tech.pdfconverter.framework.presentation.iap.RemoveAdsFrag
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.ConvertedMainFragment
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.PdfConvertedFragment
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.ViewPdfFragment
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.AllPreviewFragment
import ralretia.tech.pdfconverter.framework.presentation.preview.image_preview.PreviewDetailFragment
import ralretia.tech.pdfconverter.framework.presentation.select_image.SelectImageFragment
import ralretia.tech.pdfconverter.framework.presentation.splash.SplashFragment
import ralretia.tech.pdfconverter.util.PrefUtil

/**
 * For restored fragments to be built here, this factory has to be set on the FragmentManager
 * before the activity's super.onCreate runs.
 */
class MainFragmentFactory @Inject constructor(
    private val glide: RequestManager,
    private val prefUtil: PrefUtil
) : FragmentFactory() {

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        // Matching uses the full class name string, so each branch has to compare against the
        // exact class it constructs.
        return when (className) {

            SplashFragment::class.java.name -> {
                SplashFragment(glide, prefUtil)
            }

            HomeFragment::class.java.name -> {
                HomeFragment(glide)
            }

            SelectImageFragment::class.java.name -> {
                SelectImageFragment(glide)
            }

            AllPreviewFragment::class.java.name -> {
                AllPreviewFragment(glide, prefUtil)
            }

            PdfConvertedFragment::class.java.name -> {
                PdfConvertedFragment(glide, prefUtil)
            }

            PreviewDetailFragment::class.java.name -> {
                PreviewDetailFragment(glide, prefUtil)
            }

            ConvertedDoneFragment::class.java.name -> {
                // This constructor takes prefUtil first and glide second, unlike the other
                // two-argument screens.
                ConvertedDoneFragment(prefUtil, glide)
            }

            ConvertedMainFragment::class.java.name -> {
                ConvertedMainFragment(glide, prefUtil)
            }

            RemoveAdsFrag::class.java.name -> {
                RemoveAdsFrag(glide)
            }

            ViewPdfFragment::class.java.name -> {
                ViewPdfFragment(glide, prefUtil)
            }

            else -> {
                // The default path needs the fragment to have a public no-argument constructor.
                super.instantiate(classLoader, className)
            }
        }
    }
}

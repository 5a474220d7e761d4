/*
 * Builds a two-page ViewPager linked to a TabLayout. Each page fragment is made here with the
 * Glide manager and PrefUtil that this fragment was given.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.RequestManager
import com.google.android.material.tabs.TabLayout
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.util.PrefUtil

/**
 * The converted-files screen: the app's converted records (PdfConvertedFragment) and the PDFs found
 * on the device (ViewPdfFragment), one tab each.
 */
class ConvertedMainFragment(
    private val glide: RequestManager,
    private val prefUtil: PrefUtil
) : BaseFragment(R.layout.fragment_converted_main) {

    override fun init(view: View) {
        val viewPager = view.findViewById<ViewPager>(R.id.vpConverted)
        // The pages are children of this fragment. With this behaviour only the visible page
        // reaches RESUMED, and the other stops at STARTED.
        viewPager.adapter = object : FragmentPagerAdapter(
            childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount(): Int = 2

            // Called only when the child manager holds no fragment for that position, so a new
            // instance is made only for a missing page.
            override fun getItem(position: Int): Fragment =
                if (position == 0) PdfConvertedFragment(glide, prefUtil) else ViewPdfFragment(glide, prefUtil)

            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.tab_converted else R.string.tab_device)
        }
        // The tabs take their labels from getPageTitle and follow page swipes in both directions.
        view.findViewById<TabLayout>(R.id.tabConverted).setupWithViewPager(viewPager)
    }

    override fun subscribeObserver(view: View) {}

    override fun screenName(): String? = null
}

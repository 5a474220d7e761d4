/*
 * Supplies ViewPager pages, one per string in list, each loaded into an image view by Glide. A
 * page is inflated from slide_item, attached to the container, and its image frame is given an
 * aspect ratio read from prefUtil at creation time. Each page's view is also the key object the
 * pager tracks, so isViewFromObject compares identity and destroyItem removes that same view.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.image_preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.RequestManager
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.util.PrefUtil

class SliderPagerAdapter(
    private val list: List<String>,
    private val prefUtil: PrefUtil,
    private val glide: RequestManager
) : PagerAdapter() {


    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val inflater =
            (container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

        // Inflated with no parent, so it does not join the container until addView below.
        val view: View = inflater.inflate(R.layout.slide_item, null)

        val slideImg = view.findViewById(R.id.ivSlide) as ImageView
        val clSlide = view.findViewById(R.id.clSlide) as ConstraintLayout

        val flImage =
            view.findViewById(com.pdfconverter.imagetopdf.jpgtopdf.pdfconverterforandroid.R.id.flImage) as FrameLayout

        glide.load(list[position]).into(slideImg)

        container.addView(view)

        // Image frame ratio follows the saved page orientation (vertical = portrait)
        val constraintSet = ConstraintSet()
        constraintSet.clone(clSlide)
        // With a frame 328 units wide, the vertical setting gives a height of 464 units and any
        // other value gives 232, exactly half as tall.
        val ratio = if (prefUtil.orientation == PrefUtil.ORIENTATION_VERTICAL) {
            "328:464"
        } else {
            "328:232"
        }
        // The ratio goes into a cloned ConstraintSet and is applied back to clSlide, because
        // changing the frame's layout params directly would not update the constraint ratio.
        constraintSet.setDimensionRatio(flImage.id, ratio)
        constraintSet.applyTo(clSlide)


        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every page reports as changed, so notifyDataSetChanged rebuilds all pages and a new
        // orientation or list contents takes effect.
        return POSITION_NONE
    }

}

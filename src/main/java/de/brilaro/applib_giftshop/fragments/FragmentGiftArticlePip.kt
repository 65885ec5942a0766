/*
 * Shows the detail page for one gift product passed in the fragment arguments. onCreateView
 * inflates the layout, then loads the article and its shipping time on a background thread. It
 * then switches to the main thread to fill the headline, subtitle, description and delivery time.
 * The product's non-tile images go to a swipeable pager in portrait orientation and to a vertical
 * list otherwise. Each image is loaded over HTTP with a timestamp header. binding, mProduct and
 * threads are set at the start of onCreateView, and every later step depends on them.
 */
package de.brilaro.applib_giftshop.fragments

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.NewPipLayoutBinding
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.applib.core.utils.FragmentThreads
import de.brilaro.cewe.xtci.model.Article
import de.brilaro.cewe.xtci.model.shop_system.Image
import de.brilaro.cewe.xtci.model.shop_system.Product
import de.brilaro.http_utils.Header
import de.brilaro.http_utils.HeaderTimestamp
import de.brilaro.uni_image.UniImage
import de.brilaro.uni_image.impl.HttpIOBinding

import androidx.viewpager.widget.PagerAdapter
import android.widget.BaseAdapter

class FragmentGiftArticlePip : Fragment(){
    lateinit var binding: NewPipLayoutBinding

    private lateinit var mProduct: Product

    private lateinit var threads : FragmentThreads

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Created first, because the background switch below runs through it.
        threads = FragmentThreads(this)
        binding = NewPipLayoutBinding.inflate(LayoutInflater.from(getContext()), container, false)
        binding.newPipBottombar.hide()
        // The arguments must hold a Product under "chosen_product". If the value is missing or of
        // another type, the cast fails and no view is created.
        val productArg = requireArguments().getSerializable("chosen_product")
        mProduct = (productArg as Product)

        // Switch initialization to background thread.
        threads.switchThreadIgnoreInterrupt{

            // This block runs off the main thread, and every view change goes back through
            // threads.main.
            val provider = AbsApplicationCewe.getCeweResources(context).articleProvider
            val article: Article = provider.getArticleById(mProduct.articleId)

            // Get shipping info in a background thread.
            val fromToShippingTime : String? = UtilProductInfo.getFromToShippingTime(article, provider)

            //show UI contents
            threads.main {

                // Show object's product text info.
                binding.newPipHeadline.text = mProduct.title
                // The last asset keyed "pip_subtitle" replaces the product subtitle. Without one,
                // the product's own subtitle stays.
                var subtitle = mProduct.subtitle
                for (item in mProduct.assets){
                    if(item.key == "pip_subtitle"){
                        subtitle = item.value
                    }

                }
                binding.newPipSubtitle.text = subtitle
                binding.newPipInfotext.text = mProduct.description

                // fromToShippingTime may be null and is passed into the string resource as it is.
                binding.newPipDeliveryTime.text = resources.getString(R.string.st_tile_delivery_in_days, fromToShippingTime)

                val pipImages = mutableListOf<Image>()

                // Tile images are left out, so only the remaining images appear in the gallery.
                for(image in mProduct.images){
                    if(!image.isTile){
                        pipImages.add(image)
                    }
                }

                if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                    //Portrait mode
                    initViewPager(pipImages)
                } else{
                    initListView(pipImages)
                }
            }
        }
        return binding.root
    }

    private fun initViewPager(pipImages : MutableList<Image>){
        // Each page is a fresh UniImage at full preview scale. The view itself is the page object,
        // which is why isViewFromObject compares by identity and destroyItem removes it.
        val pagerAdapter: PagerAdapter = object : PagerAdapter() {

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val previewImage = UniImage(container.context)
                previewImage.setIOBinding(HttpIOBinding())
                previewImage.setPreviewScale(1f)
                val pipImage = pipImages[position]
                val uri = pipImage.url
                val timestamp = pipImage.timestamp
                val h: Header = HeaderTimestamp.create(timestamp)
                previewImage.setImageURI(uri, h)
                container.addView(previewImage)
                return previewImage
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }


            override fun getCount(): Int {
                return pipImages.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

        }

        // The slideshow height follows the first image's aspect ratio at full display width.
        // Example: an image 800 wide and 600 high gives a ratio of 0.75, so a display 1080 wide
        // makes the slideshow 810 high. With no images, the height is left unchanged.
        if(pipImages.size > 0){    //adapt paper height
            val ratio = pipImages[0].height.toFloat()/pipImages[0].width.toFloat()
            val display = Point()
            (getContext() as Activity?)?.getWindowManager()?.getDefaultDisplay()?.getSize(display)
            // The slideshow views are nullable in the binding, so each access is null-safe and is
            // skipped when the view is absent.
            val params = binding.newPipSlideshow?.layoutParams
            params?.height = (display.x*ratio).toInt()
            binding.newPipSlideshow?.requestLayout()
        }
        binding.newPipSlideshow?.adapter = pagerAdapter
        binding.newPipSlideshow?.currentItem = 0
        // The indicators are bound only after the pager has its adapter and start page.
        binding.newPipSlideshowIndicators?.setupWithViewPager(binding.newPipSlideshow, true)
    }

    private fun initListView(pipImages : MutableList<Image>){

        // In landscape, each row shows one image at 0.3 preview scale and full width. The row
        // height is the side view's measured width times the image's height-to-width ratio.
        val adapter: BaseAdapter = object : BaseAdapter() {

            override fun getCount(): Int {
                return pipImages.size
            }

            override fun getItem(position: Int): Image {
                return pipImages[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

                var imageView = UniImage(context)
                imageView.setIOBinding(HttpIOBinding())
                imageView.setPreviewScale(0.3f)
                val pipImage = pipImages[position]
                val uri = pipImage.url
                val timestamp = pipImage.timestamp
                val h: Header = HeaderTimestamp.create(timestamp)

                imageView.setImageURI(uri, h)

                imageView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                imageView.setAdjustViewBounds(true);

                val ratio = pipImage.height.toFloat()/pipImage.width.toFloat()
                // Example: a measured width of 400 and an image 800 wide and 600 high give a row
                // 300 high.
                imageView.layoutParams.height = (binding.newPipSlidesSideview!!.measuredWidth *ratio).toInt();

                // A recycled UniImage is resized, given the new position's image and returned in
                // place of the new view.
                if (convertView is UniImage) {
                    var temp = convertView as UniImage
                    temp.layoutParams?.height = (ratio*binding.newPipSlidesSideview!!.measuredWidth).toInt()
                    temp.setImageURI(uri, h)
                    imageView = temp
                }

                return imageView
            }

        }

        binding.newPipSlidesSideview?.adapter = adapter
        // 0 is ViewGroup.LAYOUT_MODE_CLIP_BOUNDS, so children are aligned by their raw bounds.
        binding.newPipSlidesSideview?.setLayoutMode(0)
        // Asks the root to lay out again now that the list has its adapter.
        binding.root.requestLayout()
    }
}

package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/**
 * The welcome screen's carousel: one page per slide index, each showing that slide's title.
 * release() drops the pages it made when the screen's view goes away.
 */
class WelcomeCarouselAdapter(private val slides: List<Int>) :
    RecyclerView.Adapter<WelcomeCarouselAdapter.SlideHolder>() {

    private val holders = mutableListOf<SlideHolder>()

    class SlideHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.welcome_carousel_item, parent, false)
        return SlideHolder(view as TextView).also { holders += it }
    }

    override fun onBindViewHolder(holder: SlideHolder, position: Int) {
        val titles = holder.title.resources.getStringArray(R.array.welcome_slide_titles)
        holder.title.text = titles[slides[position] % titles.size]
    }

    override fun getItemCount(): Int = slides.size

    fun release() {
        holders.forEach { it.title.text = null }
        holders.clear()
    }
}

/*
 * RecyclerView adapter over a fixed list of bucket items: every row is a spannable-text holder,
 * and the one interaction listener is handed to each holder it creates.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SpannableTextBinding
import app.quaviria.BucketListItem
import app.quaviria.InteractListener
import app.ui.holders.SpannableTextHolder

/** The rows of an AWS account's S3 buckets; a tap is reported to the listener by position. */
class BucketsAdapter(
    private val buckets: List<BucketListItem>,
    private val interactListener: InteractListener,
) : RecyclerView.Adapter<SpannableTextHolder>() {

    override fun getItemCount(): Int = buckets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpannableTextHolder =
        SpannableTextHolder(
            SpannableTextBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            interactListener
        )

    /**
     * Binds every row with false as the second argument; the adapter never changes the list, so
     * the item count stays the list's size.
     */
    override fun onBindViewHolder(holder: SpannableTextHolder, position: Int) =
        holder.bind(buckets[position], false)
}

/*
 * Shows the buckets passed in through navigation arguments and hands the chosen one back to the
 * hosting activity. The Moxy presenter is built from those arguments and reports back through the
 * view callbacks. onBucketsLoaded builds the toolbar and the list. A tap on a row sends its
 * position to the presenter, and onBucketSelected then sets the activity result and finishes the
 * activity. The toolbar's back button also goes through the presenter rather than navigating
 * directly.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.BucketsAdapter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.AwsBucketsListView
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.presenters.sftp.AwsBucketsListPresenter
import app.databinding.FragmentAwsBucketsBinding
import extensions.launchInFragmentScope
import app.quaviria.BucketListItem
import app.quaviria.CheckedChangeListener
import app.quaviria.InteractListener
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class AwsBucketsListScreen : MvpAppCompatFragment(), AwsBucketsListView {

    //region [ Delegates ]

    private var binding: FragmentAwsBucketsBinding? = null
        get() = field ?: throw IllegalStateException()

    /**
     * Navigation arguments are resolved lazily, on first access, which happens when the presenter
     * factory runs.
     */
    private val viewModel by navArgs<AwsBucketsArgs>()

    //endregion

    //region [ Adapter fields ]

    private lateinit var awsBucketsAdapter: BucketsAdapter

    /**
     * Only plain clicks are acted on. Long-click and touch return false, so those events are left
     * unconsumed.
     */
    private val itemClickListener = object: InteractListener {

        override fun onItemClick(
            position: Int,
            listener: CheckedChangeListener?
        ) {
            // Only the row position reaches the presenter, so it must match the order of the list
            // the adapter was given.
            launchInFragmentScope {
                presenter.selectBucket(position)
            }
        }

        override fun onItemLongClick(
            position: Int,
            listener: CheckedChangeListener?
        ): Boolean = false

        override fun onItemTouch(
            position: Int,
            newPoint: Point?,
            listener: CheckedChangeListener?
        ): Boolean = false
    }

    //endregion

    //region [ Lifecycle ]

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentAwsBucketsBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared so the view tree is not held after the view is destroyed. From then on the
        // getter throws IllegalStateException instead of returning null.
        binding = null
    }

    //endregion

    //region [ Presenter ]

    private val presenter by moxyPresenter {
        // The presenter owns the bucket list; the fragment only displays what the presenter
        // returns.
        AwsBucketsListPresenter(viewModel.bucketsArray)
    }

    //endregion

    //region [ Host Buckets Requests ]

    private fun setupBuckets(buckets: List<BucketListItem>) {
        // Each call installs a new layout manager and adapter, replacing any earlier list.
        with(binding!!) {

            bucketsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            awsBucketsAdapter = BucketsAdapter(buckets, itemClickListener)
            bucketsRecyclerView.adapter = awsBucketsAdapter
        }
    }

    //endregion

    //region [ Setup tools methods ]

    private fun setupToolbar() {

        with(binding!!.toolbarLayout) {

            title.text = getString(R.string.bucket_selection_title)

            backButton.setOnClickListener {
                // Back does not call the navigation controller here; it notifies the presenter.
                presenter.notifyLoadingFinished()
            }
        }
    }

    //endregion


    //region [ Listeners ]

    override fun onBucketsLoaded(bucketsArrayList: List<BucketListItem>) {
        launchInFragmentScope {
            setupToolbar()

            setupBuckets(bucketsArrayList)
        }
    }

    override fun onNavigateBack() {
        launchInFragmentScope {
            findNavController().navigateUp()
        }
    }

    override fun onBucketSelected(hostBucketWrapper: HostBucketWrapper) {
        launchInFragmentScope {
            requireActivity().apply {
                // The caller reads result code 1002 and the wrapper under the "selected_aws_host"
                // extra.
                setResult(1002, Intent().apply {
                    putExtra("selected_aws_host", hostBucketWrapper)
                })

                finish()
            }
        }
    }

    //endregion
}

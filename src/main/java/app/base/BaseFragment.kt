package app.base

import androidx.fragment.app.Fragment

/** The base of the app's plain (presenter-less) screens. */
abstract class BaseFragment : Fragment()

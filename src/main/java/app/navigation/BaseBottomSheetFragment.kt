package app.navigation

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The base of the app's bottom sheets of actions. */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment()

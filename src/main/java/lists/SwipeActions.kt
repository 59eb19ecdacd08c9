package lists

/** What a swiped row of a list does: the primary action on a swipe left, the secondary on a swipe right. */
abstract class SwipeActions {

    open fun onPrimaryAction(position: Int) {}

    open fun onSecondaryAction(position: Int) {}
}

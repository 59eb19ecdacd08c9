package app.quaviria

/** A row of a list of actions (ActionHolder). */
interface ActionEntry

/** A row of a list of action items (ActionItemHolder). */
interface ActionItemEntry

/** A row that runs one fixed action when tapped (ClickableHolder). */
interface ClickableEntry

/** A row reported by position when tapped (ClickableItemHolder). */
interface ClickableItemEntry

/** A row reported by position when tapped (ItemClickHolder). */
interface ItemClickEntry

/** A selectable row (ClickableViewHolder). */
interface ListItem

package sorting;

/**
 * The order a file listing is shown in; folders always come first.
 */
public enum SortType {
    Name,
    Size,
    Date
}

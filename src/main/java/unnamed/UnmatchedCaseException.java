package unnamed;

/** A when over an enum met a value none of its branches names. */
public final class UnmatchedCaseException extends kotlin.NoWhenBranchMatchedException {
}

package unnamed;

/**
 * used to indicate an assert failure
 */
class AssertFailure extends RuntimeException {
    AssertFailure(String s) {
        super(s);
    }
}
